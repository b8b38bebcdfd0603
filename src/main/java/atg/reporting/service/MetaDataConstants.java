package atg.reporting.service;

//-----------------------------------------------------------------------------------------
//-----------------------------------------------------------------------------------------
/**
 * This interface contains constants used to describe the meta-data for datasets.
 */

public interface MetaDataConstants
{
//-----------------------------------------------------------------------------------------
// Class members
//-----------------------------------------------------------------------------------------

    /**
     * Class version string
     */

    public static String CLASS_VERSION =
               "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/MetaDataConstants.java#2 $$Change: 651448 $";

    /**
     * Defines the category of a variable with respect to the chart's x-axis.
     */

    public static final String AXIS_TIME   = "axisTime";
    /**
     * The axis and legend constants are distinct string values, so a variable's axis and legend
     * categories are told apart by the full string.
     */
    public static final String AXIS_ITEM   = "axisItem";

    /**
     * Defines the category of a variable with respect to the chart's legend.
     */

    public static final String LEGEND_TIME = "legendTime";
    public static final String LEGEND_ITEM = "legendItem";

    /**
     * Defines the type of a variable. Built-in types are integer and number.
     * This suffix can be appended to these keys to add extra information
     * about specific types.
     */

    public static final String VARIABLE = "variable";
    /**
     * BOOLEAN begins with a hyphen because it is appended to a type key, e.g. VARIABLE + BOOLEAN
     * gives "variable-boolean".
     */
    public static final String BOOLEAN  = "-boolean";

    /**
     * This suffix can be used to specify an enumerated type.
     */

    public static final String ENUMERATED = "-enumerated";

    /**
     * This suffix can be used to specify a generic string or number type.
     */

    public static final String DATASET_NAME = "-datasetName";
    /**
     * These suffixes also begin with a hyphen, e.g. VARIABLE + DATASET_NAME gives
     * "variable-datasetName".
     */
    public static final String FUNCTION_NAME = "-functionName";
    public static final String LABEL_NAME = "-labelName";
    public static final String MAPPER_NAME = "-mapperName";
    public static final String MAPPING_NAME = "-mappingName";

    /**
     * This prefix flags a mapping that has extra values.
     */

    public static final String EXTRAPOLATED = "extrapolated-";

    /**
     * These prefixes categorize a time that appears on the x-axis.
     */

    public static final String TIME_TIMESTAMPDIFF = "time-timestampdiff-";
    /**
     * These are prefixes and end with a hyphen, so the following text joins directly, e.g.
     * TIME_TIMEPERIOD + "x" gives "time-timeperiod-x".
     */
    public static final String TIME_TIMEPERIOD = "time-timeperiod-";
    public static final String AMOUNT_TIMEPERIOD = "amount-timeperiod-";

    /**
     * String values used in boolean meta data.
     */

    public static final String GREATER_THAN_OR_EQUAL_TO = "greaterThanOrEqualTo";
    /**
     * These are lowercase text values, not Boolean objects.
     */
    public static final String LESS_THAN_OR_EQUAL_TO    = "lessThanOrEqualTo";
    public static final String TRUE                     = "true";
    public static final String FALSE                    = "false";

}
