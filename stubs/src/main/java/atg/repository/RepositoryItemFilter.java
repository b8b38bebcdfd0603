// Stand-in for the host's filter of repository items (named in comments of the process filters only).
package atg.repository;

public interface RepositoryItemFilter {
}
