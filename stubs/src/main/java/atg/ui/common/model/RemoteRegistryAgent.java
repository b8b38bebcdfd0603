// Stand-in for the wire protocol between the client host's RegistryClient and the server's RegistryAgent.
package atg.ui.common.model;

import atg.service.registry.Descriptor;
import atg.service.registry.RegistryException;
import atg.service.registry.RegistryTreeObject;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RemoteRegistryAgent extends Remote {
  Object getItem(String pRegistry, String pPath) throws RegistryException, RemoteException;
  boolean putItem(String pRegistry, String pPath, Object pItem) throws RegistryException, RemoteException;
  boolean putItem(String pRegistry, String pPath, Object pItem, Object pContext) throws RegistryException, RemoteException;
  boolean removeItem(String pRegistry, String pPath) throws RegistryException, RemoteException;
  boolean copyItem(String pRegistry, String pSrcPath, String pDestPath) throws RegistryException, RemoteException;
  RegistryTreeObject[] listItems(String pRegistry, String pFolder) throws RegistryException, RemoteException;
  RegistryTreeObject getTreeObject(String pRegistry, String pPath) throws RegistryException, RemoteException;
  Descriptor getDescriptor(String pRegistry, String pPath) throws RegistryException, RemoteException;
  Descriptor[] getDescriptors(String pRegistry, String pFolder) throws RegistryException, RemoteException;
  String getRegistryName(String pKey) throws RemoteException;
}
