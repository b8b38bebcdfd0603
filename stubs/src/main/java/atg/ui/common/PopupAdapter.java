// Stand-in for the client framework's PopupAdapter: on a popup click over a tree or list, shows the actions
// getActions gives for the item under the mouse; a double click runs getDefaultAction.
package atg.ui.common;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.Action;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class PopupAdapter extends MouseAdapter {
  protected Action[] getActions(Object pItem) { return new Action[0]; }
  protected Action getDefaultAction(Object pItem) { return null; }

  private Object itemAt(MouseEvent e) {
    if (e.getSource() instanceof JTree) {
      JTree t = (JTree) e.getSource();
      TreePath p = t.getPathForLocation(e.getX(), e.getY());
      if (p == null) return null;
      t.setSelectionPath(p);
      Object n = p.getLastPathComponent();
      return n instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) n).getUserObject() : n;
    }
    if (e.getSource() instanceof JList) {
      JList l = (JList) e.getSource();
      int i = l.locationToIndex(e.getPoint());
      return i < 0 ? null : l.getModel().getElementAt(i);
    }
    return null;
  }
  public void mousePressed(MouseEvent e) { popup(e); }
  public void mouseReleased(MouseEvent e) { popup(e); }
  public void mouseClicked(MouseEvent e) {
    if (e.getClickCount() != 2) return;
    Action a = getDefaultAction(itemAt(e));
    if (a != null && a.isEnabled()) a.actionPerformed(new java.awt.event.ActionEvent(e.getSource(), 0, "default"));
  }
  private void popup(MouseEvent e) {
    if (!e.isPopupTrigger()) return;
    Action[] actions = getActions(itemAt(e));
    if (actions == null || actions.length == 0) return;
    JPopupMenu m = new JPopupMenu();
    for (int i = 0; i < actions.length; i++) { if (actions[i] == null) m.addSeparator(); else m.add(actions[i]); }
    m.show(e.getComponent(), e.getX(), e.getY());
  }
}
