// Stand-in for the host's factory of registry tree objects for a registry's descriptors.
package atg.service.registry;

public interface RegistryTreeObjectFactory {
  RegistryTreeObject createObject(Descriptor pDescriptor);
}
