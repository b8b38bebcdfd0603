// Stand-in for the admin client host's RepositoryNode (members the screens call).
package atg.ui.repository.model;

public class RepositoryNode {
  public java.lang.String getDefaultView() { return null; }
  public java.lang.String getName() { return null; }
  public java.lang.String getRepositoryName() { return null; }
  public atg.ui.repository.model.RepositoryViewNode[] getViews() { return null; }
  public java.lang.String getWrappedRepositoryName() { return null; }
  public boolean isGSARepository() { return false; }
}
