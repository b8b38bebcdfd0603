package atg.scenario;

import atg.process.ProcessConstants;

/**
 * Constant definitions used in the scenario package.
 **/

public interface ScenarioConstants
  extends ProcessConstants
{
  /**
   * Class version string
   **/

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/ScenarioConstants.java#2 $$Change: 651448 $"; //$NON-NLS-1$

  //-------------------------------------
  // Scenario Property Definitions
  //-------------------------------------

  /**
   * The user visible name of the scenario's ScenarioInstances property.
   **/
  public static final String PROPERTY_SCENARIO_INSTANCES = "scenarioInstances"; //$NON-NLS-1$

  /**
   * The user visible name of the scenario's SlotInstances property.
   **/
  public static final String PROPERTY_SLOT_INSTANCES = "slotInstances"; //$NON-NLS-1$

  /**
   * The user visible name of the scenario's ReferenceType property.
   **/
  public static final String PROPERTY_REFERENCE_TYPE = "referenceType"; //$NON-NLS-1$

  /**
   * The user visible name of the scenario's ReferenceTarget property.
   **/
  public static final String PROPERTY_REFERENCE_TARGET = "referenceTarget"; //$NON-NLS-1$

  //-------------------------------------
  // Servlet Bean Attributes
  //-------------------------------------

  /**
   * A String.
   **/
  public static final String ATTR_SCENARIO_REDIRECT = "scenarioRedirect"; //$NON-NLS-1$

}
