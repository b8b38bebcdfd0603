// Stand-in for the client host's RepositoryClient: the server's repositories (component paths given to the
// launcher) as the screens see them; item descriptors are copies made by the server's component agent.
package atg.ui.repository.model;

import atg.beans.DynamicBeanInfo;
import atg.ui.component.model.ComponentClient;

public class RepositoryClient {
  private final ComponentClient mComponents;
  private final RepositoryNode[] mRepositories;
  private final String mProfileRepository, mDefaultProfileType;

  public RepositoryClient(ComponentClient pComponents, String[] pRepositoryPaths, String pProfileRepository, String pDefaultProfileType) {
    mComponents = pComponents;
    mRepositories = new RepositoryNode[pRepositoryPaths.length];
    for (int i = 0; i < mRepositories.length; i++) mRepositories[i] = new RepositoryNode(pRepositoryPaths[i]);
    mProfileRepository = pProfileRepository;
    mDefaultProfileType = pDefaultProfileType;
  }
  public RepositoryNode[] listRepositories() { return mRepositories.clone(); }
  public RepositoryNode getRepository(String pName) {
    for (int i = 0; i < mRepositories.length; i++)
      if (mRepositories[i].getName().equals(pName) || mRepositories[i].getRepositoryName().equals(pName)) return mRepositories[i];
    return null;
  }
  public RepositoryNode getProfileRepository() { return mProfileRepository == null ? null : getRepository(mProfileRepository); }
  public String getDefaultProfileType() { return mDefaultProfileType; }
  public String getRepositoryAbsolutePath(String pName) { RepositoryNode n = getRepository(pName); return n == null ? null : n.getRepositoryName(); }
  public DynamicBeanInfo getRepositoryItemDescriptor(String pRepository, String pItemType) throws java.beans.IntrospectionException {
    RepositoryNode n = getRepository(pRepository);
    if (n == null || pItemType == null) return null;
    try { return mComponents.getItemDescriptorInfo(n.getRepositoryName(), pItemType); }
    catch (Exception e) { throw (java.beans.IntrospectionException) new java.beans.IntrospectionException(e.getMessage()).initCause(e); }
  }
  public DynamicBeanInfo getProfileItemDescriptor(String pItemType) throws java.beans.IntrospectionException {
    return mProfileRepository == null ? null : getRepositoryItemDescriptor(mProfileRepository, pItemType == null ? mDefaultProfileType : pItemType);
  }
  public String[] getRepositoryItemDescriptorNames(String pRepository) {
    RepositoryNode n = getRepository(pRepository);
    if (n == null) return new String[0];
    try {
      Object o = mComponents.invokeComponentMethod(n.getRepositoryName(), "getItemDescriptorNames", null, null, false);
      return o instanceof String[] ? (String[]) o : new String[0];
    }
    catch (Exception e) { return new String[0]; }
  }
}
