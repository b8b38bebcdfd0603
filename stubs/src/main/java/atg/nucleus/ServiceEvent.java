// Stand-in for the host's atg.nucleus.ServiceEvent: tells a component it is started, by whom, in which container.
package atg.nucleus;

import java.util.EventObject;

public class ServiceEvent extends EventObject {
  final Object mService;
  final transient Nucleus mNucleus;
  final Object mServiceConfiguration;

  public ServiceEvent(Object pSource, Object pService, Nucleus pNucleus, Object pServiceConfiguration) {
    super(pSource);
    mService = pService;
    mNucleus = pNucleus;
    mServiceConfiguration = pServiceConfiguration;
  }

  public Object getService() { return mService; }
  public Nucleus getNucleus() { return mNucleus; }
  public Object getServiceConfiguration() { return mServiceConfiguration; }
}
