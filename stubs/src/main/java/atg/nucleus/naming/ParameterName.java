// Stand-in for the host's atg.nucleus.naming.ParameterName: an interned page parameter name.
package atg.nucleus.naming;

import java.util.concurrent.ConcurrentHashMap;

public class ParameterName {
  static final ConcurrentHashMap<String, ParameterName> sNames = new ConcurrentHashMap<>();

  final String mName;

  ParameterName(String pName) { mName = pName; }

  public static ParameterName getParameterName(String pName) {
    return sNames.computeIfAbsent(pName, ParameterName::new);
  }

  public String getName() { return mName; }

  public String toString() { return mName; }
}
