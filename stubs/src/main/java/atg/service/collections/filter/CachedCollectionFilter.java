// Stands in for the host's cached collection filter: a component that narrows a collection for a
// profile. Subclasses decide with generateFilteredCollection; results are cached by key when a key is
// given and caching is on.
package atg.service.collections.filter;

import atg.nucleus.GenericService;
import atg.repository.RepositoryItem;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class CachedCollectionFilter extends GenericService
{
  boolean mCacheEnabled = false;
  public boolean isCacheEnabled() { return mCacheEnabled; }
  public void setCacheEnabled(boolean pCacheEnabled) { mCacheEnabled = pCacheEnabled; }

  Map<String, Collection> mCache = new HashMap<String, Collection>();

  public Collection filterCollection(Collection pUnfilteredCollection, String pCollectionIdentifierKey,
                                     RepositoryItem pProfile, boolean pForceGenerateKey,
                                     boolean pBypassCache)
    throws FilterException
  {
    boolean cached = isCacheEnabled() && !pBypassCache && pCollectionIdentifierKey != null;
    if (cached) {
      synchronized (mCache) {
        Collection c = mCache.get(pCollectionIdentifierKey);
        if (c != null) return c;
      }
    }
    Collection result = generateFilteredCollection(pUnfilteredCollection, pCollectionIdentifierKey, pProfile);
    if (cached && result != null) {
      synchronized (mCache) { mCache.put(pCollectionIdentifierKey, result); }
    }
    return result;
  }

  protected abstract Collection generateFilteredCollection(Collection pUnfilteredCollection,
                                                           String pCollectionIdentifierKey,
                                                           RepositoryItem pProfile)
    throws FilterException;
}
