// Stand-in for the host's registry of repositories by name (e.g. /atg/registry/ContentRepositories): the
// repositories listed in initialRepositories, found by their repository name.
package atg.repository.nucleus;

import atg.nucleus.GenericService;
import atg.repository.Repository;

public class RepositoryRegistryService extends GenericService {
  Repository[] mInitialRepositories = new Repository[0];

  public Repository[] getInitialRepositories() { return mInitialRepositories; }
  public void setInitialRepositories(Repository[] p) { mInitialRepositories = p == null ? new Repository[0] : p; }

  /** The repository of that name, or null. */
  public Repository getElement(String pName) {
    for (Repository r : mInitialRepositories) if (r != null && pName != null && pName.equals(r.getRepositoryName())) return r;
    return null;
  }
}
