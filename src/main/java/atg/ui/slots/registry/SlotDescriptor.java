package atg.ui.slots.registry;

import atg.naming.NameResolver;
import atg.nucleus.ConfigurationState;
import atg.service.registry.Descriptor;

import java.io.Serializable;
import java.util.Iterator;

/**
 * Registry descriptor for a slot component.
 */
public class SlotDescriptor
implements Descriptor, Serializable {

	/**
	 * CLASS_VERSION
	 * String constant containing the CVS version.
	 */
	public static String CLASS_VERSION =
			"$Id: //product/DSS/version/10.0.3/Java/atg/ui/slots/registry/SlotDescriptor.java#2 $$Change: 651448 $";
	private String mID;
	private String mComponentPath;
	private String mDescription;


	/**
	 * Only the relative path, component path and description are kept; the configuration state and
	 * name resolver are accepted but never stored.
	 */
	public SlotDescriptor(ConfigurationState pState, String pRelativePath, String pComponentPath, String pDesc, NameResolver pNameResolver) {
		// The relative path serves as this descriptor's registry ID.
		mID = pRelativePath;
		mDescription = pDesc;
		mComponentPath = pComponentPath;
	}

	/*(non-Javadoc)
	 * @see atg.service.registry.Descriptor#getKeys()
	 */
	public Iterator getKeys() {
		// Slot descriptors expose no keys, so this returns null rather than an empty iterator and
		// callers must check before iterating.
		return null;
	}

	/*(non-Javadoc)
	 * @see atg.service.registry.Descriptor#getValue(java.lang.String)
	 */
	public String getValue(String pKey) {
		return null;
	}

	/*(non-Javadoc)
	 * @see atg.service.registry.Descriptor#getID()
	 */
	public String getID() {
		return mID;
	}

	/*(non-Javadoc)
	 * @see atg.service.registry.Descriptor#getDescription()
	 */
	public String getDescription() {
		return mDescription;
	}
	
	/*(non-Javadoc)
	 * @see atg.service.registry.Descriptor#getComponentPath()
	 */
	public String getComponentPath() {
		return mComponentPath;
	}
	
}
