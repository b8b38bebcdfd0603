package atg.process.configuration;

import atg.process.action.ActionConstants;

/**
 * Information about a Condition that can be used in a 
 * <code>SegmentLet</code>.
 */

public class ConditionDescriptor 
    extends ProcessFeatureDescriptor
    implements ActionConstants
{
    //-----------------------------------
    /**
     * A string indentifing  the version of this class.
     **/
    public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/configuration/ConditionDescriptor.java#2 $$Change: 651448 $";

    //-----------------------------------
    // Properties

    String mFilterClassName;
    String mFilterConfigurationPath;
    /**
     * This names a descriptor as a string. It is not resolved or checked here.
     */
    String mRequiredMessageType;

    /**
     * This stays null until set, even though the getter documents it as required.
     */
    ActionParamDescriptor[] mConditionParameters;

    //-------------------------------------
    /**
     * Provides the fully-qualified name of the class that implements
     * the <code>Condition</code>.
     */

    public String getFilterClassName()
    {
        return mFilterClassName;
    }

    public void setFilterClassName (String pFilterClassName)
    {
        mFilterClassName = pFilterClassName;
    }

    //-------------------------------------
    /**
     * Provides the fully-qualified path to a nucleus component
     * in which this <code>Condition</code>'s configuration is
     * located.
     */

    public String getFilterConfigurationPath()
    {
        return mFilterConfigurationPath;
    }

    public void setFilterConfigurationPath (String pFilterConfigurationPath)
    {
        mFilterConfigurationPath = pFilterConfigurationPath;
    }

    //-------------------------------------
    /**
     * Indicates which <code>ProcessFeatureDescriptor</code>
     * defines the type of <code>ActionMessage</code> that is
     * required by the <code>Condition</code>.
     */

    public String getRequiredMessageType()
    {
        return mRequiredMessageType;
    }

    public void setRequiredMessageType (String pRequiredMessageType)
    {
        mRequiredMessageType = pRequiredMessageType;
    }

    //-------------------------------------
    /** 
     * Returns the list of parameter descriptors.
     * <P>
     * REQUIRED
     */

    public ActionParamDescriptor[] getConditionParameters()
    {
        return mConditionParameters;
    }

    public void setConditionParameters (ActionParamDescriptor[] pConditionParameters)
    {
        // Each parameter gets this condition as its parent, as setActionParameters does for
        // actions. A null array is accepted, but a null entry raises NullPointerException.
        mConditionParameters = pConditionParameters;

        if (mConditionParameters != null) {
            for (int i=0; i < mConditionParameters.length; ++i) {
                mConditionParameters[i].setParentDescriptor (this);
            }
        }
    }

}
