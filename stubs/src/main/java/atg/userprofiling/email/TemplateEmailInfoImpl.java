// Stand-in for the host's atg.userprofiling.email.TemplateEmailInfoImpl: template e-mail info with sender,
// recipient override, cc, bcc, reply-to, subject, mailing name and content processor.
package atg.userprofiling.email;

public class TemplateEmailInfoImpl extends TemplateEmailInfo {
  String mMessageFrom, mMessageTo, mMessageSubject, mMessageCc, mMessageBcc, mMessageReplyTo, mMailingName;
  HtmlContentProcessor mContentProcessor;

  public TemplateEmailInfoImpl() {}

  public String getMessageFrom() { return mMessageFrom; }
  public void setMessageFrom(String pFrom) { mMessageFrom = pFrom; }
  /** When set, every message goes to this address instead of the recipient's own. */
  public String getMessageTo() { return mMessageTo; }
  public void setMessageTo(String pTo) { mMessageTo = pTo; }
  public String getMessageSubject() { return mMessageSubject; }
  public void setMessageSubject(String pSubject) { mMessageSubject = pSubject; }
  public String getMessageCc() { return mMessageCc; }
  public void setMessageCc(String pCc) { mMessageCc = pCc; }
  public String getMessageBcc() { return mMessageBcc; }
  public void setMessageBcc(String pBcc) { mMessageBcc = pBcc; }
  public String getMessageReplyTo() { return mMessageReplyTo; }
  public void setMessageReplyTo(String pReplyTo) { mMessageReplyTo = pReplyTo; }
  public String getMailingName() { return mMailingName; }
  public void setMailingName(String pName) { mMailingName = pName; }
  public HtmlContentProcessor getContentProcessor() { return mContentProcessor; }
  public void setContentProcessor(HtmlContentProcessor pProcessor) { mContentProcessor = pProcessor; }

  public String toString() {
    return "TemplateEmailInfoImpl[template=" + getTemplateURL() + ", from=" + mMessageFrom + ", subject=" + mMessageSubject + "]";
  }
}
