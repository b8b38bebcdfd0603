// Stands in for the host's repository targeter interface: a targeter whose items come from a repository.
package atg.targeting;

public interface RepositoryTargeter extends Targeter
{
}
