// Stand-in for the host's finder of the repository item a bean refers to: the first of itemPropertyNames whose
// value (read with DynamicBeans) is a repository item, else the item of type itemType whose id is the value of the
// first of itemIdPropertyNames that the bean has and that is set; null if none.
package atg.beans;

import atg.nucleus.GenericService;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

public class BeanPropertyRepositoryItemFinder extends GenericService {
  Repository mRepository;
  String mItemType;
  String[] mItemIdPropertyNames, mItemPropertyNames;

  public Repository getRepository() { return mRepository; }
  public void setRepository(Repository p) { mRepository = p; }
  public String getItemType() { return mItemType; }
  public void setItemType(String p) { mItemType = p; }
  public String[] getItemIdPropertyNames() { return mItemIdPropertyNames; }
  public void setItemIdPropertyNames(String[] p) { mItemIdPropertyNames = p; }
  public String[] getItemPropertyNames() { return mItemPropertyNames; }
  public void setItemPropertyNames(String[] p) { mItemPropertyNames = p; }

  public Object getItem(Object pBean) throws BeanPropertyFinderException {
    if (pBean == null) return null;
    if (mItemPropertyNames != null)
      for (String name : mItemPropertyNames) {
        Object v = value(pBean, name);
        if (v instanceof RepositoryItem) return v;
      }
    if (mItemIdPropertyNames != null && mRepository != null)
      for (String name : mItemIdPropertyNames) {
        Object id = value(pBean, name);
        if (id == null) continue;
        try { return mRepository.getItem(id.toString(), mItemType); }
        catch (RepositoryException e) { throw new BeanPropertyFinderException(e); }
      }
    return null;
  }

  static Object value(Object pBean, String pName) {
    try { return DynamicBeans.getSubPropertyValue(pBean, pName); }
    catch (PropertyNotFoundException e) { return null; }
  }
}
