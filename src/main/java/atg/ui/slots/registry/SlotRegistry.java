package atg.ui.slots.registry;

import atg.scenario.targeting.Slot;
import atg.ui.targeting.common.registry.SimpleComponentRegistry;

/**
 * This class is used to provide a mapping between a component in the
 * registry that is a Slot and its appropriate item type.
 */

public class SlotRegistry extends SimpleComponentRegistry {

	/**
	 * CLASS_VERSION
	 * String constant containing the CVS version.
	 */
	public static String CLASS_VERSION =
			"$Id: //product/DSS/version/10.0.3/Java/atg/ui/slots/registry/SlotRegistry.java#2 $$Change: 651448 $";

	/**
	 * slot item type 
	 */
	private String mSlotItemType;

	//----------------------------------------------------------------------

	/**
	 * Sets the slot item type 
	 *
	 * @param pSlotItemType  Name of the slot item type
	 */

	public void setSlotItemType(String pSlotItemType) {
		mSlotItemType = pSlotItemType;
	}

	/**
	 * Returns the slot item type
	 */
	public String getSlotItemType() {
		return mSlotItemType;
	}

	/**
	 * Overridden to return the correct item type name for Slots.
	 *
	 * @param pClass  Class to find an item type name for
	 * @return Name of slot item type
	 */
	
	protected String getComponentItemType(Class pClass) {
		// Slot and any subclass map to the configured slot item type, which stays null until
		// setSlotItemType is called. Every other class falls through to the inherited mapping.
		if (Slot.class.isAssignableFrom(pClass)) {
			return getSlotItemType();
		}
	
		return super.getComponentItemType(pClass);
	}
}
