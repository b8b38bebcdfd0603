// Stand-in for the host's atg.userprofiling.email.TemplateEmailInfo: what a templated e-mail is made from -
// the template (templateURL), extra template parameters and parameter processors, and sending options.
package atg.userprofiling.email;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class TemplateEmailInfo implements Cloneable {
  String mTemplateURL, mAltTemplateURL, mSiteId, mBatchExecutionId;
  Map mTemplateParameters;
  List<ParameterProcessor> mParameterProcessors = new ArrayList<>();
  boolean mIgnoreContactFatigue;
  File[] mMessageAttachments;

  public String getTemplateURL() { return mTemplateURL; }
  public void setTemplateURL(String pURL) { mTemplateURL = pURL; }
  public String getAltTemplateURL() { return mAltTemplateURL; }
  public void setAltTemplateURL(String pURL) { mAltTemplateURL = pURL; }
  public Map getTemplateParameters() { return mTemplateParameters; }
  public void setTemplateParameters(Map pParameters) { mTemplateParameters = pParameters; }
  public void addParameterProcessor(ParameterProcessor pProcessor) { mParameterProcessors.add(pProcessor); }
  public List<ParameterProcessor> getParameterProcessors() { return mParameterProcessors; }
  public String getSiteId() { return mSiteId; }
  public void setSiteId(String pSiteId) { mSiteId = pSiteId; }
  public String getBatchExecutionId() { return mBatchExecutionId; }
  public void setBatchExecutionId(String pId) { mBatchExecutionId = pId; }
  public boolean isIgnoreContactFatigue() { return mIgnoreContactFatigue; }
  public void setIgnoreContactFatigue(boolean pIgnore) { mIgnoreContactFatigue = pIgnore; }
  public File[] getMessageAttachments() { return mMessageAttachments; }
  public void setMessageAttachments(File[] pFiles) { mMessageAttachments = pFiles; }

  /** An independent copy (its own parameter processor list). */
  public TemplateEmailInfo copy() {
    try {
      TemplateEmailInfo c = (TemplateEmailInfo) clone();
      c.mParameterProcessors = new ArrayList<>(mParameterProcessors);
      return c;
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
