// Stand-in for the host's atg.nucleus.SimpleConfigurationState: a component class, its scope, description
// and property values.
package atg.nucleus;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class SimpleConfigurationState implements ComponentState, Serializable {
  final Class mComponentClass;
  String mScope = "global", mDescription;
  final Map<String, ConfigurationProperty> mProperties = new LinkedHashMap<>();

  /** The class must be introspectable as a bean (its properties are what can be configured). */
  public SimpleConfigurationState(Class pComponentClass) throws java.beans.IntrospectionException {
    java.beans.Introspector.getBeanInfo(pComponentClass);
    mComponentClass = pComponentClass;
  }

  public Class getComponentClass() { return mComponentClass; }

  public String getScope() { return mScope; }

  public void setScope(String pScope) { mScope = pScope; }

  public String getDescription() { return mDescription; }

  public void setDescription(String pDescription) { mDescription = pDescription; }

  public ConfigurationProperty getProperty(String pName) { return mProperties.get(pName); }

  public void setProperty(String pName, ConfigurationProperty pValue) { mProperties.put(pName, pValue); }

  public Map<String, ConfigurationProperty> getProperties() { return mProperties; }
}
