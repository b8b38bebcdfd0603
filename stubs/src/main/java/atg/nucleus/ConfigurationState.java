// Stand-in for the host's atg.nucleus.ConfigurationState: a component's class, scope, description and
// configured properties by name.
package atg.nucleus;

public interface ConfigurationState {
  Class getComponentClass();
  String getScope();
  void setScope(String pScope);
  void setDescription(String pDescription);
  ConfigurationProperty getProperty(String pName);
  void setProperty(String pName, ConfigurationProperty pValue);
}
