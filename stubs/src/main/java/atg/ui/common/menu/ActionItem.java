// Stand-in for the client framework's ActionItem: a menu entry for an action, with the privilege it needs
// and a sort priority.
package atg.ui.common.menu;

import javax.swing.Action;

public class ActionItem {
  private final Action mAction;
  private String mPrivilege;
  private int mPriority;
  public ActionItem(Action pAction) { mAction = pAction; }
  public Action getAction() { return mAction; }
  public String getPrivilege() { return mPrivilege; }
  public void setPrivilege(String pPrivilege) { mPrivilege = pPrivilege; }
  public int getPriority() { return mPriority; }
  public void setPriority(int pPriority) { mPriority = pPriority; }
  /** The key an item is filed under: the action's "Method" (templates) else its name. */
  public String getKey() {
    Object k = mAction.getValue("Key");
    return String.valueOf(k != null ? k : mAction.getValue(Action.NAME));
  }
}
