/*
 * Gathers shared string constants in an interface; fields declared in an interface are implicitly
 * public, static and final, so each one here is a constant that implementing or referencing
 * classes can use directly.
 */
package atg.reporting.template;

public interface TemplateConstants {
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/template/TemplateConstants.java#2 $$Change: 651448 $";

  //---------------------------------------
  // Constants for descriptor values and editor names
  //
  String CHART_TEMPLATE = "chart-template";
  String REPORT_TEMPLATE = "report-template";
  String SECTION = "section";
  String NAME = "name";
  String REGISTRY_DESCRIPTOR = "registry-descriptor";
  String TITLE = "title";
  /**
   * TEMPLATE and COLLAGE hold camel-case values, unlike the hyphenated lower-case keys such as
   * CHART_TEMPLATE, so the two chart-related constants are different strings and not
   * interchangeable.
   */
  String TEMPLATE = "chartTemplate";
  String COLLAGE = "collageTemplate";
  /**
   * Names ending in Editor are capitalized and differ in form from the lower-case keys around
   * them.
   */
  String COLLAGE_EDITOR = "CollageEditor";
  String TITLE_EDITOR = "TitleEditor";
  String TYPE_EDITOR = "TypeEditor";
  String TYPE = "type";
  String PROPERTY = "property";
  String VALUES_EDITOR = "ValuesEditor";
  String EXPANDED = "expanded";
  /**
   * TRUE and FALSE are strings, so text values are compared against them with equals rather than
   * as booleans.
   */
  String TRUE = "true";
  String FALSE = "false";
  String VALUE = "value";
  String DATASET = "dataset";
  String MAPPER = "mapper";
  String TOP_N = "top-n";
  String MAPPING = "mapping";
  String FUNCTION = "function";
  String LABEL = "label";
  String FILTER_EXPRESSION = "filter-expression";
  String TIME_EDITOR = "TimeEditor";
  String ENABLED = "enabled";
  String FREQUENCY = "frequency";
  String SCHEDULE = "schedule";
  String TIME_PERIOD = "time-period";
  String DEFAULT_FUNCTION = "default-function";
  String FROM_TIME = "from-time";
  String TO_TIME = "to-time";
  String TIME_VALUE = "time-value";
  String FIELD = "field";
  String AMOUNT = "amount";
  String TO_DATE = "to-date";
  String AXIS_EDITOR = "AxisEditor";
  String DISPLAYNAME = "displayname";
  String ID = "id";
  String TABLE = "table";
  String COLUMN = "column";
  String CUSTOM = "custom";
  String LEGEND_EDITOR = "LegendEditor";
  String GENERATE_EDITOR = "GenerateEditor";
}
