// Stand-in for the client framework's MenuFactory: the navigation menu and the task action for a task key.
package atg.ui.common;

import atg.ui.common.menu.ItemList;
import java.util.HashMap;
import java.util.Map;

public class MenuFactory {
  private final ItemList mRoot = new ItemList();
  private final Map mActions = new HashMap();
  public ItemList getRootItemList() { return mRoot; }
  public void putActionForKey(Object pKey, DevAction pAction) { mActions.put(pKey, pAction); }
  public DevAction getActionForKey(Object pKey) throws MenuKeyNotFoundException {
    DevAction a = (DevAction) mActions.get(pKey);
    if (a == null) throw new MenuKeyNotFoundException(String.valueOf(pKey));
    return a;
  }
}
