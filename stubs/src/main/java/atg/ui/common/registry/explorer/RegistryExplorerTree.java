// Stand-in for the client framework's RegistryExplorerTree: the folder tree of a registry.
package atg.ui.common.registry.explorer;

import atg.service.registry.RegistryTreeObject;
import atg.ui.common.model.ProjectModel;
import atg.ui.common.registry.RegistryTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class RegistryExplorerTree extends RegistryTree {
  public void initialize(ProjectModel pModel, String pRegistryName) {
    DefaultMutableTreeNode root = new DefaultMutableTreeNode("/");
    if (pModel != null) addFolders(pModel, pRegistryName, root, "/");
    setModel(new DefaultTreeModel(root));
  }
  private void addFolders(ProjectModel pModel, String pRegistry, DefaultMutableTreeNode pNode, String pFolder) {
    try {
      RegistryTreeObject[] items = pModel.getRegistryClient().listItems(pRegistry, pFolder);
      for (int i = 0; i < items.length; i++)
        if (items[i].isDirectory()) {
          DefaultMutableTreeNode n = new DefaultMutableTreeNode(items[i]);
          pNode.add(n);
          addFolders(pModel, pRegistry, n, items[i].getPathname());
        }
    }
    catch (Exception e) { e.printStackTrace(); }
  }
}
