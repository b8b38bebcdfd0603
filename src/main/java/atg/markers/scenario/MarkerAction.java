package atg.markers.scenario;

import atg.core.util.ResourceUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.markers.MarkerConstants;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.action.ActionImpl;
import atg.process.expression.Expression;

import java.util.Map;

/**
 * <p>
 *
 * This is an abstract class used by various ScenarioAction's in this module
 * to perform Repository marker tasks.  It provides common capabilities:
 * access to a configuration object used as the source of the
 * RepositoryMarkerManager for performing marker operations, access to
 * configured default values for items/attributes, and a common set of
 * parameter methods used to obtain action parameters.
 *
 * <p>
 *
 * The following common method implementations exist in this class:
 * Parameter access methods: <pre>
 *   getKey(ProcessExecutionContext) - get concrete key for marker
 *   getValue(ProcessExecutionContext) - get concrete value for marker
 *   getData(ProcessExecutionContext) - get concrete data for marker
 *   getMarkerPropertyName(ProcessExecutionContext) - get concrete property name where marker is stored
 *   getMarkerItemType(ProcessExecutionContext) - get concrete marker item type to use as the item type
 *   getMarkedItemType(ProcessExecutionContext) - get concrete marked item type
 *   getDuplicationMode(ProcessExecutionContext) - get DuplicationMode string
 *   doesParameterExist(String) - check for param existence
 *   getExtendedProperties(ProcessExecutionContext) - get the extended properties map for this marker
 * </pre>
 *
 * <p>
 * <b>Action Parameters</b>
 *
 * To support the common parameters that most marker actions will use, a
 * configuration of type MarkerConfiguration is required on the actions.  Most
 * actions will use one or more of the following parameters:
 *
 * <pre>
 * key: The "key" identifies this Marker.
 * value: The "value" adds some additional information to this Marker, optional.
 * data: The "data" portion adds some additional information to this Marker, optional.
 * duplicationMode: Determines how marker duplicates will be treated, optional.
 * markerItemType: This is the Repository item descriptor used for the marker
 * items, optional based on configuration.
 * markedItemType: The marked item type is the Repository item
 * descriptor used for the items that can be marked, optional based on
 * configuration.
 * markerPropertyName: This is the property of the markerable item which will
 * have the marker inserted, optional based on configuration.
 * </pre>
 *
 */
