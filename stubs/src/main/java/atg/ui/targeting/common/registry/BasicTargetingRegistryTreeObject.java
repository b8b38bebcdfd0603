// Stand-in for the host's BasicTargetingRegistryTreeObject: a component registry entry in the client.
package atg.ui.targeting.common.registry;

import atg.service.registry.Descriptor;

public class BasicTargetingRegistryTreeObject extends atg.service.registry.RegistryTreeObject {
  public BasicTargetingRegistryTreeObject(Descriptor pDescriptor) { super(pDescriptor); }
}
