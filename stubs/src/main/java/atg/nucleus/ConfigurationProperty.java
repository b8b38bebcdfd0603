// Stand-in for the host's atg.nucleus.ConfigurationProperty: one configured property value.
package atg.nucleus;

import java.io.Serializable;

public abstract class ConfigurationProperty implements Serializable {
  /** The value this property gives, other components looked up through pResolver. */
  public abstract Object getValue(atg.naming.NameResolver pResolver) throws ConfigurationException;
}
