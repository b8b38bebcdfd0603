// Stand-in for the client framework's RepositoryComboBox: chooses one of the server's repositories.
package atg.ui.repository;

import atg.ui.repository.model.RepositoryNode;

public class RepositoryComboBox extends javax.swing.JComboBox {
  public RepositoryComboBox() {}
  public RepositoryComboBox(RepositoryNode[] pRepositories) { super(pRepositories); }
  public RepositoryNode getSelectedRepository() { return (RepositoryNode) getSelectedItem(); }
}
