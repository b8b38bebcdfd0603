// Stand-in for the host's ComponentDescriptorFactory: makes the registry descriptor of a component (null:
// the component is not an entry of the registry).
package atg.ui.targeting.common.registry;

import atg.nucleus.ConfigurationState;
import atg.service.registry.Descriptor;

public interface ComponentDescriptorFactory {
  Descriptor createDescriptor(ConfigurationState pState, String pRelativePath, String pComponentPath, String pDescription, atg.naming.NameResolver pNameResolver);
}
