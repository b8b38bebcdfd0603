package atg.process.configuration;

import java.io.Serializable;

/**
 * Provides a list of condition descriptors.
 */

public class ConditionRegistry implements Serializable
{
    //-----------------------------------
    /**
     * A string indentifing  the version of this class.
     **/
    public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/configuration/ConditionRegistry.java#2 $$Change: 651448 $";

    //-----------------------------------
    /**
     * Contains the list of ConditionDescriptors.
     */

    ConditionDescriptor[] mConditions;

    public ConditionDescriptor[] getConditions()
    {
        return mConditions;
    }

    /**
     * The array is stored as given and null is accepted. Nothing is done to its elements.
     */
    public void setConditions (ConditionDescriptor[] pConditions)
    {
        mConditions = pConditions;
    }
}
