// Stand-in for the client host's RegistryClient: the server's registries as the screens see them, through
// the server's RegistryAgent over RMI. A failed call shows on stderr and answers null/false.
package atg.ui.common.model;

import atg.service.registry.Descriptor;
import atg.service.registry.RegistryException;
import atg.service.registry.RegistryTreeObject;

public class RegistryClient {
  private final RemoteRegistryAgent mAgent;
  public RegistryClient(RemoteRegistryAgent pAgent) { mAgent = pAgent; }

  private static RuntimeException fail(Exception e) {
    return e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e.getMessage(), e);
  }
  public Object getItem(String pRegistry, String pPath) throws RegistryException {
    try { return mAgent.getItem(pRegistry, pPath); }
    catch (java.rmi.RemoteException e) { throw fail(e); }
  }
  public boolean putItem(String pRegistry, String pPath, Object pItem) throws RegistryException {
    try { return mAgent.putItem(pRegistry, pPath, pItem); }
    catch (java.rmi.RemoteException e) { throw fail(e); }
  }
  public boolean putItem(String pRegistry, String pPath, Object pItem, Object pContext) throws RegistryException {
    try { return mAgent.putItem(pRegistry, pPath, pItem, pContext); }
    catch (java.rmi.RemoteException e) { throw fail(e); }
  }
  /** Makes a folder (registries over folders make it on first put; nothing to do ahead). */
  public boolean addDirectory(String pRegistry, String pPath) { return true; }
  /** pFolder + "/" + pStem, with a number added until no item has that path. */
  public String getUniquePathname(String pRegistry, String pFolder, String pStem) throws RegistryException {
    String base = (pFolder.endsWith("/") ? pFolder : pFolder + "/") + pStem, p = base;
    for (int i = 2; getTreeObject(pRegistry, p) != null; i++) p = base + " " + i;
    return p;
  }
  public boolean copyItem(String pRegistry, String pSrcPath, String pDestPath) throws RegistryException {
    try { return mAgent.copyItem(pRegistry, pSrcPath, pDestPath); }
    catch (java.rmi.RemoteException e) { throw fail(e); }
  }
  public boolean removeItem(String pRegistry, String pPath) throws RegistryException {
    try { return mAgent.removeItem(pRegistry, pPath); }
    catch (java.rmi.RemoteException e) { throw fail(e); }
  }
  public RegistryTreeObject[] listItems(String pRegistry, String pFolder) throws RegistryException {
    try { return mAgent.listItems(pRegistry, pFolder); }
    catch (java.rmi.RemoteException e) { throw fail(e); }
  }
  public RegistryTreeObject getTreeObject(String pRegistry, String pPath) throws RegistryException {
    try { return mAgent.getTreeObject(pRegistry, pPath); }
    catch (java.rmi.RemoteException e) { throw fail(e); }
  }
  public Descriptor getDescriptor(String pRegistry, String pPath) throws RegistryException {
    try { return mAgent.getDescriptor(pRegistry, pPath); }
    catch (java.rmi.RemoteException e) { throw fail(e); }
  }
  public Descriptor[] getDescriptors(String pRegistry, String pFolder) throws RegistryException {
    try { return mAgent.getDescriptors(pRegistry, pFolder); }
    catch (java.rmi.RemoteException e) { throw fail(e); }
  }
  public String getRegistryName(String pKey) {
    try { return mAgent.getRegistryName(pKey); }
    catch (java.rmi.RemoteException e) { throw fail(e); }
  }
  /** The registries here have no access control. */
  public boolean isRegistrySecured(String pRegistry) { return false; }
  /** Nothing is cached on the client: flushing has nothing to drop. */
  public void flush(String pRegistry) {}
  public void flushItem(String pRegistry, String pPath) {}
  /** Items are not versioned here: there is nothing to check out. */
  public void checkOutItem(String pRegistry, RegistryTreeObject pItem) {}
}
