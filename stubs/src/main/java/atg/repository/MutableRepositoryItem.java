// Stand-in for the host's writable repository item.
package atg.repository;

public interface MutableRepositoryItem extends RepositoryItem {
  void setPropertyValue(String pPropertyName, Object pValue);
}
