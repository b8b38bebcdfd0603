// Stand-in for the host's atg.nucleus.Configuration: what the container knows of how a component was configured.
package atg.nucleus;

public class Configuration {
  final String mServiceName;

  public Configuration(String pServiceName) { mServiceName = pServiceName; }

  /** The component's configured name (its config path, also for session- or request-scoped instances). */
  public String getServiceName() { return mServiceName; }
}
