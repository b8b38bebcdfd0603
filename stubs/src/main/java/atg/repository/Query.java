// Stand-in for the host's repository query: built by a QueryBuilder, tells whether an item matches.
package atg.repository;

public interface Query {
  boolean matches(RepositoryItem pItem);
}
