package atg.markers.scenario;

import atg.core.util.ResourceUtils;
import atg.markers.MarkerConstants;
import atg.markers.MarkerException;
import atg.markers.RepositoryMarkerManager;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.expression.Expression;
import atg.process.filter.Filter;
import atg.repository.RepositoryItem;

import java.util.Map;

/**
 * The ItemHasMarker implements an expression filter that is based on marker
 * information (for Repository item markers); it invokes the
 * {@link atg.markers.RepositoryMarkerManager } to determine whether a Repository
 * item has or does not have a certain marker.
 * <p>
 *
 * There are three modes in which this expression can work -- to determine
 * whether a Repository item has a particular marker, to determine whether a
 * Repository item has a particular marker as the last marker, or to determine
 * whether the last marker of a Repository item has a particular key.
 * <p>
 *
 * The operator passed to the node is mapped to the operation to perform
 * through the hasMarkerOperatorMap of the MarkerConfiguration.  Valid
 * operations are:
 * <ul>
 * <li>
 * "hasMarker": Evaluate as true if the item has a marker with the specified
 * attributes.
 * </li>
 * <li>
 * "hasLastMarker": Evaluate as true if the item has a last marker with the
 * specified attributes.
 * </li>
 * <li>
 * "hasLastMarkerWithKey": Evaluate as true if the item has a last marker with
 * the specified key.
 * </li>
 * </ul>
 * <p>
 * The operands are, in order: key, value and data.
 *
 */
