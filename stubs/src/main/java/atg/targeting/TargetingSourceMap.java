// Stands in for the host's targeting source map: turns the context a scenario action runs in into the
// name resolver a targeter is run against. Names resolve through the context when it is a component
// name resolver (its request, else its own resolver), else through the global Nucleus.
package atg.targeting;

import atg.naming.NameResolver;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.naming.ComponentNameResolver;

public class TargetingSourceMap extends GenericService
{
  public NameResolver getNameResolver(final Object pContext)
  {
    return new NameResolver() {
      public Object resolveName(String pName) {
        if (pContext instanceof ComponentNameResolver)
          return ((ComponentNameResolver) pContext).resolveName(pName);
        return Nucleus.getGlobalNucleus().resolveName(pName);
      }
    };
  }
}
