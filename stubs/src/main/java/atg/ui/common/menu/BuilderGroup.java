// Stand-in for the client framework's BuilderGroup: a named group of menu entries (ActionItems or sub-menus
// as ItemLists) by key, in order.
package atg.ui.common.menu;

import java.util.LinkedHashMap;
import java.util.Map;

public class BuilderGroup {
  private final Map mItems = new LinkedHashMap();
  public Map getItems() { return mItems; }
  public Object get(String pKey) { return mItems.get(pKey); }
  public void put(String pKey, Object pItem) { mItems.put(pKey, pItem); }
}
