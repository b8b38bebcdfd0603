package atg.ui.slots.registry;

import atg.scenario.targeting.Slot;
import atg.ui.component.model.ComponentFilter;
import atg.ui.component.model.ComponentTreeObject;

/**
 * Filters components inside dynamo application registry, only showing
 * 	name contexts and Slots.
 */
public class SlotFilter
	implements ComponentFilter {
	
	/**
	 * CLASS_VERSION
	 * String constant containing the CVS version.
	 */
	public static String CLASS_VERSION =
			"$Id: //product/DSS/version/10.0.3/Java/atg/ui/slots/registry/SlotFilter.java#2 $$Change: 651448 $";

	/* (non-Javadoc)
	 * @see atg.ui.component.model.ComponentFilter#acceptComponent(atg.ui.component.model.ComponentTreeObject)
	 */
	public boolean acceptComponent(ComponentTreeObject pObj) {
		// A null node is rejected before any method is called on it.
		if (pObj == null){
			return false;
		}
		
		// Name contexts always pass, so the tree can still be opened down to the Slots inside
		// them.
		if (pObj.isNameContext()){
			return true;
		}
					
		if (Slot.class.isAssignableFrom(pObj.getComponentClass())){
			return true;
		}
		return false;
	}

}
