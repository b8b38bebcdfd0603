package atg.scenario.xref.converter;

import atg.core.util.ResourceUtils;
import atg.dms.registry.MessageRegistry;
import atg.dms.registry.MessageType;
import atg.process.ProcessException;
import atg.scenario.ScenarioManagerService;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 * This converter converts the name of an event type into display name in the
 * available event set.
 **/
public class EventConverter extends ReferenceTargetConverterImpl
{
  //-------------------------------------
  // class version string
  //-------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/xref/converter/EventConverter.java#2 $$Change: 651448 $";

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
  // constructors
  //-------------------------------------

  /**
   * Default constructor that does not set the reference type.
   * This is the same as setting the reference type to null.
   **/
  public EventConverter()
  {
  }

  /**
   * Constructor that sets the reference type that is used to
   * match this converter with the XrefItems that require a chance
   * to convert themselves.
   *
   * @param pReferenceType the type of the reference.
   **/
  public EventConverter(String pReferenceType)
  {
    super(pReferenceType);
  }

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
   * @return the scenario manager service used to look up process event types by name.
   **/
  public ScenarioManagerService getScenarioManagerService()
  {
    return mScenarioManagerService;
  }

  //-------------------------------------
  // methods
  //-------------------------------------

  /**
   * Convert the given name of an event type to its display name in the
   * available event message type map from the scenario manager
   *
   * @param pString the name of the message type to be found in the available list
   * locate its display name.
   *
   * @return the display name that corresponds to the event message type name, or the
   * given name if the message type is not registered.
   *
   * @throws ProcessException if the name is null, there is no scenario manager,
   * or the message type has no display name.
   **/
  public Object getXrefItemValue(String pString)
    throws ProcessException
  {
    // Null is rejected before the manager is consulted, so this message appears even when no
    // manager is configured.
    if(pString == null)
    {
        Object[] args = new Object[] { "null", "java.util.String" };

      throw new ProcessException(ResourceUtils.getMsgResource("converterInvalidClass", MY_RESOURCE_NAME, sResourceBundle, args));
    }

    // get the manager that contains the list of available messages.
    ScenarioManagerService sms = getScenarioManagerService();

    if(sms == null)
        throw new ProcessException(ResourceUtils.getMsgResource("converterNoScenarioManager", MY_RESOURCE_NAME, sResourceBundle));

    // get the message registry and look up the name and get the display name, if possible.
    MessageRegistry mr = sms.getMessageRegistry();

    // The name is looked up exactly as given, in the registry that the manager returns at call
    // time.
    MessageType type = mr.getMessageType(pString);

    // An unregistered type passes through unchanged, so a result equal to the input does not show
    // whether the type exists.
    if(type == null)
      return pString;

    String displayName = type.getDisplayName();

    // A registered type without a display name is an error, unlike an unregistered one.
    if(displayName == null)
    {
        Object[] args = new Object[] { "event", pString };

        throw new ProcessException(ResourceUtils.getMsgResource("converterNoDisplayName", MY_RESOURCE_NAME, sResourceBundle, args));
    }

    return displayName;
  }
}
