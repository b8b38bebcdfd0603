// Stand-in for the host's atg.nucleus.ConfigurationRefProperty: a property set to another component
// (or to a property path of it).
package atg.nucleus;

public class ConfigurationRefProperty extends ConfigurationProperty {
  final String mRefName;
  final String[] mPropertyNames;

  public ConfigurationRefProperty(String pRefName, String[] pPropertyNames) {
    mRefName = pRefName;
    mPropertyNames = pPropertyNames;
  }

  public String getRefName() { return mRefName; }

  public String[] getPropertyNames() { return mPropertyNames; }

  public Object getValue(atg.naming.NameResolver pResolver) throws ConfigurationException {
    Object o = pResolver == null ? null : pResolver.resolveName(mRefName);
    try {
      for (int i = 0; mPropertyNames != null && o != null && i < mPropertyNames.length; i++)
        o = Nucleus.readProperty(o, mPropertyNames[i]);
    }
    catch (Exception e) {
      throw new ConfigurationException("cannot read " + mRefName + " " + java.util.Arrays.toString(mPropertyNames), e);
    }
    return o;
  }
}
