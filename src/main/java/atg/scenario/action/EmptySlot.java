package atg.scenario.action;

import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.scenario.targeting.Slot;
import atg.service.dynamo.LangLicense;

import java.util.Collection;
import java.util.ResourceBundle;

/**
 * A ScenarioService action that empty a slot of its items.  Slot must be
 * specified by either giving 'slotDesc' or 'slotName' and possible
 * 'categoryNames'.
 * <p>
 * If "values" are not specified then all items are removed from the slot.
 */
 
public class EmptySlot extends SlotAction {

  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/action/EmptySlot.java#2 $$Change: 651448 $";

  /**
   * Resource bundle
   */
  static final String MY_RESOURCE_NAME = "atg.scenario.ScenarioResources";
  /**
   * Loaded once when the class loads, in the licensed default locale.
   */
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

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

    // get the values
    Collection values = getValues(slot, pContext);
    // empty the slot if specified or all of it
    if (values != null) {
      // Any non-null collection means selective removal. An empty collection removes nothing and
      // leaves the slot as it was.
      slot.removeAll(values);
    }
    else {
      // Only a null values result clears the whole slot.
      slot.clear();
    }
  }

  /**
   * Get the name of this action.
   *
   * @return  The name of this action.
   */
  @Override
  public String getActionName() {
    return "emptySlot";
  }
}
