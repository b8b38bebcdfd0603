// Stand-in for the admin client host's RepositoryViewTree (members the screens call).
package atg.ui.repository;

public class RepositoryViewTree extends javax.swing.JTree {
  public RepositoryViewTree(Object p0) {}
  public RepositoryViewTree(atg.ui.common.model.ProjectModel p0) {}
  public void setRepositoryName(Object p0) {}
  public void setSelectedView(java.lang.String p0) {}
  public RepositoryViewTree() {}
}
