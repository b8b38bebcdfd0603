package atg.markers.scenario;

import atg.core.util.ResourceUtils;
import atg.markers.MarkerConstants;
import atg.markers.RepositoryMarkerManager;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.expression.Expression;
import atg.process.filter.ExpressionFilter;

import java.util.Map;

/**
 * The MarkerExpressionFilter class is an abstract class that supports
 * functionality common to many of the marker FilterExpressions in this module.
 * It keeps track of the current configuration, and has common getters
 * for various marker operations.
 *
 */
public abstract class MarkerExpressionFilter extends ExpressionFilter
                                             implements MarkerConstants {

    //-------------------------------------
    // class version string

    /** Class version string. */
    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/markers/scenario/MarkerExpressionFilter.java#2 $$Change: 651448 $";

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
        // This is null until configure has run. Initialize and the getters below dereference it
        // without a check.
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
            // A null configuration casts without error. Only a wrong type reaches the catch, and
            // configure rejects null afterwards.
            mMarkerConfiguration = (MarkerConfiguration)pConfiguration;
        } catch (ClassCastException exc) {
            String[] msgArgs = {"atg.markers.scenario.MarkerConfiguration"};
            String error = ResourceUtils.getMsgResource("WRONG_TYPE_SCENARIO_CONFIGURATION", "atg.markers.UserResources", sResourceBundle, msgArgs);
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
     * the RepositoryMarkerManager and default values for the marker task.
     *
     * @param pOperator a String, the current operator
     * @param pConfiguration an Object, a configuration for this filter
     *
     * @exception ProcessException if the configuration is missing or of the
     * wrong type
     * @exception UnsupportedOperationException This never happens
     */
    public void configure (String pOperator, Object pConfiguration)
        throws ProcessException, UnsupportedOperationException {
        setMarkerConfiguration(pConfiguration);
        // Null is rejected only after the cast, and with a different message than a wrong-typed
        // configuration.
        if (mMarkerConfiguration != null) {
            if (mMarkerConfiguration.isLoggingDebug( )) {
                mMarkerConfiguration.logDebug( pOperator + " configure started");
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
     * Initialize this Node Instance, as configured by the node variant.
     * @param pOperator a string, containing the operator
     * @param pOperands an array of operand Expressions
     * @exception ProcessException If an error occurs
     */
    public void initialize (String pOperator, Expression[] pOperands)
        throws ProcessException {
        // This line throws NullPointerException unless configure has run first.
        if ( mMarkerConfiguration.isLoggingDebug( )) {
            mMarkerConfiguration.logDebug( pOperator + " initialize called");
        }
        super.initialize (pOperator, pOperands) ;
    }

    //-------------------------------------
    // method: getKey()
    /**
     * Extract the key value from the expression.  The key is found at
     * Operands[0].
     * @param pContext The current ProcessExecutionContext
     * @return a String, the key value found, or null if there are no operands
     * @exception ProcessException if an error occurs
     */
    protected String getKey(ProcessExecutionContext pContext)
        throws ProcessException {
        // Operands are positional: index 0 is the key, 1 the value and 2 the data.
        Expression[] operands = getOperands();
        // With no operands the key is null. There is no placeholder for the key, unlike value and
        // data.
        if ((operands == null) || ( operands. length == 0)) {
            return (null);
        }

        Expression expression = operands[0];
        String value = null;
        // An unresolvable key gives null. An empty string is only logged.
        if (expression.canGetValue(pContext)) {
            value = (String) expression.getValue(pContext);
            if ( mMarkerConfiguration.isLoggingDebug( )) {
                if (value == null) {
                    mMarkerConfiguration.logDebug( "expression key is null");
                } else if (value. length( ) == 0) {
                    mMarkerConfiguration.logDebug( "expression key length is 0");
                } else {
                    mMarkerConfiguration.logDebug( "expression key is " + value);
                }
            }
        }

        return (value);
    }

    //-------------------------------------
    // method: getValue
    /**
     * Extract the value value from the expression.  The value value is found
     * at Operands[1].  If there are no operands, null is returned; if there
     * is no value operand, "!_anyvalue_!" is returned.
     * Extended classes should call this method to get values for the marker
     * value portion.
     * @param pContext The current ProcessExecutionContext
     * @return a String, the value from the expression
     * @exception ProcessException if an error occurs
     */
    protected String getValue(ProcessExecutionContext pContext)
        throws ProcessException {

        Expression[] operands = getOperands();
        // A null array gives null, but an empty array reaches the length test and gives the
        // placeholder. For example, zero operands give a null key but a value of "!_anyvalue_!".
        if (operands == null) return (null);
        if ( operands. length < 2) {
            // no value operand given: use the "any value" placeholder
            return "!_anyvalue_!";
        }

        // If the value operand exists but cannot be resolved, the result is null, not the
        // placeholder.
        Expression expression = operands[1];
        String value = null;
        if (expression.canGetValue(pContext)) {
            // The cast requires a String result. Any other type raises ClassCastException.
            value = (String) expression.getValue(pContext);
            if ( mMarkerConfiguration.isLoggingDebug( )) {
                if (value == null) {
                    mMarkerConfiguration.logDebug( "expression value is null");
                } else if (value. length( ) == 0) {
                    mMarkerConfiguration.logDebug( "expression value length is 0");
                } else {
                    mMarkerConfiguration.logDebug( "expression value is " + value);
                }
            }
        }

        return (value);
    }

    //-------------------------------------
    // method: getData
    /**
     * Extract the data value from the expression.  The data value is found
     * at Operands[2].  If there are no operands, null is returned; if there
     * is no data operand, "!_anyvalue_!" is returned.
     * Extended classes should call this method to get values for the marker
     * data portion.
     * @param pContext The current ProcessExecutionContext
     * @return a String, the data value from the expression
     * @exception ProcessException if an error occurs
     */
    protected String getData(ProcessExecutionContext pContext)
        throws ProcessException {

        Expression[] operands = getOperands();
        if (operands == null) return (null);
        // The data placeholder needs fewer than 3 operands. For example, key and value only
        // (length 2) give a data of "!_anyvalue_!".
        if ( operands. length < 3) {
            // no data operand given: use the "any value" placeholder
            return "!_anyvalue_!";
        }

        // If the data operand exists but cannot be resolved, the result is null, not the
        // placeholder.
        Expression expression = operands[2];
        String value = null;
        if (expression.canGetValue(pContext)) {
            value = (String) expression.getValue(pContext);
            if ( mMarkerConfiguration.isLoggingDebug( )) {
                if (value == null) {
                    mMarkerConfiguration.logDebug( "expression data is null");
                } else if (value. length( ) == 0) {
                    mMarkerConfiguration.logDebug( "expression data length is 0");
                } else {
                    mMarkerConfiguration.logDebug( "expression data is " + value);
                }
            }
        }

        return (value);
    }

    //-------------------------------------
    // method: getMarkerPropertyName
    /**
     * Returns the name of the Repository property on the markable item where
     * the marker can be found, taken from the current MarkerConfiguration
     * (from the method
     * {@link MarkerConfiguration#getDefaultMarkerPropertyName }).
     * @param pContext The current ProcessExecutionContext
     * @return the name
     */
    protected String getMarkerPropertyName(ProcessExecutionContext pContext) {
        // Unlike MarkerAction, filters have no parameter override. The configured default,
        // possibly null, is always used.
        return (mMarkerConfiguration.getDefaultMarkerPropertyName());
    }

    //-------------------------------------
    // method: getMarkerItemType()
    /**
     * Returns the name of the Repository item descriptor for markers, taken
     * from the MarkerConfiguration from the method
     * {@link MarkerConfiguration#getDefaultMarkerItemType }.
     * @param pContext The current ProcessExecutionContext
     * @return a String, the marker item type to be used
     */
    protected String getMarkerItemType(ProcessExecutionContext pContext) {
        // There is no operand override here. A null default is returned as is.
        return (mMarkerConfiguration.getDefaultMarkerItemType());
    }

    //-------------------------------------
    // method: getMarkedItemType()
    /**
     * Returns the name of the Repository item descriptor for markable items,
     * taken from the MarkerConfiguration from the method
     * {@link MarkerConfiguration#getDefaultMarkedItemType }.
     * @param pContext The current ProcessExecutionContext
     * @return a String, the marked item type to be used
     */
    protected String getMarkedItemType(ProcessExecutionContext pContext) {
        // There is no operand override here. A null default is returned as is.
        return (mMarkerConfiguration.getDefaultMarkedItemType());
    }

    //-------------------------------------
    // method: getDuplicationMode()
    /**
     * Returns the mode used when processing duplicate markers, taken from
     * the MarkerConfiguration from the method
     * {@link MarkerConfiguration#getDefaultDuplicationMode }.
     * @param pContext The current ProcessExecutionContext
     * @return a String, the duplication mode
     */
    protected String getDuplicationMode(ProcessExecutionContext pContext) {
        // There is no operand override here. A null default is returned as is.
        return (mMarkerConfiguration.getDefaultDuplicationMode());
    }

    //-------------------------------------
    // method: getRepositoryMarkerManager()
    /**
     * This method gets the current RepositoryMarkerManager from the
     * MarkerConfiguration.
     * @return the RepositoryMarkerManager
     */
    protected RepositoryMarkerManager getRepositoryMarkerManager() {
        // This can be null. Callers that need a manager must check the result themselves.
        return (getMarkerConfiguration().getRepositoryMarkerManager());
    }

    //-------------------------------------
    // method: getExtendedProperties()
    /**
     * Returns the extended properties to be used for the marker.  This is a
     * stub implementation for extended classes and returns null.
     * @param pContext the current ProcessExecutionContext
     * @return a Map, the extended properties, or null if none
     */
    protected Map getExtendedProperties(ProcessExecutionContext pContext) {
        // The null result is passed straight to the manager. Subclasses override this to supply
        // extra marker fields.
        return (null);
    }


}
