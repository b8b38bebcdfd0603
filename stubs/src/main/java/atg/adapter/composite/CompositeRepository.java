// Stand-in for the host's composite repository (a view over several repositories); none is configured here.
package atg.adapter.composite;

public abstract class CompositeRepository implements atg.repository.Repository {
  public abstract CompositeItemDescriptor getDefaultItemDescriptor();
}
