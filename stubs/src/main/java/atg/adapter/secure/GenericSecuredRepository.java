// Stand-in for the host's secured repository wrapper; none is configured here.
package atg.adapter.secure;

public abstract class GenericSecuredRepository implements atg.repository.Repository {
  public abstract atg.repository.Repository getRepository();
}
