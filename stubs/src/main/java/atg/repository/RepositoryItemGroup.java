// Stand-in for the host's group of repository items (e.g. /atg/registry/RepositoryGroups/UserProfiles/<name>):
// the items of itemDescriptorName in repository whose property propertyName equals propertyValue (all items
// of the type if propertyName is unset), read afresh on each call.
package atg.repository;

import atg.nucleus.GenericService;

public class RepositoryItemGroup extends GenericService {
  Repository mRepository;
  String mItemDescriptorName, mPropertyName;
  Object mPropertyValue;

  public Repository getRepository() { return mRepository; }
  public void setRepository(Repository p) { mRepository = p; }
  public String getItemDescriptorName() { return mItemDescriptorName; }
  public void setItemDescriptorName(String p) { mItemDescriptorName = p; }
  public String getPropertyName() { return mPropertyName; }
  public void setPropertyName(String p) { mPropertyName = p; }
  public Object getPropertyValue() { return mPropertyValue; }
  public void setPropertyValue(Object p) { mPropertyValue = p; }

  /** The members, or null if there are none. */
  public RepositoryItem[] getGroupMembers() {
    try {
      RepositoryView view = mRepository.getView(mItemDescriptorName);
      QueryBuilder qb = view.getQueryBuilder();
      Query q = mPropertyName == null ? qb.createUnconstrainedQuery()
        : qb.createComparisonQuery(qb.createPropertyQueryExpression(mPropertyName),
                                   qb.createConstantQueryExpression(mPropertyValue), QueryBuilder.EQUALS);
      return view.executeQuery(q);
    }
    catch (RepositoryException e) {
      logError(e);
      return null;
    }
  }
}
