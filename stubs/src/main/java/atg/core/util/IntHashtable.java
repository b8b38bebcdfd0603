// Stand-in for the host's int-keyed hash table.
package atg.core.util;

import java.util.Hashtable;

public class IntHashtable extends Hashtable<Integer, Object> {
  public Object get(int pKey) { return super.get(pKey); }
  public Object put(int pKey, Object pValue) { return super.put(pKey, pValue); }
  public Object remove(int pKey) { return super.remove(pKey); }
  public boolean containsKey(int pKey) { return super.containsKey(pKey); }
}
