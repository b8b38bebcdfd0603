// Stand-in for the admin client host's RepositoryClient (members the screens call).
package atg.ui.repository.model;

public class RepositoryClient {
  public java.lang.String getDefaultProfileType() { return null; }
  public atg.beans.DynamicBeanInfo getProfileItemDescriptor(java.lang.String p0) { return null; }
  public atg.ui.repository.model.RepositoryNode getProfileRepository() { return null; }
  public atg.ui.repository.model.RepositoryNode getRepository(java.lang.String p0) { return null; }
  public java.lang.String getRepositoryAbsolutePath(Object p0) { return null; }
  public atg.beans.DynamicBeanInfo getRepositoryItemDescriptor(java.lang.String p0, java.lang.String p1) { return null; }
  public java.lang.String[] getRepositoryItemDescriptorNames(Object p0) { return null; }
  public atg.ui.repository.model.RepositoryNode[] listRepositories() { return null; }
}
