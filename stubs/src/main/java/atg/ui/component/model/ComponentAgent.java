// Stand-in for the host's server-side component agent: lets the admin client (over RMI) start a
// component, read its class/scope and readable bean properties, set properties on the live component and
// call its methods.
package atg.ui.component.model;

import atg.nucleus.ComponentState;
import atg.nucleus.ConfigurationConstant;
import atg.nucleus.ConfigurationProperty;
import atg.nucleus.ConfigurationState;
import atg.nucleus.GenericRMIService;
import atg.nucleus.SimpleConfigurationState;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Iterator;

public class ComponentAgent extends GenericRMIService implements RemoteComponentAgent {
  public ComponentAgent() throws RemoteException {}

  private Object component(String pPath) {
    Object o = getNucleus().resolveName(pPath);
    if (o == null) throw new IllegalArgumentException("no component " + pPath);
    return o;
  }
  public boolean setComponentActive(String pPath, boolean pActive) { return !pActive || getNucleus().resolveName(pPath) != null; }

  public ComponentState getConfigurationState(String pPath) { return getLiveState(pPath); }

  /** The component's readable properties whose values can travel to the client (serializable ones); null
   *  when there is no such component. */
  public ComponentState getLiveState(String pPath) {
    String scope = getNucleus().getScope(pPath);
    // a session/request component: a configured instance of its own shows its configuration
    Object c = scope != null && !scope.equals("global") ? getNucleus().createScopedComponent(pPath, null, null) : getNucleus().resolveName(pPath);
    if (c == null) return null;
    try {
      ComponentStateCopy s = new ComponentStateCopy(c.getClass());
      if (scope != null) s.setScope(scope);
      BeanInfo info = Introspector.getBeanInfo(c.getClass());
      PropertyDescriptor[] pds = info.getPropertyDescriptors();
      for (int i = 0; i < pds.length; i++) {
        if (pds[i].getReadMethod() == null) continue;
        Object v = pds[i].getReadMethod().invoke(c);
        if (v == null || travels(v)) s.setProperty(pds[i].getName(), new ConfigurationConstant(v));
      }
      s.copied();
      return s;
    }
    catch (Exception e) { throw new IllegalStateException(e); }
  }

  /** Whether the value can be sent to the client (it serializes). */
  private static boolean travels(Object pValue) {
    if (!(pValue instanceof Serializable)) return false;
    try { new java.io.ObjectOutputStream(new java.io.ByteArrayOutputStream()).writeObject(pValue); return true; }
    catch (Exception e) { return false; }
  }

  /** Sets on the live component the properties the client set in the state (a copy from getLiveState), or
   *  every property of another state (constants only). */
  public void setLiveState(String pPath, ConfigurationState pState) {
    Object c = component(pPath);
    SimpleConfigurationState state = (SimpleConfigurationState) pState;
    Iterator names = (pState instanceof ComponentStateCopy ? ((ComponentStateCopy) pState).getChangedProperties() : state.getProperties().keySet()).iterator();
    try {
      PropertyDescriptor[] pds = Introspector.getBeanInfo(c.getClass()).getPropertyDescriptors();
      while (names.hasNext()) {
        String name = (String) names.next();
        ConfigurationProperty p = state.getProperty(name);
        for (int j = 0; j < pds.length; j++)
          if (pds[j].getName().equals(name) && pds[j].getWriteMethod() != null && p instanceof ConfigurationConstant)
            pds[j].getWriteMethod().invoke(c, p.getValue(getNucleus()));
      }
    }
    catch (Exception e) { throw new IllegalStateException(e); }
  }

