// Stand-in for the host's SQL repository; none is configured here (the repositories are in memory).
package atg.adapter.gsa;

public abstract class GSARepository implements atg.repository.MutableRepository {
  public abstract javax.sql.DataSource getDataSource();
  public abstract atg.repository.RepositoryItemDescriptor getDefaultItemDescriptor();
}
