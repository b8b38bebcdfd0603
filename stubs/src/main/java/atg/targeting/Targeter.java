// Stands in for the host's targeter interface: a component that answers a list of items for the
// name resolver (request or profile context) it is handed.
package atg.targeting;

import atg.naming.NameResolver;

public interface Targeter
{
  public Object[] target(NameResolver pNameResolver) throws TargetingException;
}
