// Stand-in for the host's atg.nucleus.naming.ComponentName: an interned component path.
package atg.nucleus.naming;

import java.util.concurrent.ConcurrentHashMap;

public class ComponentName {
  static final ConcurrentHashMap<String, ComponentName> sNames = new ConcurrentHashMap<>();

  final String mName;

  ComponentName(String pName) { mName = pName; }

  public static ComponentName getComponentName(String pName) {
    return sNames.computeIfAbsent(pName, ComponentName::new);
  }

  public String getName() { return mName; }

  public String toString() { return mName; }
}
