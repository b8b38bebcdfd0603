// Stand-in for the host's faux repository item: a detached copy of an item's property values, following item
// values down to a depth (items of the excluded types are kept as they are).
package atg.adapter.faux;

import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FauxRepositoryItem implements RepositoryItem, java.io.Serializable {
  final String mId;
  final transient RepositoryItemDescriptor mDescriptor;
  final transient Repository mRepository;
  final Map<String, Object> mValues = new HashMap<>();

  public FauxRepositoryItem(RepositoryItem pItem, int pDepth, Set pExcludedTypes) throws RepositoryException {
    mId = pItem.getRepositoryId();
    mDescriptor = pItem.getItemDescriptor();
    mRepository = pItem.getRepository();
    for (String name : mDescriptor.getPropertyNames()) {
      Object v = pItem.getPropertyValue(name);
      if (v instanceof RepositoryItem && pDepth > 1
          && (pExcludedTypes == null || !pExcludedTypes.contains(((RepositoryItem) v).getItemDescriptor().getItemDescriptorName())))
        v = new FauxRepositoryItem((RepositoryItem) v, pDepth - 1, pExcludedTypes);
      mValues.put(name, v);
    }
  }
  public String getRepositoryId() { return mId; }
  public Object getPropertyValue(String pName) { return mValues.get(pName); }
  public RepositoryItemDescriptor getItemDescriptor() { return mDescriptor; }
  public Repository getRepository() { return mRepository; }
  public boolean isTransient() { return true; }
  public String getItemDisplayName() { return mId; }
  public String toString() { return "faux:" + mId; }
}
