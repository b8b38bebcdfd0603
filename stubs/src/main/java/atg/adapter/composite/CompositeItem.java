// Stand-in for the host's composite repository's item.
package atg.adapter.composite;

public interface CompositeItem extends atg.repository.RepositoryItem {
  boolean isRemoved() throws atg.repository.RepositoryException;
}
