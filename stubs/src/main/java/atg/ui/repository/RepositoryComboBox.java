// Stand-in for the admin client host's RepositoryComboBox (members the screens call).
package atg.ui.repository;

public class RepositoryComboBox extends javax.swing.JComboBox {
  public RepositoryComboBox(atg.ui.repository.model.RepositoryNode[] p0) {}
  public atg.ui.repository.model.RepositoryNode getSelectedRepository() { return null; }
  public RepositoryComboBox() {}
}
