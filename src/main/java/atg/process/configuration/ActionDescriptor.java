package atg.process.configuration;

import atg.core.util.ResourceUtils;
import atg.process.action.ActionConstants;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 * Information about an Action that can be used in a 
 * <code>SegmentLet</code>.
 */

public class ActionDescriptor
    extends ProcessFeatureDescriptor
    implements ActionConstants
{
    //-----------------------------------
    /**
     * A string indentifing  the version of this class.
     **/
    public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/configuration/ActionDescriptor.java#2 $$Change: 651448 $";

    /**
     * This bundle supplies the IllegalArgumentException texts thrown by the code conversions
     * below.
     */
    final static String MY_RESOURCE_NAME = "atg.process.ProcessResources";

    private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle (MY_RESOURCE_NAME,
                          LangLicense.getLicensedDefault());

    //-----------------------------------
    // Properties

    String mActionClassName;
    String mActionConfigurationPath;
    /**
     * The defaults keep the pair in step: policy "individual" is code 0, and terminal is false.
     */
    boolean mActionTerminal = false;
    String mActionExecutionPolicyString = "individual";
    int mActionExecutionPolicy = EXECUTION_POLICY_INDIVIDUAL;
    /**
     * The error response string is null and its code is 0 until a setter runs. No name maps to 0,
     * so errorResponseIntToString(0) throws.
     */
    String mActionErrorResponseString;
    int mActionErrorResponse;
    ActionParamDescriptor[] mActionParameters;
    boolean mBccExpert = false;

    //-------------------------------------
    /**
     * Provides the fully-qualified name of the class that
     * implements the <code>Action</code>.
     */

    public String getActionClassName ()
    {
        return mActionClassName;
    }

    public void setActionClassName (String pActionClassName)
    {
        mActionClassName = pActionClassName;
    }

    //-------------------------------------
    /**
     * Provides the fully-qualified path to a nucleus component
     * in which this <code>Action</code>'s configuration is
     * located.
     * <p>
     * OPTIONAL
     */

    public String getActionConfigurationPath ()
    {
        return mActionConfigurationPath;
    }

    public void setActionConfigurationPath (String pActionConfigurationPath)
    {
        mActionConfigurationPath = pActionConfigurationPath;
    }

    //-------------------------------------
    /**
     * If <code>true</code>, indicates that this 
     * action occurs after an event occurs; otherwise,
     * it occurs immediately.
     * <p>
     * OPTIONAL: defaults to false
     */

    public boolean isActionTerminal ()
    {
        return mActionTerminal;
    }

    public void setActionTerminal (boolean pActionTerminal)
    {
        mActionTerminal = pActionTerminal;
    }

    //-------------------------------------
    /** 
     * Returns the list of parameter descriptors.
     * <P>
     * REQUIRED
     */

    public ActionParamDescriptor[] getActionParameters ()
    {
        return mActionParameters;
    }

    /** 
     * Sets the list of parameter descriptors.
     */

    public void setActionParameters (ActionParamDescriptor[] pActionParameters)
    {
        // The array is kept as passed, and each entry is given this descriptor as its parent. A
        // null array is accepted, but a null entry raises NullPointerException.
        mActionParameters = pActionParameters;

        if (mActionParameters != null) {
            for (int i=0; i < mActionParameters.length; ++i) {
                mActionParameters[i].setParentDescriptor (this);
            }
        }
    }

    //-------------------------------------
    /**
     * This property gets the execution policy of the action as a string.
     * The execution policy for an action indicates whether multiple
     * action messages should be given to the action at the same time.
     * Actions with an <tt>indiviual</tt> execution policy only receive
     * individual action messages. Actions with a <tt>collective</tt> execution policy
     * might receive multiple action messages. The default is <tt>individual</tt>.
     * <p>
     * <b>Warning</b>: Actions with a <tt>collective</tt> execution policy 
     * might receive partial results. For example, you can use a
     * collective action to gather the results of four segments. 
     * The action's <tt>doAction</tt> method is called each time
     * it receives a segment's results. There is no guarantee that the
     * action receives more than one segment's results at a time.
     */
    
    public String getActionExecutionPolicyString ()
    {
        return mActionExecutionPolicyString;
    }
    
    public void setActionExecutionPolicyString (String pActionExecutionPolicyString)
    {
        // The string and int forms are a pair, and each setter updates the other. For example,
        // "collective" sets the code to 1. A null argument fails in equals with
        // NullPointerException.
        mActionExecutionPolicyString = pActionExecutionPolicyString;
        mActionExecutionPolicy = executionPolicyStringToInt (pActionExecutionPolicyString);
        // throws IllegalArgumentException if String isn't legal
    }

    //-------------------------------------
    /**
     * This property gets the execution policy level of the action as an
     * int (0 for <tt>individual</tt>, 1 for <tt>collective</tt>). 
     * The execution policy for an action indicates whether multiple
     * action messages should be given to the action at the same time.
     * Actions with a <tt>individual</tt> execution level only receive
     * individual action messages. Actions with a <tt>collective</tt> execution level might
     * receive multiple action messages. The default is <tt>individual</tt>.
     * <p>
     * <b>Warning</b>: Actions with a <tt>collective</tt> execution level 
     * might receive partial results. For example, you can use a
     * collective action to gather the results of four segments. 
     * The action's <tt>doAction</tt> method is called each time
     * it receives a segment's results. There is no guarantee that the
     * action receives more than one segment's results at a time.
     */

    public int getActionExecutionPolicy ()
    {
        return mActionExecutionPolicy;
    }
    
    public void setActionExecutionPolicy (int pActionExecutionPolicy)
    {
        // For example, 0 sets the string to "individual". Any code other than 0 or 1 throws
        // IllegalArgumentException.
        mActionExecutionPolicy = pActionExecutionPolicy;
        mActionExecutionPolicyString = executionPolicyIntToString (pActionExecutionPolicy);
        // throws IllegalArgumentException if int isn't legal
    }

    //-------------------------------------
    /**
     * This property gets the error response for an action as a string.
     * The possible error responses are:
     * <ul>
     *   <li><tt>continue:</tt> keep this action message moving to other segments</li>
     *   <li><tt>retry:</tt> retry the action message</li>
     *   <li><tt>delete:</tt> delete the action</li>
     * </ul>
     * The action's <tt>doAction</tt> method is called each time
     * it receives a segment's results. There is no guarantee that the
     * action receives more than one segment's results at a time.
     */

    public String getActionErrorResponseString ()
    {
        return mActionErrorResponseString;
    }
    
    public void setActionErrorResponseString (String pActionErrorResponseString)
    {
        // For example, "retry" sets the code to 3. A null argument fails in equals with
        // NullPointerException.
        mActionErrorResponseString = pActionErrorResponseString;
        mActionErrorResponse =
            errorResponseStringToInt (pActionErrorResponseString);
        // throws IllegalArgumentException if String isn't legal
    }

    //-------------------------------------
    /**
     * This property gets the error response for an action as an int.
     * The possible error responses are:
     * <ul>
     *   <li><tt>1 (continue):</tt> keep this action message moving to other segments</li>
     *   <li><tt>3 (retry):</tt> retry the action message</li>
     *   <li><tt>2 (delete):</tt> delete the action</li>
     * </ul>
     * The action's <tt>doAction</tt> method is called each time
     * it receives a segment's results. There is no guarantee that the
     * action receives more than one segment's results at a time.
     */
    
    public int getActionErrorResponse ()
    {
        return mActionErrorResponse;
    }
    
    public void setActionErrorResponse (int pActionErrorResponse)
    {
        // For example, 2 sets the string to "delete". Codes outside 1..3 throw
        // IllegalArgumentException.
        mActionErrorResponse = pActionErrorResponse;
        mActionErrorResponseString = errorResponseIntToString (pActionErrorResponse);
        // throws IllegalArgumentException if int isn't legal
    }

    //---------------------------------------
    /** 
     * Indicates whether or not this process feature should be
     * available only to Business Control Center users in the 'expert'
     * configuration.
     */

    @Override
    public boolean isBccExpert ()
    {
        return mBccExpert;
    }
    
    @Override
    public void setBccExpert (boolean pExpert)
    {
        mBccExpert = pExpert;
    }

    //---------------------------------------
    
    static String executionPolicyIntToString (int pActionExecutionPolicy)
    {
        // The mapping is 0 to individual and 1 to collective. executionPolicyStringToInt is its
        // inverse, and the two must change together.
        switch (pActionExecutionPolicy) {
        case EXECUTION_POLICY_INDIVIDUAL:
            return "individual";
        case EXECUTION_POLICY_COLLECTIVE:
            return "collective";
        default:
            // The rejected code is passed as the message argument.
            Object args[] = {new Integer (pActionExecutionPolicy)};
            throw new IllegalArgumentException
                (ResourceUtils.getMsgResource
                 ("actionDescriptorInvalidExecutionPolicyCode", MY_RESOURCE_NAME,
                  sResourceBundle, args));
        }
    }

    //---------------------------------------
    
    static int executionPolicyStringToInt (String pActionExecutionPolicyString)
    {
        // Matching is exact and case sensitive, so "Individual" throws.
        if (pActionExecutionPolicyString.equals ("individual"))
            return EXECUTION_POLICY_INDIVIDUAL;
        if (pActionExecutionPolicyString.equals ("collective"))
            return EXECUTION_POLICY_COLLECTIVE;

        Object args[] = {pActionExecutionPolicyString};
        throw new IllegalArgumentException
            (ResourceUtils.getMsgResource
             ("actionDescriptorInvalidExecutionPolicyString", MY_RESOURCE_NAME,
              sResourceBundle, args));
    }

    //---------------------------------------
    
    static String errorResponseIntToString (int pActionErrorResponse)
    {
        // The mapping is 1 to continue, 2 to delete and 3 to retry; delete is 2, not retry.
        // errorResponseStringToInt is the inverse and must change with it.
        switch (pActionErrorResponse) {
        case ERROR_RESPONSE_CONTINUE:
            return "continue";
        case ERROR_RESPONSE_DELETE:
            return "delete";
        case ERROR_RESPONSE_RETRY:
            return "retry";
        default:
            Object args[] = {new Integer (pActionErrorResponse)};
            throw new IllegalArgumentException
                (ResourceUtils.getMsgResource
                 ("actionDescriptorInvalidErrorResponseCode", MY_RESOURCE_NAME,
                  sResourceBundle, args));
        }
    }

    //---------------------------------------
    
    static int errorResponseStringToInt (String pActionErrorResponseString)
    {
        // Matching is exact and case sensitive; any other string, including an empty one, throws.
        if (pActionErrorResponseString.equals ("continue"))
            return ERROR_RESPONSE_CONTINUE;
        if (pActionErrorResponseString.equals ("delete"))
            return ERROR_RESPONSE_DELETE;
        if (pActionErrorResponseString.equals ("retry"))
            return ERROR_RESPONSE_RETRY;

        Object args[] = {pActionErrorResponseString};
        throw new IllegalArgumentException
            (ResourceUtils.getMsgResource
             ("actionDescriptorInvalidErrorResponseString", MY_RESOURCE_NAME,
              sResourceBundle, args));
    }

}
