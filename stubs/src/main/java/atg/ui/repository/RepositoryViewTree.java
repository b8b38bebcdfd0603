// Stand-in for the client framework's RepositoryViewTree: the item types (views) of one repository.
package atg.ui.repository;

import atg.ui.common.model.ProjectModel;
import atg.ui.repository.model.RepositoryClient;
import atg.ui.repository.model.RepositoryViewNode;
import java.util.Enumeration;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class RepositoryViewTree extends JTree {
  private final ProjectModel mModel;
  public RepositoryViewTree(ProjectModel pModel) {
    super(new DefaultTreeModel(new DefaultMutableTreeNode("")));
    mModel = pModel;
    setRootVisible(false);
  }
  /** Shows the item types of the repository. */
  public void setRepositoryName(String pName) {
    DefaultMutableTreeNode root = new DefaultMutableTreeNode(pName);
    RepositoryClient c = (RepositoryClient) mModel.getTool("repositoryClient");
    String[] types = c == null ? new String[0] : c.getRepositoryItemDescriptorNames(pName);
    for (int i = 0; i < types.length; i++) root.add(new DefaultMutableTreeNode(new RepositoryViewNode(types[i])));
    setModel(new DefaultTreeModel(root));
  }
  public void setSelectedView(String pName) {
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
    for (Enumeration e = root.children(); e.hasMoreElements();) {
      DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
      if (((RepositoryViewNode) n.getUserObject()).getName().equals(pName)) { setSelectionPath(new TreePath(n.getPath())); return; }
    }
  }
  public RepositoryViewNode getSelectedView() {
    TreePath p = getSelectionPath();
    return p == null ? null : (RepositoryViewNode) ((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject();
  }
}
