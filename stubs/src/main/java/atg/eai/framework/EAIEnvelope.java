// Stand-in for the host's integration envelope: a message body with its route and whether a reply is expected.
package atg.eai.framework;

public class EAIEnvelope implements java.io.Serializable {
  Object mBody;
  String mRoute;
  boolean mNeedsReply;

  public EAIEnvelope() {}
  public EAIEnvelope(Object pBody) { mBody = pBody; }
  public Object getBody() { return mBody; }
  public void setBody(Object p) { mBody = p; }
  public String getRoute() { return mRoute; }
  public void setRoute(String p) { mRoute = p; }
  public boolean isNeedsReply() { return mNeedsReply; }
  public void setNeedsReply(boolean p) { mNeedsReply = p; }
  public String toString() { return "EAIEnvelope[" + mRoute + ": " + mBody + "]"; }
}
