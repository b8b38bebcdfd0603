// Stand-in for the host's atg.userprofiling.email.TemplateEmailEvent: tells listeners whether the message to
// one recipient was sent (EMAIL_SENT) or not (EMAIL_NOT_SENT, with an error message).
package atg.userprofiling.email;

import java.util.EventObject;

public class TemplateEmailEvent extends EventObject {
  public static final int EMAIL_SENT = 1;
  public static final int EMAIL_NOT_SENT = 2;

  final int mType;
  final TemplateEmailInfo mEmailInfo;
  final Object mRecipient;
  final String mErrorMessage;

  public TemplateEmailEvent(Object pSource, int pType, TemplateEmailInfo pInfo, Object pRecipient, String pErrorMessage) {
    super(pSource);
    mType = pType;
    mEmailInfo = pInfo;
    mRecipient = pRecipient;
    mErrorMessage = pErrorMessage;
  }

  public int getType() { return mType; }
  public TemplateEmailInfo getEmailInfo() { return mEmailInfo; }
  public Object getRecipient() { return mRecipient; }
  public String getErrorMessage() { return mErrorMessage; }
}
