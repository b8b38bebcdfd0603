// Stand-in for the client framework's ItemList: a menu (or tool bar) made of named groups.
package atg.ui.common.menu;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ItemList {
  private final Map mGroups = new LinkedHashMap();
  public Map getGroups() { return mGroups; }
  public BuilderGroup getGroup(String pName) { return (BuilderGroup) mGroups.get(pName); }
  public void addActionItem(ActionItem pItem, String pGroup) { group(pGroup).put(pItem.getKey(), pItem); }
  public void addItemList(String pKey, ItemList pList, String pGroup) { group(pGroup).put(pKey, pList); }
  private BuilderGroup group(String pName) {
    BuilderGroup g = getGroup(pName);
    if (g == null) mGroups.put(pName, g = new BuilderGroup());
    return g;
  }
  /** The entry filed under pKey in any group. */
  public Object getItem(String pKey) {
    for (Iterator i = mGroups.values().iterator(); i.hasNext();) {
      Object o = ((BuilderGroup) i.next()).get(pKey);
      if (o != null) return o;
    }
    return null;
  }
}
