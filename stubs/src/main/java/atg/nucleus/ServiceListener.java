// Stand-in for the host's atg.nucleus.ServiceListener: a component told when it is started and stopped.
package atg.nucleus;

public interface ServiceListener {
  void startService(ServiceEvent pEvent) throws ServiceException;
  void stopService() throws ServiceException;
}
