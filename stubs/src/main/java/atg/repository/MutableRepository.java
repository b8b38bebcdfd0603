// Stand-in for the host's writable repository: items are created, added, fetched for update, updated and removed.
package atg.repository;

public interface MutableRepository extends Repository {
  MutableRepositoryItem createItem(String pDescriptorName) throws RepositoryException;
  MutableRepositoryItem createItem(String pId, String pDescriptorName) throws RepositoryException;
  RepositoryItem addItem(MutableRepositoryItem pItem) throws RepositoryException;
  RepositoryItem addItem(MutableRepositoryItem pItem, String pDescriptorName) throws RepositoryException;
  MutableRepositoryItem getItemForUpdate(String pId, String pDescriptorName) throws RepositoryException;
  void updateItem(MutableRepositoryItem pItem) throws RepositoryException;
  void removeItem(String pId, String pDescriptorName) throws RepositoryException;
}