  /** Writes the state's properties (those the client set, for a copy) to the component's configuration in the
   *  last (writable) config folder - with its class when the component is new - and applies them: a running
   *  component gets them set, a new one is built. */
  public void setConfigurationState(String pPath, ConfigurationState pState) throws java.io.IOException {
    SimpleConfigurationState state = (SimpleConfigurationState) pState;
    String scope = getNucleus().getScope(pPath);
    boolean exists = scope != null;
    java.io.File[] roots = getNucleus().getConfigPath();
    java.io.File f = new java.io.File(roots[roots.length - 1], pPath.substring(1) + ".properties");
    java.util.Map lines = new java.util.LinkedHashMap();
    if (f.isFile()) {
      java.util.List l = java.nio.file.Files.readAllLines(f.toPath());
      for (int i = 0; i < l.size(); i++) {
        String line = (String) l.get(i);
        int eq = line.indexOf('=');
        lines.put(eq < 0 || line.startsWith("#") ? line : line.substring(0, eq).trim(), eq < 0 || line.startsWith("#") ? null : line.substring(eq + 1));
      }
    }
    if (!exists && state.getComponentClass() != null) lines.put("$class", state.getComponentClass().getName());
    if (!exists && state.getScope() != null && !"global".equals(state.getScope())) lines.put("$scope", state.getScope());
    Iterator names = (pState instanceof ComponentStateCopy ? ((ComponentStateCopy) pState).getChangedProperties() : state.getProperties().keySet()).iterator();
    while (names.hasNext()) {
      String name = (String) names.next();
      lines.put(name, text(state.getProperty(name)));
    }
    StringBuffer b = new StringBuffer();
    for (Iterator i = lines.entrySet().iterator(); i.hasNext();) {
      java.util.Map.Entry e = (java.util.Map.Entry) i.next();
      b.append(e.getKey()).append(e.getValue() == null ? "" : "=" + e.getValue()).append('\n');
    }
    f.getParentFile().mkdirs();
    java.nio.file.Files.write(f.toPath(), b.toString().getBytes("UTF-8"));
    if (scope == null || scope.equals("global")) {
      if (exists && getNucleus().resolveName(pPath) != null) setLiveState(pPath, pState);
      else getNucleus().resolveName(pPath);
    }
  }
  /** A property value as configuration text (lists comma-separated, components by path, classes by name). */
  private static String text(ConfigurationProperty pValue) {
    if (pValue instanceof atg.nucleus.ConfigurationRefProperty) {
      atg.nucleus.ConfigurationRefProperty r = (atg.nucleus.ConfigurationRefProperty) pValue;
      String[] p = r.getPropertyNames();
      return r.getRefName() + (p == null || p.length == 0 ? "" : "." + String.join(".", p));
    }
    if (pValue instanceof atg.nucleus.ConfigurationRefArray) return String.join(",", ((atg.nucleus.ConfigurationRefArray) pValue).getRefNames());
    Object v = pValue instanceof ConfigurationConstant ? ((ConfigurationConstant) pValue).getConstantValue() : null;
    if (v == null) return "";
    if (v instanceof Class) return ((Class) v).getName();
    if (v.getClass().isArray()) {
      StringBuffer b = new StringBuffer();
      for (int i = 0; i < java.lang.reflect.Array.getLength(v); i++) b.append(i == 0 ? "" : ",").append(java.lang.reflect.Array.get(v, i));
      return b.toString();
    }
    if (v instanceof java.util.Collection) {
      StringBuffer b = new StringBuffer();
      for (Iterator i = ((java.util.Collection) v).iterator(); i.hasNext();) b.append(b.length() == 0 ? "" : ",").append(i.next());
      return b.toString();
    }
    return v.toString();
  }

  public Object invokeComponentMethod(String pPath, String pMethod, Class[] pTypes, Object[] pArgs) throws Exception {
    Object c = component(pPath);
    try { return c.getClass().getMethod(pMethod, pTypes == null ? new Class[0] : pTypes).invoke(c, pArgs == null ? new Object[0] : pArgs); }
    catch (java.lang.reflect.InvocationTargetException e) {
      throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
    }
  }

