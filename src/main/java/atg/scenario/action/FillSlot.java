package atg.scenario.action;

import atg.core.util.ResourceUtils;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.scenario.dms.DSSMessageSource;
import atg.scenario.targeting.Slot;
import atg.service.dynamo.LangLicense;

import java.util.Map;
import java.util.ResourceBundle;

/**
 * A ScenarioService action to fill a slot from a source slot item list.
 */
 
public class FillSlot extends SlotAction {

  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/action/FillSlot.java#2 $$Change: 651448 $";

  /**
   * Resource bundle
   */
  static final String MY_RESOURCE_NAME = "atg.scenario.ScenarioResources";
  /**
   * Loaded once when the class loads, in the licensed default locale.
   */
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  /**
   * Default priority.
   */
  static final int DEFAULT_PRIORITY = 0;

  /**
   * Name for 'priority' parameter.
   */
  public static final String PARAM_PRIORITY = "priority";

  /**
   * The flag to indicate whether the action should fire a slot items filled
   * message when a slot is filled for the first time.
   */
  private boolean mFireSlotItemsFilledMessage = false;

  /**
   * Message source used to fire the slot items filled message.
   */
  private DSSMessageSource mDSSMessageSource;

  /**
   * Get the priority of the fill.  The type of the value must be an instance
   * of Integer; if no priority is given, the default priority is used.
   */

  int getPriority(ProcessExecutionContext pContext)
  throws ProcessException {
    // The parameter is stored with type Integer, so a non-constant value of another type fails
    // inside getParameterValue before this cast.
    Integer priority = (Integer)getParameterValue(PARAM_PRIORITY, pContext);
    // An absent priority, or one that evaluates to null, gives DEFAULT_PRIORITY (0).
    if (priority == null) {
      return DEFAULT_PRIORITY;
    }
    return priority.intValue();
  }

  /**
   * Initialize the action.
   *
   * @param pParameters  A map of name/values pairs specified for this action.
   *
   * @exception atg.process.ProcessException
   */
  @Override
  public void initialize(Map pParameters)
  throws ProcessException {
    // Must come first, because the check below looks up the values, ids and targeter expressions
    // that the superclass is expected to store.
    super.initialize(pParameters);
    // store "priority" parameter
    storeOptionalParameter(pParameters, PARAM_PRIORITY, Integer.class);
    // At least one source of items is required. Without one, initialization fails instead of each
    // fill adding nothing.
    if ((getParameterExpression("values") == null) && 
        (getParameterExpression("ids") == null) && 
        (getParameterExpression("targeter") == null)) {
      throw new ProcessException(ResourceUtils.getMsgResource("slotActionNoValuesIdsOrTargeter",
                                                               MY_RESOURCE_NAME,
                                                               sResourceBundle));
    }
  }

  /**
   * Execute the action given the context of the process being executed.
   *
   * @param pContext  The context of the process being executed.
   *
   * @exception atg.process.ProcessException
   */
  @Override
  protected void executeAction(ProcessExecutionContext pContext)
  throws ProcessException {
    // get the slot
    Slot slot = getSlot(pContext);
    // add the values
    slot.addAll(getValues(slot, pContext), getPriority(pContext));

    // If configured to, fire the slot items filled message when this is the
    // slot's first generation.
    if (mFireSlotItemsFilledMessage &&
        (slot != null) &&
        (slot.getGeneration() == Slot.PASSIVE_GENERATION) &&
        (mDSSMessageSource != null)) {
      // Generation 1 is taken to mean the slot's first fill, so the message fires only then and
      // not on later refills.
      mDSSMessageSource.fireSlotItemsFilledMessage(slot);
    }
  }

  /**
   * Get the name of this action.
   *
   * @return  The name of this action.
   */
  @Override
  public String getActionName() {
    return "fillSlot";
  }

  /**
   * Configure the action with a SlotActionConfiguration.  Throws a
   * ProcessException if the slot items filled message is to be fired but
   * no DSSMessageSource is configured.
   * 
   * @param pConfiguration - Configuration object.
   */
  @Override
  public void configure(Object pConfiguration) 
  throws ProcessException {
    // The superclass is configured first, then the fill-specific settings are read.
    super.configure(pConfiguration);
    // The configuration must be a SlotActionConfiguration; any other type throws
    // ClassCastException here.
    SlotActionConfiguration config = (SlotActionConfiguration)pConfiguration;
    mFireSlotItemsFilledMessage = config.isFireSlotItemsFilledMessage();
    if (mFireSlotItemsFilledMessage) {
      // The message source is read only when the message is enabled. Otherwise it stays null and
      // is never used.
      mDSSMessageSource = config.getDSSMessageSource();
      if (mDSSMessageSource == null) {
        Object[] args = new Object[] { getActionName() };
        // A missing source is reported at configuration time rather than at the first fill.
        throw new ProcessException(ResourceUtils.getMsgResource("fillSlotNoDSSMessageSource",
                                                                 MY_RESOURCE_NAME,
                                                                 sResourceBundle, 
                                                                 args));
      }
    }
  }
}
