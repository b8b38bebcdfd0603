// Stand-in for the host's atg.nucleus.GenericRMIService: a component that, once started, is exported over
// RMI and bound by its absolute name (e.g. "/atg/x/Agent") in the container's localhost RMI registry.
package atg.nucleus;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class GenericRMIService extends GenericService implements Remote {
  public GenericRMIService() throws RemoteException { super(); }

  public void startService(ServiceEvent pEvent) throws ServiceException {
    boolean was = isRunning();
    super.startService(pEvent);
    if (was || pEvent.getService() != this) return;
    try {
      Remote stub = UnicastRemoteObject.exportObject(this, 0, null, Nucleus.LOCAL_SOCKETS);
      Nucleus n = getNucleus();
      if (n != null && n.getRmiRegistry() != null && getAbsoluteName() != null)
        n.getRmiRegistry().rebind(getAbsoluteName(), stub);
    }
    catch (Exception e) {
      throw new ServiceException("cannot export " + getAbsoluteName() + " over RMI", e);
    }
  }

  public void stopService() throws ServiceException {
    super.stopService();
    try {
      Nucleus n = getNucleus();
      if (n != null && n.getRmiRegistry() != null && getAbsoluteName() != null)
        n.getRmiRegistry().unbind(getAbsoluteName());
      UnicastRemoteObject.unexportObject(this, true);
    }
    catch (Exception e) {
      if (isLoggingDebug()) logDebug(e);
    }
  }
}
