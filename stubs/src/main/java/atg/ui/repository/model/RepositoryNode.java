// Stand-in for the client host's RepositoryNode: a server repository by component path.
package atg.ui.repository.model;

public class RepositoryNode implements java.io.Serializable {
  private final String mPath;
  public RepositoryNode(String pPath) { mPath = pPath; }
  public String getName() { return mPath.substring(mPath.lastIndexOf('/') + 1); }
  public String getRepositoryName() { return mPath; }
  public String getWrappedRepositoryName() { return mPath; }
  /** The repositories here all stand in for SQL ones. */
  public boolean isGSARepository() { return true; }
  public String getDefaultView() { return null; }
  public RepositoryViewNode[] getViews() { return new RepositoryViewNode[0]; }
  public String toString() { return getName(); }
}
