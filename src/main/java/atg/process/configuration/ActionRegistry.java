package atg.process.configuration;

import java.io.Serializable;

/**
 * Provides a list of action descriptors.
 */

public class ActionRegistry implements Serializable
{
    //-----------------------------------
    /**
     * A string indentifing  the version of this class.
     **/
    public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/configuration/ActionRegistry.java#2 $$Change: 651448 $";

    //-----------------------------------
    /**
     * Contains the list of ActionDescriptors.
     */

    ActionDescriptor[] mActions;

    public ActionDescriptor[] getActions()
    {
        return mActions;
    }

    /**
     * The array is stored as given and null is accepted. Unlike descriptor parameter setters, it
     * does not touch its elements.
     */
    public void setActions (ActionDescriptor[] pActions)
    {
        mActions = pActions;
    }
}
