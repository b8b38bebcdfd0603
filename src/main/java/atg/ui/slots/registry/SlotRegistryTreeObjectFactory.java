package atg.ui.slots.registry;

import atg.service.registry.Descriptor;
import atg.service.registry.RegistryTreeObject;
import atg.service.registry.RegistryTreeObjectFactory;

/**
 * Creates registry tree objects, using SlotRegistryTreeObject for slot descriptors.
 */
public class SlotRegistryTreeObjectFactory
	implements RegistryTreeObjectFactory
{
	/**
	 * CLASS_VERSION
	 * String constant containing the CVS version.
	 */
	public static String CLASS_VERSION =
			"$Id: //product/DSS/version/10.0.3/Java/atg/ui/slots/registry/SlotRegistryTreeObjectFactory.java#2 $$Change: 651448 $";

	/* (non-Javadoc)
	 * @see atg.service.registry.RegistryTreeObjectFactory#createObject(atg.service.registry.Descriptor)
	 */
	public RegistryTreeObject createObject(Descriptor pDescriptor) {
		
		// Only SlotDescriptor instances get a slot node. Any other descriptor, including null,
		// since instanceof is false for null, becomes a plain RegistryTreeObject.
		if (pDescriptor instanceof SlotDescriptor){
			return new SlotRegistryTreeObject(pDescriptor);
			}
		else {
			return new RegistryTreeObject(pDescriptor);
		}
	}
}
