// Stand-in for the admin client host's BasicTargetingRegistryTreeObject (members the screens call).
package atg.ui.targeting.common.registry;

public class BasicTargetingRegistryTreeObject extends atg.service.registry.RegistryTreeObject {
  public BasicTargetingRegistryTreeObject(atg.service.registry.Descriptor p0) {}
  public BasicTargetingRegistryTreeObject() {}
}
