// Stand-in for the host's read side of a repository: items by id and type, views for queries, item descriptors.
package atg.repository;

public interface Repository {
  String getRepositoryName();
  RepositoryItem getItem(String pId) throws RepositoryException;
  RepositoryItem getItem(String pId, String pDescriptorName) throws RepositoryException;
  RepositoryItem[] getItems(String[] pIds, String pDescriptorName) throws RepositoryException;
  RepositoryView getView(String pViewName) throws RepositoryException;
  String[] getViewNames();
  String getDefaultViewName();
  RepositoryItemDescriptor getItemDescriptor(String pName) throws RepositoryException;
  String[] getItemDescriptorNames();
}
