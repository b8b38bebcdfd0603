// Stand-in for the client host's ComponentClient: the server's components as the client sees them,
// through the server's ComponentAgent over RMI.
package atg.ui.component.model;

import atg.beans.DynamicBeanInfo;
import atg.nucleus.ComponentState;
import atg.nucleus.ConfigurationState;

public class ComponentClient {
  private final RemoteComponentAgent mAgent;
  public ComponentClient(RemoteComponentAgent pAgent) { mAgent = pAgent; }

  private static RuntimeException fail(Exception e) throws atg.security.SecurityException {
    if (e instanceof atg.security.SecurityException) throw (atg.security.SecurityException) e;
    return e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e.getMessage(), e);
  }
  public void setComponentActive(String pPath, boolean pActive) throws atg.security.SecurityException {
    try { mAgent.setComponentActive(pPath, pActive); }
    catch (Exception e) { throw fail(e); }
  }
  public ComponentState getConfigurationState(String pPath) throws atg.security.SecurityException {
    try { return mAgent.getConfigurationState(pPath); }
    catch (Exception e) { throw fail(e); }
  }
  /** Saves the state as the component's configuration (the server's writable config folder) and applies it. */
  public void setConfigurationState(String pPath, ConfigurationState pState) throws atg.security.SecurityException {
    try { mAgent.setConfigurationState(pPath, pState); }
    catch (Exception e) { throw fail(e); }
  }
  /** The same; the layer asked for is the server's writable config folder here. */
  public void setConfigurationState(String pPath, ConfigurationState pState, String pLayer) throws atg.security.SecurityException { setConfigurationState(pPath, pState); }
  public ComponentState getLiveState(String pPath) throws atg.security.SecurityException, ClassNotFoundException, java.io.IOException, atg.nucleus.ConfigurationException {
    try { return mAgent.getLiveState(pPath); }
    catch (Exception e) { throw fail(e); }
  }
  public void setLiveState(String pPath, ConfigurationState pState) throws atg.security.SecurityException {
    try { mAgent.setLiveState(pPath, pState); }
    catch (Exception e) { throw fail(e); }
  }
  public Object invokeComponentMethod(String pPath, String pMethod, Class[] pTypes, Object[] pArgs, boolean pMayCreate) throws atg.security.SecurityException {
    try { return mAgent.invokeComponentMethod(pPath, pMethod, pTypes, pArgs); }
    catch (Exception e) { throw fail(e); }
  }
  /** A copy of the component's bean info (its properties). */
  public DynamicBeanInfo getBeanInfo(String pPath) throws atg.security.SecurityException {
    try { return mAgent.getComponentBeanInfo(pPath); }
    catch (Exception e) { throw fail(e); }
  }
  /** A copy of the item descriptor (its properties) of a repository's item type. */
  public DynamicBeanInfo getItemDescriptorInfo(String pRepository, String pItemType) throws atg.security.SecurityException {
    try { return mAgent.getItemDescriptorInfo(pRepository, pItemType); }
    catch (Exception e) { throw fail(e); }
  }
  public ComponentTreeObject getComponent(String pPath) throws atg.security.SecurityException {
    ConfigurationState s = getConfigurationState(pPath);
    return s == null ? null : new ComponentTreeObject(pPath, s.getComponentClass(), s.getScope() == null || "global".equals(s.getScope()));
  }
  public ComponentTreeObject[] listComponents(String pFolder) {
    try {
      String[] names = mAgent.listComponents(pFolder);
      ComponentTreeObject[] out = new ComponentTreeObject[names.length];
      for (int i = 0; i < names.length; i++) out[i] = getComponent(names[i]);
      return out;
    }
    catch (Exception e) { throw new IllegalStateException(e.getMessage(), e); }
  }
  /** The paths of the components configured under pFolder (and its sub-folders) whose class is a pClassName. */
  public String[] listComponentNames(String pFolder, String pClassName) {
    try { return mAgent.listComponents(pFolder, pClassName); }
    catch (Exception e) { throw new IllegalStateException(e.getMessage(), e); }
  }
  /** The component's configuration; null when there is no such component. */
  public ComponentConfigInfo getConfigInfo(String pPath, String pLayer) throws atg.security.SecurityException {
    ComponentState s = getConfigurationState(pPath);
    return s == null ? null : new ComponentConfigInfo(s);
  }
}
