package atg.scenario.userprofiling;

import atg.scenario.ScenarioConstants;
import atg.service.dynamo.LangLicense;
import atg.userprofiling.PropertyManager;

import java.util.ResourceBundle;

/**
 * This class manages the names of additional properties used in defining ScenarioProfiles.
 */

public class ScenarioPropertyManager
  extends PropertyManager
  implements ScenarioConstants
{
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/userprofiling/ScenarioPropertyManager.java#2 $$Change: 651448 $";

  // scenario specific convenience references from PropertyManager:
  //------------------------

  static final String MY_RESOURCE_NAME =
    "atg.scenario.ScenarioResources";

  /**
   * The bundle is loaded once, when the class is initialized, in the locale that
   * LangLicense.getLicensedDefault() returns. If the bundle cannot be found, getBundle throws and
   * class initialization fails.
   */
  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  // Property Names:
  //----------------------

  /**
   * Name for the property that holds the collection of ScenarioInstances
   * in the ScenarioInstanceSet object. (The 'scenarioInstances' string.)
   */
  String mScenarioInstancesPropertyName = "scenarioInstances";

  /**
   * Get the propertyname for the collection of ScenarioInstances
   * in a ScenarioInstanceSet object.  (The 'scenarioInstances' string.)
   * @return the property name
   */
  public String getScenarioInstancesPropertyName() {
    // Returns "scenarioInstances" until the setter replaces it.
    return mScenarioInstancesPropertyName;
  }

  /**
   * Set the propertyname for the collection of ScenarioInstances
   * in a ScenarioInstanceSet object.
   * @param pPropertyName the property name
   */
  public void setScenarioInstancesPropertyName(String pPropertyName) {
    // The value is stored as given, including null. Nothing here checks that it names a real
    // property.
    mScenarioInstancesPropertyName = pPropertyName;
  }

  /**
   * Name for the property that holds the collection of SlotInstances
   * in a ScenarioInstance object. (The 'slotInstances' string.)
   */
  String mSlotInstancesPropertyName = "slotInstances";

  /**
   * Get the propertyname for the collection of SlotInstances
   * in a ScenarioInstance object. (The 'slotInstances' string.)
   * @return the property name
   */
  public String getSlotInstancesPropertyName() {
    // Returns "slotInstances" until the setter replaces it.
    return mSlotInstancesPropertyName;
  }

  /**
   * Set the propertyname for the collection of SlotInstances
   * in a ScenarioInstance object.
   * @param pPropertyName the property name
   */
  public void setSlotInstancesPropertyName(String pPropertyName) {
    mSlotInstancesPropertyName = pPropertyName;
  }

} // end of class
