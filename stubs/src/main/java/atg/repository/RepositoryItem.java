// Stand-in for the host's repository item: an id, a type (item descriptor) and named property values.
package atg.repository;

public interface RepositoryItem {
  String getRepositoryId();
  Object getPropertyValue(String pPropertyName);
  RepositoryItemDescriptor getItemDescriptor() throws RepositoryException;
  Repository getRepository();
  boolean isTransient();
  String getItemDisplayName();
}
