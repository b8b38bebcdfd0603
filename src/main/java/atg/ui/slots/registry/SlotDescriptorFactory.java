/*
 * Builds a registry descriptor only for slot components. The component class comes from the
 * configuration state, and any other class yields no descriptor.
 */
package atg.ui.slots.registry;

import atg.naming.NameResolver;
import atg.nucleus.ConfigurationState;
import atg.scenario.targeting.Slot;
import atg.service.registry.Descriptor;
import atg.ui.targeting.common.registry.ComponentDescriptorFactory;

/**
 * This class creates a SlotDescriptor for a Slot component.
 */
public class SlotDescriptorFactory implements ComponentDescriptorFactory {
	/**
	 * CLASS_VERSION
	 * String constant containing the CVS version.
	 */
	public static String CLASS_VERSION =
			"$Id: //product/DSS/version/10.0.3/Java/atg/ui/slots/registry/SlotDescriptorFactory.java#2 $$Change: 651448 $";

	/* (non-Javadoc)
	 * @see atg.ui.targeting.common.registry.ComponentDescriptorFactory#createDescriptor(atg.nucleus.ConfigurationState, java.lang.String, java.lang.String, java.lang.String, atg.naming.NameResolver)
	 */
	public Descriptor createDescriptor(ConfigurationState pState, String pRelativePath, String pComponentPath, String pDescription, NameResolver pNameResolver) {
		Descriptor descriptor = null;		
		Class componentClass = pState.getComponentClass();

		// A null class, or one that is neither Slot nor a subtype of it, leaves the descriptor
		// null. Checking for null first keeps isAssignableFrom from being called with null.
		if (componentClass != null && Slot.class.isAssignableFrom(componentClass)){
			descriptor = new SlotDescriptor(pState, pRelativePath, pComponentPath, pDescription, pNameResolver);
		}

		return descriptor;
	}

}
