package atg.reporting.template;

import atg.service.registry.Descriptor;
import atg.service.scheduler.Schedule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base for chart and collage templates. It holds the pathname, descriptor, section nodes, title,
 * enabled flag and frequency.
 */
public class Template implements Serializable {

  /**
   * The serialVersionUID is the version of the class used when
   * serializing and deserializing object instances.
   */
  static final long serialVersionUID = -8420937691183134634L;

  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/template/Template.java#2 $$Change: 651448 $";

  String mPathname;

  public String getPathname(){
    return mPathname;
  }

  public void setPathname(String pPathname){
    mPathname = pPathname;
  }

  Descriptor mTemplateDescriptor;

  public Descriptor getTemplateDescriptor(){
    return mTemplateDescriptor;
  }

  public void setTemplateDescriptor(Descriptor pTemplateDescriptor){
    mTemplateDescriptor = pTemplateDescriptor;
  }

  List mSectionNodes = new ArrayList();

  /**
   * Returns the live list, not a copy.
   */
  public List getSectionNodes(){
    return mSectionNodes;
  }

  /**
   * Null nodes are ignored, so the list never holds null. Duplicates are not checked.
   */
  public void addSectionNode(SectionNode pNode){
    if (pNode != null){
      mSectionNodes.add(pNode);
    }
  }

  /**
   * Title of the report generated using this template.
   */
  String mTitle = null;

  public String getTitle(){
    return mTitle;
  }

  public void setTitle(String pTitle){
    mTitle = pTitle;
  }

  /**
   * Whether report generation is enabled for this template.
   */
  boolean mEnabled = true;

  public boolean getEnabled(){
    return mEnabled;
  }

  public void setEnabled(boolean pEnabled){
    mEnabled = pEnabled;
  }

  /**
   * The frequency at which this template is executed.
   */
  Frequency mFrequency = null;

  public Frequency getFrequency(){
    return mFrequency;
  }

  public void setFrequency(Frequency pFrequency){
    mFrequency = pFrequency;
  }

  String mFrequencyName;

  /**
   * The Frequency object's name wins over the name set by setFrequencyName.
   */
  public String getFrequencyName() {
    if (mFrequency != null){
      return mFrequency.getName();
    }
    return mFrequencyName;
  }

  public void setFrequencyName(String pFrequency) {
    mFrequencyName = pFrequency; 
  }

  /**
   * The report frequency schedule, taken from the frequency.
   */
  public Schedule getSchedule(){
    // Null whenever no Frequency object is set, even if a frequency name was stored.
    if (mFrequency != null){
      return mFrequency.getSchedule();
    }
    return null;
  }

  /**
   * Has the generated report been viewed?
   */
  boolean mGenerateViewed = false;

  public void setGenerateViewed(boolean pGenerateViewed){
    mGenerateViewed = pGenerateViewed;
  }

  public boolean getGenerateViewed(){
    return mGenerateViewed;
  }
}
