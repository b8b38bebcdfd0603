// Stand-in for the host's atg.nucleus.naming.ComponentNameResolver: resolves names given as text or as ComponentName.
package atg.nucleus.naming;

import atg.naming.NameResolver;

public interface ComponentNameResolver extends NameResolver {
  Object resolveName(ComponentName pName);
}
