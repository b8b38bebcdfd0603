// Stand-in for the host's interface of a repository that wraps another one.
package atg.repository;

public interface RepositoryWrapper {
  Repository getWrappedRepository();
}
