// Stand-in for the host's atg.nucleus.ConfigurationRefArray: an array property set to other components.
package atg.nucleus;

public class ConfigurationRefArray extends ConfigurationProperty {
  final String[] mRefNames;

  public ConfigurationRefArray(String[] pRefNames) { mRefNames = pRefNames; }

  public String[] getRefNames() { return mRefNames; }

  public Object getValue(atg.naming.NameResolver pResolver) throws ConfigurationException {
    Object[] a = new Object[mRefNames.length];
    for (int i = 0; i < a.length; i++) a[i] = pResolver == null ? null : pResolver.resolveName(mRefNames[i]);
    return a;
  }
}
