// Stand-in for the host's atg.nucleus.ServiceMap: a map of keys to components, configured as a property.
package atg.nucleus;

import java.util.HashMap;

public class ServiceMap extends HashMap<Object, Object> {
  public ServiceMap() {}
}
