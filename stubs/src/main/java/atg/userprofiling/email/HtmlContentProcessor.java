// Stand-in for the host's atg.userprofiling.email.HtmlContentProcessor: whether a rendered template is sent
// as HTML, as plain text (tags stripped), or both.
package atg.userprofiling.email;

public class HtmlContentProcessor {
  boolean mSendAsHtml = true, mSendAsText = true;

  public HtmlContentProcessor() {}

  public boolean isSendAsHtml() { return mSendAsHtml; }
  public void setSendAsHtml(boolean p) { mSendAsHtml = p; }
  public boolean isSendAsText() { return mSendAsText; }
  public void setSendAsText(boolean p) { mSendAsText = p; }

  /** The text form of rendered HTML: tags dropped, common entities decoded. */
  public static String toText(String pHtml) {
    return pHtml.replaceAll("(?i)<br\\s*/?>|</p>", "\n").replaceAll("<[^>]*>", "")
      .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
  }

  public String toString() { return "HtmlContentProcessor[html=" + mSendAsHtml + ", text=" + mSendAsText + "]"; }
}
