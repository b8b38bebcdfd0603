// Stand-in for the host's plain registry descriptor: an ID and a map of string values.
package atg.service.registry;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SimpleDOMDescriptor implements MutableDescriptor, java.io.Serializable {
  final String mID;
  final Map mValues;
  public SimpleDOMDescriptor(String pID, Map pValues) { mID = pID; mValues = pValues != null ? pValues : new HashMap(); }
  public String getID() { return mID; }
  public String getValue(String pKey) { Object v = mValues.get(pKey); return v == null ? null : v.toString(); }
  public void setValue(String pKey, String pValue) { mValues.put(pKey, pValue); }
  public Iterator getKeys() { return mValues.keySet().iterator(); }
  public String toString() { return mID; }
}
