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
  /** Shows the registry's folders and items. */
  public void initialize(atg.ui.common.model.ProjectModel pModel, String pRegistryName) {
    DefaultMutableTreeNode root = new DefaultMutableTreeNode("/");
    if (pModel != null) add(pModel, pRegistryName, root, "/");
    setModel(new DefaultTreeModel(root, true));   // a folder is no leaf, even when empty
  }
  /** Whether an entry shows in the tree (the explorer's tree shows folders only). */
  protected boolean shows(RegistryTreeObject pItem) { return true; }
  private void add(atg.ui.common.model.ProjectModel pModel, String pRegistry, DefaultMutableTreeNode pNode, String pFolder) {
    try {
      RegistryTreeObject[] items = pModel.getRegistryClient().listItems(pRegistry, pFolder);
      for (int i = 0; i < items.length; i++) {
        if (!shows(items[i])) continue;
        DefaultMutableTreeNode n = new DefaultMutableTreeNode(items[i], items[i].isDirectory());
        pNode.add(n);
        if (items[i].isDirectory()) add(pModel, pRegistry, n, items[i].getPathname());
      }
    }
    catch (Exception e) { e.printStackTrace(); }
  }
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
