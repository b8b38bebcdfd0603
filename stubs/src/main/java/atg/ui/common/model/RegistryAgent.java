// Stand-in for the host's server-side registry agent: reaches the server's registries (components by
// absolute name) for the admin client over RMI (RemoteRegistryAgent) and for agents in the server
// (getItem/putItem with a translator). registryNames maps client keys ("charts", ...) to registry names;
// treeObjectFactories maps a registry name to the factory that makes its tree objects.
package atg.ui.common.model;

import atg.nucleus.GenericRMIService;
import atg.service.registry.Descriptor;
import atg.service.registry.DirectoryDescriptor;
import atg.service.registry.Registry;
import atg.service.registry.RegistryException;
import atg.service.registry.RegistryTreeObject;
import atg.service.registry.RegistryTreeObjectFactory;
import atg.service.registry.Translator;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class RegistryAgent extends GenericRMIService implements RemoteRegistryAgent {
  private Properties mRegistryNames = new Properties();
  private Map mTreeObjectFactories = new HashMap();

  public RegistryAgent() throws RemoteException {}
  public void setRegistryNames(Properties p) { mRegistryNames = p; }
  public Properties getRegistryNames() { return mRegistryNames; }
  public void setTreeObjectFactories(atg.nucleus.ServiceMap p) { mTreeObjectFactories = p; }
  public Map getTreeObjectFactories() { return mTreeObjectFactories; }

  protected Registry registry(String pName) throws RegistryException {
    Object o = getNucleus() == null ? null : getNucleus().resolveName(pName);
    if (!(o instanceof Registry)) throw new RegistryException("no registry " + pName);
    return (Registry) o;
  }

  public Object getItem(String pRegistry, String pPath, Object pContext, Translator pTranslator) throws RegistryException {
    return registry(pRegistry).getItem(pPath, pContext, pTranslator);
  }
  public void putItem(String pRegistry, String pPath, Object pItem, Object pContext, Translator pTranslator) throws RegistryException {
    registry(pRegistry).putItem(pPath, pItem);
  }

  public Object getItem(String pRegistry, String pPath) throws RegistryException { return registry(pRegistry).getItem(pPath); }
  public boolean putItem(String pRegistry, String pPath, Object pItem) throws RegistryException { return registry(pRegistry).putItem(pPath, pItem); }
  /** Stores the item with the context its translator needs (a registry with putItem(path, item, context)). */
  public boolean putItem(String pRegistry, String pPath, Object pItem, Object pContext) throws RegistryException {
    Registry r = registry(pRegistry);
    try { return ((Boolean) r.getClass().getMethod("putItem", String.class, Object.class, Object.class).invoke(r, pPath, pItem, pContext)).booleanValue(); }
    catch (NoSuchMethodException e) { return r.putItem(pPath, pItem); }
    catch (java.lang.reflect.InvocationTargetException e) {
      if (e.getCause() instanceof RegistryException) throw (RegistryException) e.getCause();
      throw new RegistryException(e.getCause());
    }
    catch (IllegalAccessException e) { throw new RegistryException(e); }
  }
  /** Copies the stored item as it is (no translation); a folder, with its folders and items. */
  public boolean copyItem(String pRegistry, String pSrcPath, String pDestPath) throws RegistryException {
    Registry r = registry(pRegistry);
    Object stored = r.getItem(pSrcPath, null, null);
    if (stored == null && r.getDescriptor(pSrcPath) instanceof DirectoryDescriptor) {
      boolean copied = true;
      for (Descriptor d : r.getDirectoriesAndDescriptors(pSrcPath))
        copied &= copyItem(pRegistry, d.getID(), (pDestPath.endsWith("/") ? pDestPath : pDestPath + "/") + new RegistryTreeObject(d).getName());
      return copied;
    }
    return stored != null && r.putItem(pDestPath, stored);
  }
  public boolean removeItem(String pRegistry, String pPath) throws RegistryException { return registry(pRegistry).removeItem(pPath); }
  public Descriptor getDescriptor(String pRegistry, String pPath) throws RegistryException { return registry(pRegistry).getDescriptor(pPath); }
  public Descriptor[] getDescriptors(String pRegistry, String pFolder) throws RegistryException { return registry(pRegistry).getDescriptors(pFolder); }
  public String getRegistryName(String pKey) { return mRegistryNames.getProperty(pKey); }

  public RegistryTreeObject[] listItems(String pRegistry, String pFolder) throws RegistryException {
    Descriptor[] d = registry(pRegistry).getDirectoriesAndDescriptors(pFolder);
    RegistryTreeObject[] out = new RegistryTreeObject[d == null ? 0 : d.length];
    for (int i = 0; i < out.length; i++) out[i] = treeObject(pRegistry, d[i]);
    return out;
  }
  public RegistryTreeObject getTreeObject(String pRegistry, String pPath) throws RegistryException {
    Descriptor d = registry(pRegistry).getDescriptor(pPath);
    return d == null ? null : treeObject(pRegistry, d);
  }
  private RegistryTreeObject treeObject(String pRegistry, Descriptor pDescriptor) {
    RegistryTreeObjectFactory f = (RegistryTreeObjectFactory) mTreeObjectFactories.get(pRegistry);
    return f == null ? new RegistryTreeObject(pDescriptor) : f.createObject(pDescriptor);
  }
}
