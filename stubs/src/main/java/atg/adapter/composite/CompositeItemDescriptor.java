// Stand-in for the host's composite repository's item descriptor.
package atg.adapter.composite;

public interface CompositeItemDescriptor extends atg.repository.RepositoryItemDescriptor {
  atg.repository.RepositoryItemDescriptor getPrimaryItemDescriptor();
}
