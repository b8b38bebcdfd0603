package atg.ui.scenario.common;

//------------------------------------------------------------------------------

/**
 * Constants used by the Scenario framework.
 */
public interface ScenarioConstants
{

  //-------------------------------------
  // Class version string
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/common/ScenarioConstants.java#2 $$Change: 651448 $";

  // Constants

  /** Interface name for the scenario KernalPort */
  public static final String SCENARIO_CLIENT = "scenarioClient";

  /** Name of the servlet bean addin to the ViewExtension */
  public static final String SCENARIO_VIEW_EXTENSION = "scenarioViewExtension";

  /** Property name which identifies pdl people elements. */
  public static final String PEOPLE_CONSTRUCT = "people-element";

  /** Property name which identifies pdl content filter elements. */
  public static final String CONTENT_FILTER_CONSTRUCT = "content-filter";
  
} // end of interface
