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
import java.util.Map;

public class ComponentAgent extends GenericRMIService implements RemoteComponentAgent {
  public ComponentAgent() throws RemoteException {}

  private Object component(String pPath) {
    Object o = getNucleus().resolveName(pPath);
    if (o == null) throw new IllegalArgumentException("no component " + pPath);
    return o;
  }
  public boolean setComponentActive(String pPath, boolean pActive) { return !pActive || getNucleus().resolveName(pPath) != null; }

  public ComponentState getConfigurationState(String pPath) { return getLiveState(pPath); }

  /** The component's readable properties whose values can travel to the client. */
  public ComponentState getLiveState(String pPath) {
    Object c = component(pPath);
    SimpleConfigurationState s = new SimpleConfigurationState(c.getClass());
    try {
      BeanInfo info = Introspector.getBeanInfo(c.getClass());
      PropertyDescriptor[] pds = info.getPropertyDescriptors();
      for (int i = 0; i < pds.length; i++) {
        if (pds[i].getReadMethod() == null) continue;
        Object v = pds[i].getReadMethod().invoke(c);
        if (v == null || v instanceof Serializable && (v.getClass().getName().startsWith("java.") || v.getClass().isArray()))
          s.setProperty(pds[i].getName(), new ConfigurationConstant(v));
      }
    }
    catch (Exception e) { throw new IllegalStateException(e); }
    return s;
  }

  /** Sets each property of the state on the live component (constants only). */
  public void setLiveState(String pPath, ConfigurationState pState) {
    Object c = component(pPath);
    Map props = ((SimpleConfigurationState) pState).getProperties();
    try {
      PropertyDescriptor[] pds = Introspector.getBeanInfo(c.getClass()).getPropertyDescriptors();
      for (Iterator i = props.entrySet().iterator(); i.hasNext();) {
        Map.Entry e = (Map.Entry) i.next();
        for (int j = 0; j < pds.length; j++)
          if (pds[j].getName().equals(e.getKey()) && pds[j].getWriteMethod() != null && e.getValue() instanceof ConfigurationConstant) {
            Object v = ((ConfigurationProperty) e.getValue()).getValue(getNucleus());
            Object old = pds[j].getReadMethod() == null ? null : pds[j].getReadMethod().invoke(c);
            if (old == null ? v != null : !old.equals(v) || old.getClass().isArray()) pds[j].getWriteMethod().invoke(c, v);
          }
      }
    }
    catch (Exception e) { throw new IllegalStateException(e); }
  }

  public Object invokeComponentMethod(String pPath, String pMethod, Class[] pTypes, Object[] pArgs) throws Exception {
    Object c = component(pPath);
    try { return c.getClass().getMethod(pMethod, pTypes == null ? new Class[0] : pTypes).invoke(c, pArgs == null ? new Object[0] : pArgs); }
    catch (java.lang.reflect.InvocationTargetException e) {
      throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
    }
  }

  public String[] listComponents(String pFolder) { return new String[0]; }
}
