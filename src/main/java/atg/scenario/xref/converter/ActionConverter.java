package atg.scenario.xref.converter;

import atg.core.util.ResourceUtils;
import atg.process.ProcessException;
import atg.process.configuration.ActionDescriptor;
import atg.process.configuration.ActionRegistry;
import atg.process.configuration.ProcessManagerConfiguration;
import atg.scenario.ScenarioManagerService;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 * This converter converts action name string into display names from the
 * available action set.
 **/
public class ActionConverter extends ReferenceTargetConverterImpl
{
  //-------------------------------------
  // class version string
  //-------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/xref/converter/ActionConverter.java#2 $$Change: 651448 $";

  //-------------------------------------
  // message resources
  //-------------------------------------

  /**
   * The name of the resource bundle where messages are kept.
   **/
  static final String MY_RESOURCE_NAME = "atg.scenario.ScenarioResources";
  
  /**
   * Cache of the Resources
   */
  private static ResourceBundle sResourceBundle = 
      ResourceBundle.getBundle(MY_RESOURCE_NAME,LangLicense.getLicensedDefault());

  //-------------------------------------
  // properties
  //-------------------------------------

  transient ScenarioManagerService mScenarioManagerService;

  /**
   * Set the scenario manager service for this converter.
   *
   * @param pScenarioManagerService
   **/
  public void setScenarioManagerService(ScenarioManagerService pScenarioManagerService)
  {
    // The field is transient, so a deserialized converter has no manager, and getXrefItemValue
    // throws until this is set again.
    mScenarioManagerService = pScenarioManagerService;
  }

  /**
   * Get the scenario manager service for this converter.
   *
   * @return the scenario manager service used to look up actions by name.
   **/
  public ScenarioManagerService getScenarioManagerService()
  {
    return mScenarioManagerService;
  }

  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Default constructor
   **/
  public ActionConverter()
  {
  }

  /**
   * Constructor that sets the reference type that is used to
   * match this converter with the XrefItems that require a chance
   * to convert themselves.
   *
   * @param pReferenceType the type of the reference.
   **/
  public ActionConverter(String pReferenceType)
  {
    super(pReferenceType);
  }

  /**
   * Convert the given name of an action to its display name in the
   * action registry of the scenario manager.
   *
   * @param pString the name of the action to be found in the registry to
   * locate its display name.
   *
   * @return the display name that corresponds the action, or the given name
   * if no action with that name is registered.
   *
   * @throws ProcessException if the name is null, there is no scenario manager,
   * or the matching action has no display name.
   **/
  public Object getXrefItemValue(String pString)
    throws ProcessException
  {
    // Null is rejected before the manager is consulted, so the caller gets the invalid-class
    // message even when no manager is configured.
    if(pString == null)
    {
        Object[] args = new Object[] { "null", "java.util.String" };

        throw new ProcessException(ResourceUtils.getMsgResource("converterInvalidClass", MY_RESOURCE_NAME, sResourceBundle, args));
    }


    // get the manager that contains the list of available actions.
    ScenarioManagerService sms = getScenarioManagerService();

    if(sms == null)
        throw new ProcessException(ResourceUtils.getMsgResource("converterNoScenarioManager", MY_RESOURCE_NAME, sResourceBundle));
    // get the action registry and look up the name and get the display name, if possible.
    ProcessManagerConfiguration smc = sms.getProcessManagerConfiguration();
    // The whole action list is walked on every call and nothing is cached, so actions registered
    // later are found.
    ActionRegistry actionRegistry = smc.getActionRegistry();

    ActionDescriptor[] actions = actionRegistry.getActions();

    for (int i = 0; i < actions.length; i++)
    {
      ActionDescriptor action = actions[i];

      String currentActionName = action.getName();

      // Matching is exact and case-sensitive, and the first action carrying the name wins.
      if(pString.equals(currentActionName))
      {
        String displayName = action.getDisplayName();

        // A matching action without a display name is an error, unlike an unknown name, which
        // passes through.
        if(displayName == null)
        {
          Object[] args = new Object[] { "action", pString };

          throw new ProcessException(ResourceUtils.getMsgResource("converterNoDisplayName", MY_RESOURCE_NAME, sResourceBundle, args));
        }

        return displayName;
      }
    }

    // An unknown name comes back unchanged, so a result equal to the input does not show whether
    // the action exists.
    return pString;
  }
}
