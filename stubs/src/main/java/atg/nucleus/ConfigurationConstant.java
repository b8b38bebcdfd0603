// Stand-in for the host's atg.nucleus.ConfigurationConstant: a property set to a constant value.
package atg.nucleus;

public class ConfigurationConstant extends ConfigurationProperty {
  final Object mValue;

  public ConfigurationConstant(Object pValue) { mValue = pValue; }

  public Object getConstantValue() { return mValue; }

  public Object getValue(atg.naming.NameResolver pResolver) { return mValue; }

  public String toString() { return String.valueOf(mValue); }
}
