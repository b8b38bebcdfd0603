// Stand-in for the client host's BasicClientImpl: base of clients of a server agent.
package atg.ui.common.model;

public class BasicClientImpl {
  /** A failed call to the server: the client cannot go on. */
  public void handleRemoteException(java.rmi.RemoteException pException) {
    throw new IllegalStateException("server call failed: " + pException.getMessage(), pException);
  }
}
