// Stand-in for the host's SimpleComponentRegistry: a registry whose entries are the components configured
// under a folder of the component name space (rootPath, e.g. /atg/registry/Slots: every <config>/atg/registry/
// Slots/**/*.properties); descriptorFactory decides which components are entries and describes them,
// treeObjectFactory makes the client's entries. Items are the components themselves.
package atg.ui.targeting.common.registry;

import atg.nucleus.GenericService;
import atg.nucleus.SimpleConfigurationState;
import atg.service.registry.Descriptor;
import atg.service.registry.DirectoryDescriptor;
import atg.service.registry.Registry;
import atg.service.registry.RegistryException;
import atg.service.registry.RegistryTreeObject;
import atg.service.registry.RegistryTreeObjectFactory;
import atg.service.registry.Translator;
import atg.ui.component.model.ComponentAgent;
import java.util.ArrayList;
import java.util.List;

public class SimpleComponentRegistry extends GenericService implements Registry {
  private String mRootPath;
  private ComponentDescriptorFactory mDescriptorFactory;
  private RegistryTreeObjectFactory mTreeObjectFactory;

  public String getRootPath() { return mRootPath; }
  public void setRootPath(String pPath) { mRootPath = pPath.endsWith("/") ? pPath.substring(0, pPath.length() - 1) : pPath; }
  public ComponentDescriptorFactory getDescriptorFactory() { return mDescriptorFactory; }
  public void setDescriptorFactory(ComponentDescriptorFactory p) { mDescriptorFactory = p; }
  public RegistryTreeObjectFactory getTreeObjectFactory() { return mTreeObjectFactory; }
  public void setTreeObjectFactory(RegistryTreeObjectFactory p) { mTreeObjectFactory = p; }
  public String getPathPrefix() { return mRootPath; }

  /** The repository item type that stands for components of the class (subclasses say; none here). */
  protected String getComponentItemType(Class pClass) { return null; }

  private static String folder(String pFolder) { return pFolder == null || pFolder.equals("/") ? "" : pFolder.endsWith("/") ? pFolder.substring(0, pFolder.length() - 1) : pFolder; }

  /** Describes the configured component (its class from its configuration, so session-scoped ones too). */
  public Descriptor getDescriptor(String pPath) throws RegistryException {
    String className = ComponentAgent.configuredSetting(getNucleus(), mRootPath + pPath, "$class");
    if (className == null) return null;
    try {
      SimpleConfigurationState s = new SimpleConfigurationState(Class.forName(className));
      String scope = ComponentAgent.configuredSetting(getNucleus(), mRootPath + pPath, "$scope");
      if (scope != null) s.setScope(scope);
      return mDescriptorFactory == null ? null : mDescriptorFactory.createDescriptor(s, pPath, mRootPath + pPath, null, getNucleus());
    }
    catch (ClassNotFoundException e) { return null; }
    catch (java.beans.IntrospectionException e) { throw new RegistryException(e); }
  }
  public Descriptor[] getDescriptors(String pFolder) throws RegistryException {
    List out = new ArrayList();
    String[] names = ComponentAgent.configuredComponents(getNucleus(), mRootPath + folder(pFolder), false);
    for (int i = 0; i < names.length; i++) {
      Descriptor d = getDescriptor(names[i].substring(mRootPath.length()));
      if (d != null) out.add(d);
    }
    return (Descriptor[]) out.toArray(new Descriptor[out.size()]);
  }
  public String[] getDirectoryList(String pFolder) { return ComponentAgent.configuredFolders(getNucleus(), mRootPath + folder(pFolder)); }
  public Descriptor[] getDirectoriesAndDescriptors(String pFolder) throws RegistryException {
    List out = new ArrayList();
    String[] dirs = getDirectoryList(pFolder);
    for (int i = 0; i < dirs.length; i++) out.add(new DirectoryDescriptor(folder(pFolder) + "/" + dirs[i] + "/"));
    Descriptor[] d = getDescriptors(pFolder);
    for (int i = 0; i < d.length; i++) out.add(d[i]);
    return (Descriptor[]) out.toArray(new Descriptor[out.size()]);
  }
  public RegistryTreeObject[] listItems(String pFolder) throws RegistryException {
    Descriptor[] d = getDirectoriesAndDescriptors(pFolder);
    RegistryTreeObject[] out = new RegistryTreeObject[d.length];
    for (int i = 0; i < d.length; i++)
      out[i] = mTreeObjectFactory == null || d[i] instanceof DirectoryDescriptor ? new RegistryTreeObject(d[i]) : mTreeObjectFactory.createObject(d[i]);
    return out;
  }
  /** The component itself (null for one that lives in a session or request). */
  public Object getItem(String pPath) {
    try { return getNucleus().resolveName(mRootPath + pPath); }
    catch (RuntimeException e) { return null; }
  }
  public Object getItem(String pPath, Object pContext, Translator pTranslator) { return getItem(pPath); }
  public boolean itemExists(String pPath) { return getItem(pPath) != null; }
  /** Entries are made and removed as components (their configuration), not through the registry. */
  public boolean putItem(String pPath, Object pItem) { return false; }
  public boolean removeItem(String pPath) { return false; }
}