  /** The properties of an item type of the repository at pRepository, as the client can receive them. */
  public atg.beans.DynamicBeanInfo getItemDescriptorInfo(String pRepository, String pItemType) throws Exception {
    Object d = component(pRepository).getClass().getMethod("getItemDescriptor", String.class).invoke(component(pRepository), pItemType);
    return d instanceof atg.beans.DynamicBeanInfo ? new BeanInfoSnapshot(pItemType, (atg.beans.DynamicBeanInfo) d) : null;
  }
  /** The properties of the component at pPath, as the client can receive them. */
  public atg.beans.DynamicBeanInfo getComponentBeanInfo(String pPath) throws Exception {
    Object c = component(pPath);
    return new BeanInfoSnapshot(pPath, atg.beans.DynamicBeans.getBeanInfo(c));
  }

  public String[] listComponents(String pFolder) { return configuredComponents(getNucleus(), pFolder, true); }
  /** The components configured under pFolder (and its sub-folders) whose configured class is a pClassName. */
  public String[] listComponents(String pFolder, String pClassName) {
    java.util.List out = new java.util.ArrayList();
    String[] names = configuredComponents(getNucleus(), pFolder, true);
    for (int i = 0; i < names.length; i++) {
      String c = configuredSetting(getNucleus(), names[i], "$class");
      try { if (c != null && Class.forName(pClassName).isAssignableFrom(atg.nucleus.Nucleus.loadClass(c))) out.add(names[i]); }
      catch (ClassNotFoundException e) {}
    }
    return (String[]) out.toArray(new String[out.size()]);
  }

  /** The components configured under pFolder (a .properties file in any config folder), also in sub-folders when pDeep. */
  public static String[] configuredComponents(atg.nucleus.Nucleus pNucleus, String pFolder, boolean pDeep) {
    java.util.TreeSet out = new java.util.TreeSet();
    java.io.File[] roots = pNucleus.getConfigPath();
    for (int i = 0; i < roots.length; i++) collect(new java.io.File(roots[i], pFolder.substring(1)), pFolder.equals("/") ? "" : pFolder, pDeep, out, false);
    return (String[]) out.toArray(new String[out.size()]);
  }
  /** The $class (or another $ setting, e.g. "$scope") configured for the component at pPath (the last config
   *  folder that sets it wins), or null. */
  public static String configuredSetting(atg.nucleus.Nucleus pNucleus, String pPath, String pSetting) {
    String value = null;
    java.io.File[] roots = pNucleus.getConfigPath();
    for (int i = 0; i < roots.length; i++) {
      java.io.File f = new java.io.File(roots[i], pPath.substring(1) + ".properties");
      if (!f.isFile()) continue;
      try {
        java.util.List l = java.nio.file.Files.readAllLines(f.toPath());
        for (int j = 0; j < l.size(); j++) {
          String line = ((String) l.get(j)).trim();
          if (line.startsWith(pSetting + "=")) value = line.substring(pSetting.length() + 1).trim();
        }
      }
      catch (java.io.IOException e) {}
    }
    return value;
  }
  /** The names of the folders of components under pFolder. */
  public static String[] configuredFolders(atg.nucleus.Nucleus pNucleus, String pFolder) {
    java.util.TreeSet out = new java.util.TreeSet();
    java.io.File[] roots = pNucleus.getConfigPath();
    for (int i = 0; i < roots.length; i++) collect(new java.io.File(roots[i], pFolder.substring(1)), pFolder, false, out, true);
    return (String[]) out.toArray(new String[out.size()]);
  }
  private static void collect(java.io.File pDir, String pPath, boolean pDeep, java.util.Set pOut, boolean pFolders) {
    java.io.File[] fs = pDir.listFiles();
    for (int i = 0; fs != null && i < fs.length; i++) {
      String n = fs[i].getName();
      if (fs[i].isDirectory()) {
        if (pFolders) pOut.add(n);
        else if (pDeep) collect(fs[i], pPath + "/" + n, true, pOut, false);
      }
      else if (!pFolders && n.endsWith(".properties")) pOut.add(pPath + "/" + n.substring(0, n.length() - ".properties".length()));
    }
  }
}
