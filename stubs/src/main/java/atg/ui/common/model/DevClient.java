// Stand-in for the client host's DevClient: the connection to the server (its RMI registry on localhost)
// and the signed-in user.
package atg.ui.common.model;

import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

public class DevClient {
  private final Registry mRegistry;
  private final String mUserName;
  public DevClient(String pHost, int pPort, String pUserName) throws java.rmi.RemoteException {
    mRegistry = LocateRegistry.getRegistry(pHost, pPort);
    mUserName = pUserName;
  }
  public String getUserName() { return mUserName; }
  /** The server component exported under its absolute name. */
  public Remote lookup(String pPath) throws Exception { return mRegistry.lookup(pPath); }
  public Class loadClass(String pName) throws ClassNotFoundException { return Class.forName(pName); }
}
