package atg.ui.slots.registry;

import atg.service.registry.Descriptor;
import atg.ui.targeting.common.registry.BasicTargetingRegistryTreeObject;

/**
 * This class represents a node in the SlotRegistryTree.
 */
public class SlotRegistryTreeObject
	extends BasicTargetingRegistryTreeObject
{
	/**
	 * CLASS_VERSION
	 * String constant containing the CVS version.
	 */
	public static String CLASS_VERSION = 
			"$Id: //product/DSS/version/10.0.3/Java/atg/ui/slots/registry/SlotRegistryTreeObject.java#2 $$Change: 651448 $";

	/**
	 * Constructor
	 *
	 * @param pDescriptor  Descriptor for this node
	 */

	public SlotRegistryTreeObject(Descriptor pDescriptor) {
		// Adds no behaviour of its own; SlotRegistryTreeObjectFactory creates this type only for
		// SlotDescriptor instances.
		super(pDescriptor);
	}

}
