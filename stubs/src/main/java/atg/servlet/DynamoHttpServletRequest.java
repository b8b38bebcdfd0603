// Stand-in for the host's page request atg.servlet.DynamoHttpServletRequest. Holds page parameters (text or
// objects), attributes, a session and a locale; records every open parameter rendered through
// serviceLocalParameter/serviceParameter (with the parameters in force at that moment); resolves request- and
// session-scoped components afresh per request/session (session ones named
// /atg/dynamo/servlet/sessiontracking/GenericSessionManager/<session id>/<path>) and global ones through the container.
// Built with no argument for tests, or around a real HttpServletRequest.
package atg.servlet;

import atg.nucleus.Nucleus;
import atg.nucleus.naming.ComponentName;
import atg.nucleus.naming.ComponentNameResolver;
import atg.nucleus.naming.ParameterName;
import atg.servlet.sessiontracking.GenericSessionManager;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.*;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

public class DynamoHttpServletRequest extends HttpServletRequestWrapper implements ComponentNameResolver {
  final Map<String, Object> mParameters = new LinkedHashMap<>();
  final Map<String, Object> mAttributes = new LinkedHashMap<>();
  final Map<String, Object> mRequestComponents = new HashMap<>();
  final List<String> mRenderedParameters = new ArrayList<>();
  final List<Map<String, Object>> mRenderedValues = new ArrayList<>();
  HttpSession mSession;
  RequestLocale mRequestLocale = new RequestLocale(Locale.getDefault());
  Nucleus mNucleus;

  public DynamoHttpServletRequest() { this(blank()); }

  public DynamoHttpServletRequest(HttpServletRequest pRequest) { super(pRequest); }

  static HttpServletRequest blank() {
    return (HttpServletRequest) Proxy.newProxyInstance(DynamoHttpServletRequest.class.getClassLoader(),
      new Class[] { HttpServletRequest.class }, (p, m, a) -> Defaults.of(m.getReturnType()));
  }

  //-------- parameters --------
  public void setParameter(String pName, Object pValue) { mParameters.put(pName, pValue); }

  public Object getObjectParameter(String pName) {
    return mParameters.containsKey(pName) ? mParameters.get(pName) : super.getParameter(pName);
  }

  public Object getObjectParameter(ParameterName pName) { return getObjectParameter(pName.getName()); }

  public String getParameter(String pName) {
    Object v = getObjectParameter(pName);
    return v == null ? null : v.toString();
  }

  public String getParameter(ParameterName pName) { return getParameter(pName.getName()); }

  public Map<String, Object> getParameters() { return mParameters; }

  /**
   * Renders the open parameter pName: records its name and the parameters in force; if the parameter
   * holds a Servlet, that servlet renders it. True if a parameter of that name was set.
   */
  public boolean serviceLocalParameter(String pName, ServletRequest pRequest, ServletResponse pResponse)
    throws ServletException, IOException
  {
    mRenderedParameters.add(pName);
    mRenderedValues.add(new LinkedHashMap<>(mParameters));
    Object p = mParameters.get(pName);
    if (p instanceof Servlet) ((Servlet) p).service(pRequest, pResponse);
    return p != null;
  }

  public boolean serviceLocalParameter(ParameterName pName, ServletRequest pRequest, ServletResponse pResponse)
    throws ServletException, IOException
  {
    return serviceLocalParameter(pName.getName(), pRequest, pResponse);
  }

  public boolean serviceParameter(String pName, ServletRequest pRequest, ServletResponse pResponse)
    throws ServletException, IOException
  {
    return serviceLocalParameter(pName, pRequest, pResponse);
  }

  public boolean serviceParameter(ParameterName pName, ServletRequest pRequest, ServletResponse pResponse)
    throws ServletException, IOException
  {
    return serviceLocalParameter(pName.getName(), pRequest, pResponse);
  }

  /** Names of the open parameters rendered so far, in order. */
  public List<String> getRenderedParameters() { return mRenderedParameters; }

  /** The parameters in force when the i-th open parameter was rendered. */
  public Map<String, Object> getRenderedValues(int pIndex) { return mRenderedValues.get(pIndex); }

  //-------- attributes, session, locale --------
  public Object getAttribute(String pName) { return mAttributes.get(pName); }

  public void setAttribute(String pName, Object pValue) { mAttributes.put(pName, pValue); }

  public void removeAttribute(String pName) { mAttributes.remove(pName); }

  public Enumeration<String> getAttributeNames() { return Collections.enumeration(mAttributes.keySet()); }

  public HttpSession getSession() { return getSession(true); }

  public HttpSession getSession(boolean pCreate) {
    if (mSession == null && pCreate) mSession = Session.create();
    return mSession;
  }

  /** Lets several requests share one session (and so its session-scoped components). */
  public void setSession(HttpSession pSession) { mSession = pSession; }

  public RequestLocale getRequestLocale() { return mRequestLocale; }

  public void setRequestLocale(RequestLocale pLocale) { mRequestLocale = pLocale; }

  public Locale getLocale() { return mRequestLocale == null ? Locale.getDefault() : mRequestLocale.getLocale(); }

  //-------- names --------
  public void setNucleus(Nucleus pNucleus) { mNucleus = pNucleus; }

  public Nucleus getNucleus() { return mNucleus != null ? mNucleus : Nucleus.getGlobalNucleus(); }

  /** Puts an object in this request's scope under a component name (e.g. a test's profile). */
  public void setNamedComponent(String pName, Object pComponent) { mRequestComponents.put(pName, pComponent); }

  public Object resolveName(String pName) {
    if (mRequestComponents.containsKey(pName)) return mRequestComponents.get(pName);
    Nucleus n = getNucleus();
    if (n == null) return null;
    String scope = n.getScope(pName);
    if ("request".equals(scope)) {
      Object o = n.createScopedComponent(pName, this, null);
      mRequestComponents.put(pName, o);
      return o;
    }
    if ("session".equals(scope)) {
      HttpSession s = getSession();
      Object o = s.getAttribute(pName);
      if (o == null)
        s.setAttribute(pName, o = n.createScopedComponent(pName, this, GenericSessionManager.PATH + "/" + s.getId() + pName));
      return o;
    }
    return n.resolveName(pName);
  }

  public Object resolveName(ComponentName pName) { return resolveName(pName.getName()); }

  /** Session stand-in: attributes and an id. */
  static class Session {
    static int sCount;

    static HttpSession create() {
      String id = "s" + (++sCount) + Long.toHexString(System.nanoTime());
      Map<String, Object> attrs = new HashMap<>();
      long created = System.currentTimeMillis();
      HttpSession session = (HttpSession) Proxy.newProxyInstance(DynamoHttpServletRequest.class.getClassLoader(),
        new Class[] { HttpSession.class }, (p, m, a) -> {
          switch (m.getName()) {
            case "getId": return id;
            case "getCreationTime": case "getLastAccessedTime": return created;
            case "getAttribute": case "getValue": return attrs.get((String) a[0]);
            case "setAttribute": case "putValue": attrs.put((String) a[0], a[1]); return null;
            case "removeAttribute": case "removeValue": attrs.remove((String) a[0]); return null;
            case "getAttributeNames": return Collections.enumeration(new ArrayList<>(attrs.keySet()));
            case "hashCode": return System.identityHashCode(p);
            case "equals": return p == a[0];
            case "toString": return "session " + id;
            default: return Defaults.of(m.getReturnType());
          }
        });
      GenericSessionManager.sessionCreated(session);
      return session;
    }
  }
}
