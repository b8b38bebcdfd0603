// Stand-in for the host's session manager atg.servlet.sessiontracking.GenericSessionManager: finds a live
// session by id (sessions made by the DynamoHttpServletRequest stand-in).
package atg.servlet.sessiontracking;

import atg.nucleus.GenericService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.servlet.http.HttpSession;

public class GenericSessionManager extends GenericService {
  /** Component path; session-scoped components are named <PATH>/<session id>/<component path>. */
  public static final String PATH = "/atg/dynamo/servlet/sessiontracking/GenericSessionManager";

  static final Map<String, HttpSession> sSessions = new ConcurrentHashMap<>();

  public static void sessionCreated(HttpSession pSession) { sSessions.put(pSession.getId(), pSession); }

  public HttpSession getSession(String pSessionId) { return sSessions.get(pSessionId); }
}
