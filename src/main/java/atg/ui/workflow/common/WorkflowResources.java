/*
 * Gives static access to this package's resource bundle, which is loaded once when the class is
 * initialized. A missing key becomes a null result instead of an exception.
 */
package atg.ui.workflow.common;

import atg.ui.common.DevResourceBundle;
import atg.ui.common.LocaleString;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class is a centralized accessor for the resources of this
 * package.
 */
public class WorkflowResources {

	/**
	* CVS revision number
	*/
	public static String CLASS_VERSION =
			"$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/common/WorkflowResources.java#2 $$Change: 651448 $";

    public static DevResourceBundle BUNDLE =
	DevResourceBundle.getBundle("atg.ui.workflow.common.WorkflowResources");

    /**
     * Returns null for an unknown key, so callers must check the result before using it.
     */
    public static final String getString(String pResourceKey) {
	try {
	    return BUNDLE.getString(pResourceKey);
	}
	catch (MissingResourceException mre) {
	    return null;
	}
    }

    /**
     * Also returns null when building the LocaleString throws MissingResourceException for the
     * key.
     */
    public static final LocaleString getLocaleString(String pResourceKey) {
	try {
	    return new LocaleString(BUNDLE, pResourceKey);
	}
	catch (MissingResourceException mre) {
	    return null;
	}
    }

    public static final ResourceBundle getBundle() {
	 return BUNDLE.getBundle();
    }

} // WorkflowResources
