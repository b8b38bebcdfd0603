// Stand-in for the client host's RepositoryViewNode: an item type (view) of a repository.
package atg.ui.repository.model;

public class RepositoryViewNode implements java.io.Serializable {
  private final String mName;
  public RepositoryViewNode(String pName) { mName = pName; }
  public String getName() { return mName; }
  public String getDisplayName() { return mName; }
  public RepositoryViewNode[] getViews() { return new RepositoryViewNode[0]; }
  public String toString() { return mName; }
}
