// Stand-in for the admin client host's RepositoryViewNode (members the screens call).
package atg.ui.repository.model;

public class RepositoryViewNode {
  public java.lang.String getDisplayName() { return null; }
  public java.lang.String getName() { return null; }
  public atg.ui.repository.model.RepositoryViewNode[] getViews() { return null; }
}
