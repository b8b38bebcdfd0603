// Stand-in for the client framework's RegistryTree: a tree of registry items (tree nodes holding
// RegistryTreeObjects).
package atg.ui.common.registry;

import atg.service.registry.RegistryTreeObject;
import atg.ui.common.PopupAdapter;
import java.util.Enumeration;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class RegistryTree extends JTree {
  public RegistryTree() { super(new DefaultTreeModel(new DefaultMutableTreeNode("/"))); }
  public RegistryTreeObject getSelectedRegistryTreeObject() {
    TreePath p = getSelectionPath();
    Object o = p == null ? null : ((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject();
    return o instanceof RegistryTreeObject ? (RegistryTreeObject) o : null;
  }
  public void addPopupAdapter(PopupAdapter pAdapter) { addMouseListener(pAdapter); }
  /** Selects the node of the item at pPath. */
  public void selectItem(String pPath) {
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
    for (Enumeration e = root.preorderEnumeration(); e.hasMoreElements();) {
      DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
      if (n.getUserObject() instanceof RegistryTreeObject && ((RegistryTreeObject) n.getUserObject()).getPathname().equals(pPath)) {
        setSelectionPath(new TreePath(n.getPath()));
        return;
      }
    }
  }
  /** The item changed: repaint its node. */
  public void itemUpdated(RegistryTreeObject pItem) { repaint(); }
}
