// Stand-in for the host's atg.servlet.ServletUtil: the page request/response being served on this thread,
// the current user's profile, HTML escaping and JNDI lookups.
package atg.servlet;

import atg.userprofiling.Profile;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class ServletUtil {
  public static final String JNDI_PATH_REQUEST = "dynamo:/atg/dynamo/servlet/RequestPath";
  public static final String JNDI_PATH_RESPONSE = "dynamo:/atg/dynamo/servlet/ResponsePath";
  public static final String JNDI_PATH_PROFILE = "dynamo:/atg/userprofiling/Profile";
  public static final String PROFILE_PATH = "/atg/userprofiling/Profile";

  static final ThreadLocal<DynamoHttpServletRequest> sRequest = new ThreadLocal<>();
  static final ThreadLocal<DynamoHttpServletResponse> sResponse = new ThreadLocal<>();

  public static DynamoHttpServletRequest getCurrentRequest() { return sRequest.get(); }

  public static DynamoHttpServletResponse getCurrentResponse() { return sResponse.get(); }

  /** Makes a request/response the ones being served on this thread (null clears). */
  public static void setCurrentRequest(DynamoHttpServletRequest pRequest) { sRequest.set(pRequest); }

  public static void setCurrentResponse(DynamoHttpServletResponse pResponse) { sResponse.set(pResponse); }

  /** The Profile of the current request's session, null outside a request. */
  public static Profile getCurrentUserProfile() {
    DynamoHttpServletRequest r = sRequest.get();
    return r == null ? null : (Profile) r.resolveName(PROFILE_PATH);
  }

  /** The id of the session of the request. */
  public static String getParentSessionId(DynamoHttpServletRequest pRequest) {
    return pRequest == null || pRequest.getSession() == null ? null : pRequest.getSession().getId();
  }

  public static String escapeHtmlString(String pText) {
    if (pText == null) return null;
    StringBuilder sb = new StringBuilder(pText.length());
    for (char c : pText.toCharArray()) {
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  public static Object lookupInInitialContext(String pName) throws NamingException {
    return new InitialContext().lookup(pName);
  }
}
