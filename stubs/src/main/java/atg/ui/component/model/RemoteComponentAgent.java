// Stand-in for the wire protocol between the client host's ComponentClient and the server's ComponentAgent.
package atg.ui.component.model;

import atg.nucleus.ComponentState;
import atg.nucleus.ConfigurationState;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RemoteComponentAgent extends Remote {
  boolean setComponentActive(String pPath, boolean pActive) throws RemoteException;
  ComponentState getConfigurationState(String pPath) throws RemoteException;
  ComponentState getLiveState(String pPath) throws RemoteException;
  void setLiveState(String pPath, ConfigurationState pState) throws RemoteException;
  void setConfigurationState(String pPath, ConfigurationState pState) throws java.io.IOException;
  Object invokeComponentMethod(String pPath, String pMethod, Class[] pTypes, Object[] pArgs) throws Exception;
  String[] listComponents(String pFolder) throws RemoteException;
  String[] listComponents(String pFolder, String pClassName) throws RemoteException;
  atg.beans.DynamicBeanInfo getItemDescriptorInfo(String pRepository, String pItemType) throws Exception;
  atg.beans.DynamicBeanInfo getComponentBeanInfo(String pPath) throws Exception;
}