public abstract class MarkerAction extends ActionImpl
                                   implements MarkerConstants {

    //-------------------------------------
    // class version string

    /** Class version string. */
    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/markers/scenario/MarkerAction.java#2 $$Change: 651448 $";

    //-------------------------------------
    // member variables

    /**
     * this is the current MarkerConfiguration, taken from the scenario
     * configuration
     */
    protected MarkerConfiguration mMarkerConfiguration = null;

    //-------------------------------------
    // property: MarkerConfiguration

    /**
     * Returns the current MarkerConfiguration
     * @return a MarkerConfiguration object
     */
    protected MarkerConfiguration getMarkerConfiguration( ) {
        // This is null until configure has run. Most methods of this class dereference it without
        // a check.
        return (mMarkerConfiguration);
    }

    /**
     * Sets the current MarkerConfiguration
     * @param pConfiguration a MarkerConfiguration instance
     * @exception ProcessException thrown if the scenario configuration object
     * is not of the right type
     */
    protected void setMarkerConfiguration(Object pConfiguration)
        throws ProcessException {
        try {
            // A null configuration casts without error, so the null check is left to configure.
            // Only an object of the wrong type reaches the catch.
            mMarkerConfiguration = (MarkerConfiguration)pConfiguration;
        } catch (ClassCastException exc) {
            String[] msgArgs = {"atg.markers.scenario.MarkerConfiguration"};
            String error = ResourceUtils.getMsgResource("WRONG_TYPE_SCENARIO_CONFIGURATION", "atg.markers.UserResources", sResourceBundle, msgArgs);
            // The ClassCastException is replaced by a resource message that names the expected
            // class. The cause is not kept.
            throw new ProcessException(error);
        }
    }

    //-------------------------------------
    // method: configure

    /**
     * <p>
     *
     * This method calls setMarkerConfiguration to capture the
     * "scenario configuration" object, which is used as the source of
     * the RepositoryMarkerManager and TransactionManager instances to perform
     * the marker task.
     *
     * @param pConfiguration an Object, a configuration for this action
     *
     * @exception ProcessException if the configuration is missing or of the
     * wrong type
     * @exception UnsupportedOperationException never happens
     */
    public void configure(Object pConfiguration)
        throws ProcessException, UnsupportedOperationException {
        // The null check must follow setMarkerConfiguration, since that method accepts null. A
        // missing configuration is reported with its own message.
        setMarkerConfiguration(pConfiguration);
        if (mMarkerConfiguration != null) {
            if (mMarkerConfiguration.isLoggingDebug( )) {
                mMarkerConfiguration.logDebug("marker action configure started");
            }
        }
        else {
            String error = ResourceUtils.getMsgResource("MISSING_SCENARIO_CONFIGURATION", "atg.markers.UserResources", sResourceBundle);
            throw new ProcessException(error);
        }
    }

    //-------------------------------------
    // method: initialize
    /**
     * <p>
     *
     * This method calls ActionImpl.initialize.  Extended ActionImpl
     * classes will do their own initialization.
     * <p>
     *
     *
     * @param pParameters Action parameters
     * @exception ProcessException Pass any exceptions in parameter processing
     * on up the call chain
     *
     */
    public void initialize(Map pParameters) throws ProcessException {
        // This line throws NullPointerException if configure has not supplied a configuration
        // first.
        if ( mMarkerConfiguration.isLoggingDebug( )) {
           mMarkerConfiguration.logDebug("MarkerAction initialize started");
        }
        super.initialize (pParameters);
    }

    //-------------------------------------
    // method: getKey()
    /**
     * Extract the key value from the parameters passed to this action.  The
     * key value is found using the parameter name "key".
     * @param pContext the current ProcessExecutionContext
     * @return a String, the key value found in the action parameters, or null
     * if none
     * @exception ProcessException if an error occurs
     *
     */
    protected String getKey (ProcessExecutionContext pContext)
        throws ProcessException {
        // The expression can be null when no "key" parameter was stored. In that case null is
        // returned.
        Expression expression = getParameterExpression ("key");
        String value = null;
        if (expression != null) {
            // If the value cannot be resolved in this context, null is returned, the same as for
            // an absent parameter. An empty string is only logged, never replaced.
            if (expression.canGetValue(pContext)) {
                // The cast requires a String result. Any other type raises ClassCastException.
                value = (String)expression.getValue(pContext);
                if ( mMarkerConfiguration.isLoggingDebug( )) {
                    if (value == null) {
                        mMarkerConfiguration.logDebug( "action key is null");
                    }
                    else if (value. length() == 0) {
                        mMarkerConfiguration.logDebug( "action key length is 0");
                    }
                    else {
                        mMarkerConfiguration.logDebug( "action key is " + value);
                    }
                }
            }
        }
        return (value);
    }

    //-------------------------------------
    // method: getValue
    /**
     * Extract the value value from the parameters passed to this action.  The
     * value value is found using the parameter name "value".  If it is not
     * present, null is returned.  Extended classes should call this method to
     * get values for the marker value portion.
     * @param pContext the current ProcessExecutionContext
     * @return a String, the value value from the action, or null if none
     * @exception ProcessException if an error occurs
     */
    protected String getValue(ProcessExecutionContext pContext)
    throws ProcessException {
        // Same rules as getKey: an absent or unresolvable parameter gives null. There is no
        // configured default for "value".
        Expression expression = getParameterExpression ("value");
        String value = null;
        if (expression != null) {
            if (expression.canGetValue(pContext)) {
                value = (String)expression.getValue(pContext);
                if ( mMarkerConfiguration.isLoggingDebug( )) {
                    if (value == null) {
                        mMarkerConfiguration.logDebug( "action value is null");
                    }
                    else if (value. length() == 0) {
                        mMarkerConfiguration.logDebug( "action value length is 0");
                    }
                    else {
                        mMarkerConfiguration.logDebug( "action value is " + value);
                    }
                }
            }
        }
        return (value);
    }

    //-------------------------------------
    // method: getData
    /**
     * Extract the data value from the parameters passed to this action.  The
     * data value is found using the parameter name "data".  If it is not
     * present, null is returned.  Extended classes should call this method to
     * get values for the marker data portion.
     * @param pContext the current ProcessExecutionContext
     * @return a String, the data value from the action, or null if none
     * @exception ProcessException if an error occurs
     */
    protected String getData(ProcessExecutionContext pContext)
        throws ProcessException {
        // Same rules as getKey: an absent or unresolvable parameter gives null. There is no
        // configured default for "data".
        Expression expression = getParameterExpression ("data");
        String value = null;
        if (expression != null) {
            if (expression.canGetValue(pContext)) {
                value = (String)expression.getValue(pContext);
                if ( mMarkerConfiguration.isLoggingDebug( )) {
                    if (value == null) {
                        mMarkerConfiguration.logDebug( "action data is null");
                    }
                    else if (value. length() == 0) {
                        mMarkerConfiguration.logDebug( "action data length is 0");
                    }
                    else {
                        mMarkerConfiguration.logDebug( "action data is " + value);
                    }
                }
            }
        }
        return (value);
    }

    //-------------------------------------
    // method: doesParameterExist
    /**
     * <p>
     *
     * Queries the parameters to the action to see whether or not the
     * parameter named in pParameterName exists, using getParameterExpression.
     *
     * @param pParameterName a String, the parameter name
     * @return true if the parameter exists, or false if not
     */
    protected boolean doesParameterExist (String pParameterName) {
        // This reports only that an expression was stored under the name. Its value may still be
        // null or unresolvable at run time.
        if (getParameterExpression(pParameterName) == null) {
            return (false);
        }
        else {
            return (true);
        }
    }

    //-------------------------------------
    // method: getMarkerPropertyName
    /**
     * <p>
     *
     * This method finds the parameter value for a parameter named
     * "markerPropertyName", which is the name of a Repository property on the
     * markable item where the marker can be found.  If this parameter is not
     * set or empty, the default value is retrieved from the current
     * MarkerConfiguration (from the method
     * {@link MarkerConfiguration#getDefaultMarkerPropertyName }).
     * @param pContext The current ProcessExecutionContext
     * @return the name
     * @exception ProcessException if a problem occurs
     */
    protected String getMarkerPropertyName(ProcessExecutionContext pContext)
        throws ProcessException {
        // A null or empty value falls back to the configured default, which itself may be null.
        // Whitespace is not trimmed, so " " is kept as given.
        String markerPropertyName = (String)getParameterValue("markerPropertyName", pContext);
        if ((markerPropertyName == null) || (markerPropertyName.length() == 0)) {
            markerPropertyName = mMarkerConfiguration.getDefaultMarkerPropertyName();
        }
        return (markerPropertyName);
    }

    //-------------------------------------
    // method: getMarkerItemType
    /**
     * <p>
     *
     * This method finds the parameter value for a parameter named
     * "markerItemType", which is the name of the Repository item descriptor for
     * markers to be created; if it is not set or empty, the default value is
     * retrieved from the MarkerConfiguration from the method
     * {@link MarkerConfiguration#getDefaultMarkerItemType }.
     * @param pContext the current ProcessExecutionContext
     * @return a String, the marker item type to be used
     * @exception ProcessException if an error occurs
     */
    protected String getMarkerItemType(ProcessExecutionContext pContext)
        throws ProcessException {
        // A null or empty parameter falls back to defaultMarkerItemType. Whitespace-only values
        // are kept.
        String markerItemType = (String)getParameterValue("markerItemType", pContext);
        if ((markerItemType == null) || (markerItemType.length() == 0)) {
            markerItemType = mMarkerConfiguration.getDefaultMarkerItemType();
        }
        return (markerItemType);
    }

    //-------------------------------------
    // method: getMarkedItemType
    /**
     * Extract the marked item type from the parameter "markedItemType".  If
     * the parameter is not set or empty, the default value is retrieved from
     * the MarkerConfiguration from the method
     * {@link MarkerConfiguration#getDefaultMarkedItemType }.
     * @param pContext the current ProcessExecutionContext
     * @return a String, the marked item type to be used
     * @exception ProcessException if an error occurs
     *
     */
    protected String getMarkedItemType(ProcessExecutionContext pContext)
        throws ProcessException {
        // A null or empty parameter falls back to defaultMarkedItemType. Whitespace-only values
        // are kept.
        String markedItemType = (String)getParameterValue("markedItemType", pContext);
        if ((markedItemType == null) || (markedItemType.length() == 0)) {
            markedItemType = mMarkerConfiguration.getDefaultMarkedItemType();
        }
        return (markedItemType);
    }

    //-------------------------------------
    // method: getDuplicationMode
    /**
     * <p>
     *
     * This method finds the parameter value for a parameter named
     * "duplicationMode", which is the action used when processing duplicates.
     * If this parameter is not set or empty, the default value is retrieved
     * from the MarkerConfiguration.
     * @param pContext the current ProcessExecutionContext
     * @return the duplication mode
     * @exception ProcessException if a problem occurs
     */
    protected String getDuplicationMode (ProcessExecutionContext pContext)
        throws ProcessException {
        // A null or empty parameter falls back to defaultDuplicationMode. The string is passed on
        // to the manager without checking it against any list of modes.
        String dupMode = (String)getParameterValue("duplicationMode", pContext);
        if ((dupMode == null) || (dupMode.length() == 0)) {
            dupMode = mMarkerConfiguration.getDefaultDuplicationMode();
        }
        return (dupMode);
    }

    //-------------------------------------
    // method: getExtendedProperties
    /**
     * <p>
     *
     * Returns the extended properties, the "extra" data fields that will be
     * included in the marker.  This is a stub implementation for extended
     * classes and returns null.
     * @param pContext the current ProcessExecutionContext
     * @return a Map, the extended properties, or null if none
     * @exception ProcessException if a problem occurs
     */
    protected Map getExtendedProperties (ProcessExecutionContext pContext)
        throws ProcessException {
        // The null result is passed straight to the manager. Subclasses override this to supply
        // extra marker fields.
        return (null);
    }

    //-------------------------------------
    // method: executeAction
    /**
     * <p>
     *
     * This overridden implementation of ActionImpl.executeAction does the
     * following:
     * <ol>
     * <li>begins a transaction demarcation
     * <li>calls doAction to do the subtask specified
     * <li>ends the transaction demarcation
     * </ol>
     *
     * @param pContext the current ProcessExecutionContext
     *
     * @exception ProcessException if an error occurs
     */
    protected void executeAction(ProcessExecutionContext pContext)
        throws ProcessException {

        if (mMarkerConfiguration.isLoggingDebug( )) {
            mMarkerConfiguration.logDebug( "executeAction started");
        }

        // txDem starts as null so the finally block can tell whether the constructor completed
        // before calling end.
        TransactionDemarcation txDem = null;
        try {
            txDem = new TransactionDemarcation();
            // transaction demarcation mode 3
            txDem.begin(mMarkerConfiguration.getTransactionManager(), TransactionDemarcation.REQUIRED);
            doAction (pContext);
        } catch (TransactionDemarcationException exc) {
            // Only demarcation failures are wrapped here. A ProcessException from doAction
            // propagates as is, after the finally block.
            throw new ProcessException(exc);
        } finally {
            if (mMarkerConfiguration.isLoggingDebug( )) {
                mMarkerConfiguration.logDebug( "executeAction ended");
            }
            try {
                // end runs on success and on failure, so every begun demarcation is closed.
                if (txDem != null) txDem.end();
            } catch (TransactionDemarcationException exc) {
                // An exception thrown from finally replaces any exception already propagating from
                // doAction.
                throw new ProcessException(exc);
            }
        }
    }

    //-------------------------------------
    // method: doAction
    /**
     * <p>
     *
     * This method is overridden by subclasses to actually do the task to be
     * performed in the action.  It does not need to handle the transaction
     * demarcation, which is done for it by executeAction.
     *
     * @param pContext The current ProcessExecutionContext
     *
     * @exception ProcessException if an error occurs
     */
    public abstract void doAction(ProcessExecutionContext pContext)
        throws ProcessException;
}