public abstract class ItemHasMarker extends MarkerExpressionFilter
                                            implements MarkerConstants {

    //-------------------------------------
    // class version string

    /** Class version string. */
    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/markers/scenario/ItemHasMarker.java#2 $$Change: 651448 $";

    //-------------------------------------
    // operator names

    /** has marker in marker history operator. */
    public static final String OP_HAS_MARKER         = "hasMarker";
    /** has last marker operator. */
    public static final String OP_HAS_LASTMARKER     = "hasLastMarker";
    /** has last marker w/ key only operator. */
    public static final String OP_HAS_LASTMARKER_WITHKEY     = "hasLastMarkerWithKey";

    //-------------------------------------
    // abstract methods

    /**
     * Implemented by subclasses to return the item whose markers will be
     * checked.
     * @param pContext the current ProcessExecutionContext.
     * @return a RepositoryItem
     */
    protected abstract RepositoryItem getItemToUse (ProcessExecutionContext pContext);

    //-------------------------------------
    // method: getHasMarkerOperatorToPerform
    /**
     * Get the concrete operator to be performed
     * @param pContext the current ProcessExecutionContext
     * @return a String, which identifies the operation to be performed, or
     * null if no operator map is configured
     */
    protected String getHasMarkerOperatorToPerform (ProcessExecutionContext pContext) {
        // The map keys are node operators and the values are operation names. A null map and an
        // unmapped operator both give null here.
        Map map = getMarkerConfiguration().getHasMarkerOperatorMap();

        if (map != null) {
            // The value is cast to String. A non-String entry in the configured map raises
            // ClassCastException.
            return ((String)map.get(getOperator()));
        } else {
            return null;
        }
    }

    //-------------------------------------
    // method: initialize
    /**
     * Initialize this Node Instance, as configured by the node variant.
     * @param pOperator a String that represents the current operator
     * @param pOperands an array of Expressions
     * @exception ProcessException if an error occurs
     */
    public void initialize(String pOperator, Expression[] pOperands) throws ProcessException {
        // The log message uses pOperator because the filter's own operator is set only by
        // super.initialize below. Debug output appears twice, because the superclass logs the same
        // message again.
        if (getMarkerConfiguration().isLoggingDebug()) {
            getMarkerConfiguration().logDebug( pOperator + " initialize called");
        }
        super.initialize (pOperator, pOperands) ;
    }

    //-------------------------------------
    // method: evaluate

    /**
     * <p>
     *
     *  Evaluate this filter using the given filter context.  This method is
     *  used to perform one of three concrete operations: hasMarker, in which
     *  the marker specified is compared against all markers in the marker
     *  list; hasLastMarker: the marker specified is compared against the last
     *  marker in the set of markers; or hasLastMarkerWithKey: the marker
     *  specified is compared against the last marker in the set of markers,
     *  on the key of the marker.
     * <p>
     *
     * If no operation is mapped for the operator, FALSE is returned.  If no
     * item can be obtained from the context, this filter itself is returned.
     *
     * @param pContext the current ProcessExecutionContext
     *
     * @exception ProcessException if an error occurs
     *
     * @return a Filter (may be TRUE or FALSE)
     */
    protected Filter evaluate(ProcessExecutionContext pContext) throws ProcessException {

        MarkerConfiguration markerConfig = getMarkerConfiguration();

        // The operation is resolved before anything else. An unmapped operator gives FALSE without
        // fetching the item or the manager.
        String operation = getHasMarkerOperatorToPerform(pContext);

        if (operation == null) {
            return Filter.FALSE;
        }

        if (markerConfig.isLoggingDebug( )) {
            markerConfig.logDebug("ItemHasMarker evaluate started for operator " + operation);
        }

        // The item comes from the subclass. A null item is not treated as a failed match.
        RepositoryItem subject = getItemToUse(pContext);

        // Test first to see if context can be used

        if (subject == null) {
            // Returning this filter instead of TRUE or FALSE leaves the result undecided for this
            // context.
            return this;
        }

        Expression[] operands = getOperands();
        String key = null;
        String value = null;
        String data = null;

        // When an operand is missing, value and data come back as the "!_anyvalue_!" placeholder
        // and are passed to the manager unchanged. For example, a single key operand gives value
        // and data both equal to "!_anyvalue_!". A key is null only when there are no operands or
        // it cannot be resolved.
        key = getKey(pContext);
        value = getValue(pContext);
        data = getData(pContext);

        if (markerConfig.isLoggingDebug( )) {
            markerConfig.logDebug("ItemHasMarker evaluate key: " + key + ", value: " + value + ",data: " + data);
        }

        // The manager is checked only after an operation and an item exist. With no operation or
        // no item, a missing manager goes unnoticed.
        RepositoryMarkerManager markerManager = markerConfig.getRepositoryMarkerManager();
        if (markerManager == null) {
            String error = ResourceUtils.getMsgResource("MARKER_MANAGER_NOT_CONFIGURED", "atg.markers.UserResources", sResourceBundle);
            if (markerConfig.isLoggingError()) markerConfig.logError(error);
            throw new ProcessException(error);
        }

        RepositoryItem marker = null;
        try {
            // The mapped operation must equal one of the three OP_ constants exactly. Any other
            // string falls through to the final FALSE.
            if (operation.equals(OP_HAS_MARKER)) {
                if (markerConfig.isLoggingDebug( )) {
                    markerConfig.logDebug("ItemHasMarker calling the repository marker manager for operation " + operation);
                }
                // Only hasMarker returns a boolean. The other two operations return a marker item,
                // and a non-null item counts as a match.
                boolean hasMarker =
                    markerManager.hasMarker(
                        subject, key, value, data,
                        getMarkerPropertyName(pContext), getExtendedProperties(pContext));
                if (markerConfig.isLoggingDebug( )) {
                    markerConfig.logDebug("ItemHasMarker repository marker manager returned: " + hasMarker);
                }
                if (hasMarker) {
                    return Filter.TRUE;
                } else {
                    return Filter.FALSE;
                }
            } else if (operation.equals(OP_HAS_LASTMARKER)) {
                if (markerConfig.isLoggingDebug( )) {
                    markerConfig.logDebug("ItemHasMarker calling the repository marker manager for operation " + operation);
                }
                marker =
                    markerManager.matchLastMarker(
                        subject, key, value, data,
                        getMarkerPropertyName(pContext), getExtendedProperties(pContext));
                if (markerConfig.isLoggingDebug( )) {
                    markerConfig.logDebug("ItemHasMarker repository marker manager returned: " + marker);
                }
                if (marker != null){
                    return Filter.TRUE;
                } else {
                    return Filter.FALSE;
                }
            } else if (operation.equals(OP_HAS_LASTMARKER_WITHKEY)) {
                if (markerConfig.isLoggingDebug( )) {
                    markerConfig.logDebug("ItemHasMarker calling the repository marker manager for operation " + operation);
                }
                // Value and data are passed here too, even though the operation is described as
                // matching on the key.
                marker =
                    markerManager.matchLastMarkerWithKey(
                        subject, key, value, data,
                        getMarkerPropertyName(pContext), getExtendedProperties(pContext));
                if (markerConfig.isLoggingDebug( )) {
                    markerConfig.logDebug("ItemHasMarker repository marker manager returned: " + marker);
                }
                if (marker != null){
                    return Filter.TRUE;
                } else {
                    return Filter.FALSE;
                }
            }
        } catch (MarkerException exc) {
            // Only MarkerException is caught. Any other exception from the manager propagates
            // unwrapped.
            if (markerConfig.isLoggingError()) markerConfig.logError(exc);
            throw new ProcessException(exc);
        }

        // Unknown operation
        return Filter.FALSE;
    }
}
