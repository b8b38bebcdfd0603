// Stand-in for the host's component container atg.nucleus.Nucleus. main(configPath) reads components from
// <configDir>/<component path>.properties ($class, then one line per property: text, numbers, booleans,
// comma-separated arrays and lists, "k=v,k2=v2" for Properties/Map, other components by path; "name+=value"
// appends), builds those listed by initialServices in <configDir>/Initial.properties and everything they refer
// to, sets their properties, starts them, and answers resolveName from its name map. Components with
// $scope=request or session are built afresh per request/session by the DynamoHttpServletRequest stand-in
// (resolveName of such a name goes through the thread's current request, ServletUtil.getCurrentRequest()).
// It serves each component's admin servlet at http://localhost:<httpPort>/nucleus/<component path> and keeps a
// localhost RMI registry on <rmiPort> (both from <configDir>/atg/dynamo/Configuration.properties; 0 = any free
// port). The config path may hold several folders separated by File.pathSeparator, later ones overriding.
// Once the initial services have started it sends the start event atg.das.Startup on the GlobalEvents port of
// /atg/dynamo/messaging/DASMessageSource (if configured).
package atg.nucleus;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class Nucleus extends GenericService {
  static Nucleus sGlobalNucleus;
  static final String STARTUP_SOURCE = "/atg/dynamo/messaging/DASMessageSource";

  /** Server sockets of the RMI registry and exported objects: bound to localhost only. */
  public static final java.rmi.server.RMIServerSocketFactory LOCAL_SOCKETS =
    pPort -> new ServerSocket(pPort, 0, java.net.InetAddress.getLoopbackAddress());

  final File[] mConfigPath;
  final Map<String, Object> mComponents = new LinkedHashMap<>();
  final Map<String, Map<String, String>> mConfigs = new HashMap<>();
  final Set<String> mFailed = new HashSet<>();
  Server mHttpServer;
  Registry mRmiRegistry;
  int mHttpPort, mRmiPort;

  public Nucleus(String pConfigPath) {
    String[] parts = pConfigPath.split(File.pathSeparator);
    mConfigPath = new File[parts.length];
    for (int i = 0; i < parts.length; i++) mConfigPath[i] = new File(parts[i]);
    mAbsoluteName = "/";
    mNucleus = this;
  }

  public static Nucleus getGlobalNucleus() { return sGlobalNucleus; }

  public static Class loadClass(String pClassName) throws ClassNotFoundException {
    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    return Class.forName(pClassName, true, cl != null ? cl : Nucleus.class.getClassLoader());
  }

  /** Server start: java atg.nucleus.Nucleus [configPath]; runs until the process is stopped. */
  public static void main(String[] pArgs) throws Exception {
    Nucleus n = new Nucleus(pArgs.length > 0 ? pArgs[0] : "config");
    n.start(false);
    Runtime.getRuntime().addShutdownHook(new Thread(n::shutdown));
    n.logInfo("Nucleus running: admin pages at http://localhost:" + n.getHttpPort() + "/nucleus/, RMI registry on localhost:"
              + n.getRmiPort());
    synchronized (n) { while (true) n.wait(); }
  }

  /**
   * Tests: starts the server on pConfigPath once per JVM (HTTP and RMI on free ports) with an empty scratch
   * folder as the last config folder (what components save goes there), and returns it; later calls return
   * the same one.
   */
  public static synchronized Nucleus startNucleus(String pConfigPath) {
    if (sGlobalNucleus != null) return sGlobalNucleus;
    String scratch;
    try { scratch = Files.createTempDirectory("nucleus-scratch").toString(); }
    catch (IOException e) { throw new IllegalStateException(e); }
    new Nucleus(pConfigPath + File.pathSeparator + scratch).start(true);
    return sGlobalNucleus;
  }

  /** Makes this the global container, opens HTTP and RMI, then builds and starts the initial services. */
  public synchronized void start(boolean pAnyPorts) {
    sGlobalNucleus = this;
    if (System.getProperty(javax.naming.Context.INITIAL_CONTEXT_FACTORY) == null)
      System.setProperty(javax.naming.Context.INITIAL_CONTEXT_FACTORY, JndiFactory.class.getName());
    mRunning = true;
    Map<String, String> conf = readConfig("/atg/dynamo/Configuration");
    mHttpPort = pAnyPorts || conf == null ? 0 : Integer.parseInt(conf.getOrDefault("httpPort", "0").trim());
    mRmiPort = pAnyPorts || conf == null ? 0 : Integer.parseInt(conf.getOrDefault("rmiPort", "0").trim());
    try {
      if (mRmiPort == 0) try (ServerSocket s = new ServerSocket(0)) { mRmiPort = s.getLocalPort(); }
      if (System.getProperty("java.rmi.server.hostname") == null) System.setProperty("java.rmi.server.hostname", "localhost");
      mRmiRegistry = LocateRegistry.createRegistry(mRmiPort, null, LOCAL_SOCKETS);
    }
    catch (Exception e) { logError("cannot open the RMI registry on port " + mRmiPort, e); }
    startHttp();
    Map<String, String> initial = readConfig("/Initial");
    if (initial == null) logError("no Initial.properties in " + Arrays.toString(mConfigPath));
    else {
      for (String name : split(initial.get("initialServices"))) resolveName(name, true);
      Object startup = resolveName(STARTUP_SOURCE, true);
      if (startup instanceof atg.nucleus.dms.DASMessageSource)
        ((atg.nucleus.dms.DASMessageSource) startup).fireObjectMessage(
          new atg.dms.local.EventMessage("atg.das.Startup", null), "GlobalEvents", "atg.das.Startup");
    }
  }

  void startHttp() {
    try {
      mHttpServer = new Server();
      ServerConnector c = new ServerConnector(mHttpServer);
      c.setHost("localhost");
      c.setPort(mHttpPort);
      mHttpServer.addConnector(c);
      ServletContextHandler ctx = new ServletContextHandler();
      ctx.setContextPath("/");
      ctx.addServlet(new ServletHolder(new AdminDispatcher()), "/nucleus/*");
      mHttpServer.setHandler(ctx);
      mHttpServer.start();
      mHttpPort = c.getLocalPort();
    }
    catch (Exception e) { logError("cannot start the admin HTTP server on port " + mHttpPort, e); }
  }

  /** Stops the components (last started first), then HTTP and RMI. */
  public void shutdown() {
    List<Object> all;
    synchronized (this) { all = new ArrayList<>(mComponents.values()); }
    Collections.reverse(all);
    for (Object o : all) {
      try { if (o instanceof ServiceListener) ((ServiceListener) o).stopService(); }
      catch (Throwable t) { logError("stopping " + o, t); }
    }
    try { if (mHttpServer != null) mHttpServer.stop(); } catch (Exception e) { logError(e); }
  }

  /** The config folders, first to last (later ones override). */
  public File[] getConfigPath() { return mConfigPath.clone(); }

  public int getHttpPort() { return mHttpPort; }

  public int getRmiPort() { return mRmiPort; }

  public Registry getRmiRegistry() { return mRmiRegistry; }

  //-------- naming --------
  public Object resolveName(String pName) { return resolveName(pName, true); }

  /** The global component of that path, built and started first if pCreate and not yet there. */
  public synchronized Object resolveName(String pName, boolean pCreate) {
    String name = normalize(pName);
    if (name == null) return null;
    if (name.equals("/")) return this;
    Object o = mComponents.get(name);
    if (o != null || !pCreate || mFailed.contains(name)) return o;
    Map<String, String> conf = readConfig(name);
    if (conf == null) return null;
    String scope = conf.getOrDefault("$scope", "global").trim();
    if (!scope.equals("global")) {
      atg.servlet.DynamoHttpServletRequest request = atg.servlet.ServletUtil.getCurrentRequest();
      if (request != null) return request.resolveName(name);
      logError("cannot resolve " + name + " outside a request: it has $scope=" + scope);
      return null;
    }
    return buildComponent(name, conf, true, null, name);
  }

  /** The configured scope of a component (global, session or request), null if it has no configuration. */
  public synchronized String getScope(String pName) {
    Map<String, String> conf = readConfig(normalize(pName));
    return conf == null ? null : conf.getOrDefault("$scope", "global").trim();
  }

  /**
   * Builds a fresh, configured and started instance of a request- or session-scoped component; the
   * components its properties name are looked up through pResolver (the request), or globally if null.
   * pAbsoluteName is the name the instance gets (e.g. under the session manager), null for pName.
   */
  public synchronized Object createScopedComponent(String pName, atg.naming.NameResolver pResolver, String pAbsoluteName) {
    Map<String, String> conf = readConfig(normalize(pName));
    return conf == null ? null : buildComponent(normalize(pName), conf, false, pResolver, pAbsoluteName);
  }

  /** True when the component's configuration leaves that property unset, so a problem with it only warns. */
  public synchronized boolean isConfigurationExceptionWarning(Object pComponent, String pPropertyName) {
    for (Map.Entry<String, Object> e : mComponents.entrySet())
      if (e.getValue() == pComponent) return !mConfigs.get(e.getKey()).containsKey(pPropertyName);
    return true;
  }

  /** Names of the components built so far, in the order they were built. */
  public synchronized List<String> getComponentNames() { return new ArrayList<>(mComponents.keySet()); }

  static String normalize(String pName) {
    if (pName == null) return null;
    String n = pName.trim();
    if (n.isEmpty()) return null;
    if (!n.startsWith("/")) n = "/" + n;
    while (n.length() > 1 && n.endsWith("/")) n = n.substring(0, n.length() - 1);
    return n;
  }

  //-------- building --------
  Object buildComponent(String pName, Map<String, String> pConf, boolean pRegister, atg.naming.NameResolver pResolver,
                        String pAbsoluteName) {
    String className = pConf.get("$class");
    Object o;
    try {
      if (className == null) throw new ClassNotFoundException("no $class");
      o = loadClass(className.trim()).getDeclaredConstructor().newInstance();
    }
    catch (Throwable t) {
      logError("cannot create component " + pName + " of class " + className + ": " + cause(t));
      if (pRegister) mFailed.add(pName);
      return null;
    }
    if (pRegister) mComponents.put(pName, o);
    if (o instanceof GenericService) {
      ((GenericService) o).mAbsoluteName = pAbsoluteName != null ? pAbsoluteName : pName;
      ((GenericService) o).mNucleus = this;
      ((GenericService) o).mServiceConfiguration = new Configuration(pName);
    }
    Map<String, PropertyDescriptor> props = new HashMap<>();
    try {
      BeanInfo info = Introspector.getBeanInfo(o.getClass());
      for (PropertyDescriptor pd : info.getPropertyDescriptors()) props.put(pd.getName(), pd);
    }
    catch (Exception e) { logError("cannot read the properties of " + pName, e); }
    for (Map.Entry<String, String> e : pConf.entrySet()) {
      if (e.getKey().startsWith("$")) continue;
      PropertyDescriptor pd = props.get(e.getKey());
      Method setter = pd == null ? null : pd.getWriteMethod();
      if (setter == null) {
        logError(pName + ": no writable property " + e.getKey());
        continue;
      }
      try {
        setter.invoke(o, convert(e.getValue(), setter.getParameterTypes()[0], pName, pResolver));
      }
      catch (Throwable t) {
        logError(pName + ": cannot set property " + e.getKey() + " to \"" + e.getValue() + "\": " + cause(t));
      }
    }
    try {
      if (o instanceof ServiceListener) ((ServiceListener) o).startService(new ServiceEvent(this, o, this, null));
    }
    catch (Throwable t) {
      logError("component " + pName + " failed to start", t instanceof InvocationTargetException ? t.getCause() : t);
      if (pRegister) { mComponents.remove(pName); mFailed.add(pName); }
      return null;
    }
    return o;
  }

  static String cause(Throwable t) {
    Throwable c = t instanceof InvocationTargetException && t.getCause() != null ? t.getCause() : t;
    return c.toString();
  }

  /** Converts a configured text value to the type a setter takes. */
  Object convert(String pValue, Class pType, String pOwner, atg.naming.NameResolver pResolver) throws Exception {
    String v = pValue.trim();
    if (pType == String.class) return v;
    if (pType.isArray()) {
      List<String> parts = split(v);
      Object a = Array.newInstance(pType.getComponentType(), parts.size());
      for (int i = 0; i < parts.size(); i++) Array.set(a, i, convert(parts.get(i), pType.getComponentType(), pOwner, pResolver));
      return a;
    }
    if (pType == int.class || pType == Integer.class) return Integer.valueOf(v);
    if (pType == long.class || pType == Long.class) return Long.valueOf(v);
    if (pType == boolean.class || pType == Boolean.class) return Boolean.valueOf(v);
    if (pType == double.class || pType == Double.class) return Double.valueOf(v);
    if (pType == float.class || pType == Float.class) return Float.valueOf(v);
    if (pType == short.class || pType == Short.class) return Short.valueOf(v);
    if (pType == byte.class || pType == Byte.class) return Byte.valueOf(v);
    if (pType == char.class || pType == Character.class) return v.charAt(0);
    if (pType == Class.class) return loadClass(v);
    if (pType == File.class) return new File(v);
    if (pType == Locale.class) return Locale.forLanguageTag(v.replace('_', '-'));
    if (v.isEmpty()) return null;
    if (pType == Properties.class) {
      Properties p = new Properties();
      for (String kv : split(v)) p.setProperty(key(kv), value(kv));
      return p;
    }
    if (pType == ServiceMap.class) {
      ServiceMap m = new ServiceMap();
      for (String kv : split(v)) m.put(key(kv), resolveRelative(value(kv), pOwner, pResolver));
      return m;
    }
    if (pType.isAssignableFrom(LinkedHashMap.class) && Map.class.isAssignableFrom(pType)) {
      Map<String, String> m = new LinkedHashMap<>();
      for (String kv : split(v)) m.put(key(kv), value(kv));
      return m;
    }
    if (pType.isAssignableFrom(ArrayList.class) && Collection.class.isAssignableFrom(pType)) return new ArrayList<>(split(v));
    if (pType.isAssignableFrom(LinkedHashSet.class) && Collection.class.isAssignableFrom(pType)) return new LinkedHashSet<>(split(v));
    PropertyEditor ed = PropertyEditorManager.findEditor(pType);
    if (ed != null) {
      ed.setAsText(v);
      return ed.getValue();
    }
    if (pType == Object.class && !v.startsWith("/")) return v;
    Object c = resolveRelative(v, pOwner, pResolver);
    if (c == null) throw new ConfigurationException("component " + v + " not found");
    return c;
  }

  Object resolveRelative(String pName, String pOwner, atg.naming.NameResolver pResolver) {
    String n = pName.trim();
    if (!n.startsWith("/")) n = pOwner.substring(0, pOwner.lastIndexOf('/') + 1) + n;
    return pResolver != null ? pResolver.resolveName(n) : resolveName(n, true);
  }

  static String key(String kv) { int i = kv.indexOf('='); return (i < 0 ? kv : kv.substring(0, i)).trim(); }

  static String value(String kv) { int i = kv.indexOf('='); return i < 0 ? "" : kv.substring(i + 1).trim(); }

  /** Splits a comma-separated list, dropping empty entries. */
  public static List<String> split(String pValue) {
    List<String> l = new ArrayList<>();
    if (pValue != null) for (String s : pValue.split(",")) if (!s.trim().isEmpty()) l.add(s.trim());
    return l;
  }

  /** Reads a bean property of an object by name. */
  public static Object readProperty(Object pBean, String pName) throws Exception {
    for (PropertyDescriptor pd : Introspector.getBeanInfo(pBean.getClass()).getPropertyDescriptors())
      if (pd.getName().equals(pName) && pd.getReadMethod() != null) return pd.getReadMethod().invoke(pBean);
    throw new NoSuchMethodException(pBean.getClass().getName() + "." + pName);
  }

  //-------- configuration files --------
  static final Pattern VAR = Pattern.compile("\\$\\{([^}]+)\\}");

  /** The merged settings of a component from every config folder (cached once found), null if none has a file. */
  synchronized Map<String, String> readConfig(String pName) {
    if (pName == null) return null;
    if (mConfigs.containsKey(pName)) return mConfigs.get(pName);
    Map<String, String> conf = null;
    for (File dir : mConfigPath) {
      File f = new File(dir, pName.substring(1) + ".properties");
      if (!f.isFile()) continue;
      if (conf == null) conf = new LinkedHashMap<>();
      try {
        parse(f, conf);
      }
      catch (IOException e) { logError("cannot read " + f, e); }
    }
    if (conf != null) mConfigs.put(pName, conf);
    return conf;
  }

  /** Properties-file lines: "name=value", "name+=value" (appends with a comma), #/! comments, \ continuation. */
  static void parse(File pFile, Map<String, String> pInto) throws IOException {
    StringBuilder line = new StringBuilder();
    try (BufferedReader r = Files.newBufferedReader(pFile.toPath(), StandardCharsets.UTF_8)) {
      for (String l; (l = r.readLine()) != null; ) {
        String t = line.length() == 0 ? l.trim() : l.replaceAll("^\\s+", "");
        if (line.length() == 0 && (t.isEmpty() || t.startsWith("#") || t.startsWith("!"))) continue;
        if (t.endsWith("\\") && !t.endsWith("\\\\")) { line.append(t, 0, t.length() - 1); continue; }
        line.append(t);
        String s = line.toString();
        line.setLength(0);
        int i = s.indexOf('=');
        if (i < 0) continue;
        boolean append = i > 0 && s.charAt(i - 1) == '+';
        String k = s.substring(0, append ? i - 1 : i).trim();
        String v = substitute(s.substring(i + 1).trim());
        String old = pInto.get(k);
        pInto.put(k, append && old != null && !old.isEmpty() ? old + "," + v : v);
      }
    }
  }

  /** Replaces ${name} with the system property (or environment variable) of that name. */
  static String substitute(String pValue) {
    Matcher m = VAR.matcher(pValue);
    StringBuffer sb = new StringBuffer();
    while (m.find()) {
      String val = System.getProperty(m.group(1), System.getenv(m.group(1)));
      m.appendReplacement(sb, Matcher.quoteReplacement(val == null ? "" : val));
    }
    m.appendTail(sb);
    return sb.toString();
  }

  //-------- admin pages --------
  /** Serves /nucleus/<path>: the admin servlet of the longest built component path, or an index. */
  class AdminDispatcher extends HttpServlet {
    final Set<Servlet> mInited = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

    protected void service(HttpServletRequest pRequest, HttpServletResponse pResponse)
      throws ServletException, IOException
    {
      String path = normalize(pRequest.getPathInfo() == null ? "/" : pRequest.getPathInfo());
      Object component = null;
      for (String p = path; p != null && p.length() > 1; p = p.lastIndexOf('/') > 0 ? p.substring(0, p.lastIndexOf('/')) : null) {
        component = resolveName(p, false);
        if (component != null) break;
      }
      if (component == null) {
        pResponse.setContentType("text/html");
        StringBuilder sb = new StringBuilder("<html><body><h1>Components</h1><ul>");
        for (String n : getComponentNames())
          sb.append("<li><a href=\"").append(pRequest.getContextPath()).append("/nucleus").append(n).append("\">")
            .append(ServiceAdminServlet.escape(n)).append("</a></li>");
        pResponse.getWriter().print(sb.append("</ul></body></html>"));
        return;
      }
      Servlet s = component instanceof GenericService ? ((GenericService) component).getAdminServlet()
                                                      : new ServiceAdminServlet(component, Nucleus.this);
      if (mInited.add(s)) s.init(getServletConfig());
      s.service(pRequest, pResponse);
    }
  }

  /** JNDI: new InitialContext().lookup("dynamo:/a/B" or "/a/B") gives the global component /a/B. */
  public static class JndiFactory implements javax.naming.spi.InitialContextFactory {
    public javax.naming.Context getInitialContext(Hashtable<?, ?> pEnv) {
      return (javax.naming.Context) java.lang.reflect.Proxy.newProxyInstance(Nucleus.class.getClassLoader(),
        new Class[] { javax.naming.Context.class }, (p, m, a) -> {
          if (!m.getName().equals("lookup")) {
            if (m.getName().equals("close")) return null;
            throw new javax.naming.OperationNotSupportedException(m.getName());
          }
          String name = String.valueOf(a[0]).replaceFirst("^dynamo:", "");
          Object o = sGlobalNucleus == null ? null : sGlobalNucleus.resolveName(name);
          if (o == null) throw new javax.naming.NameNotFoundException(name);
          return o;
        });
    }
  }
}
