package atg.ui.scenario.expression;

import atg.nucleus.ConfigurationConstant;
import atg.nucleus.ConfigurationProperty;
import atg.nucleus.ConfigurationState;
import atg.scenario.targeting.Slot;
import atg.ui.component.model.ComponentClient;
import atg.ui.component.model.ComponentTreeObject;
import atg.ui.expreditor.targeting.ComponentChoiceExpression;
import atg.ui.process.expression.ProcessExpressionContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Specialized version of ComponentChoiceExpression which only displays slot
 * components if their generation is equal to 0.
 *
 */
public class ActiveSlotChoiceExpression extends ComponentChoiceExpression {
  //-------------------------------------
  // Class variables
  //-------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/expression/ActiveSlotChoiceExpression.java#2 $$Change: 651448 $";

  static String SLOT_CONTEXT_PATH = "/atg/registry/Slots";

  //-------------------------------------
  // Member variables
  //-------------------------------------

  Map mSlotConfigurationMap = new HashMap(11);

  //-------------------------------------
  // Methods
  //-------------------------------------

  //-------------------------------------
  /**
   * Overrides ComponentChoiceExpression to filter the list of components to
   * include only slots.
   */
  protected boolean validateComponent (ComponentTreeObject pComponent) {
    // isAssignableFrom also accepts any class that extends or implements Slot, so slot subclasses
    // are listed too.
    boolean isSlot = Slot.class.isAssignableFrom(pComponent.getComponentClass());

    return isSlot;
  }

  //-------------------------------------
  /**
   * Overrides ComponentChoiceExpression to filter the list of components to only
   * include active slots.
   */
  protected List getComponentList () {
    ComponentClient client = ((ProcessExpressionContext)getContext()).getProjectModel().getComponentClient();
    ComponentTreeObject[] components = client.listComponents(SLOT_CONTEXT_PATH);
    // If no components are listed under the slot path, this returns an immutable empty list, never
    // null.
    if (components == null) {
      return Collections.EMPTY_LIST;
    }

    // Filter out inactive slots
    List componentList = new ArrayList();
    // Integer.equals is true only for another Integer of value 0, so a generation stored as a Long
    // or a String "0" does not count as active.
    Integer activeValue = new Integer(0);
    for (int i = 0; i < components.length; i++) {
      try {
        String pathname = components[i].getPathname();
        // A slot that cannot be inspected throws SecurityException and is skipped; the loop goes
        // on with the next slot.
        ConfigurationState slotState = client.getConfigurationState(pathname);
        ConfigurationProperty generationProperty = slotState.getProperty("generation");
        // A slot whose generation is not a plain constant is never listed.
        if (generationProperty instanceof ConfigurationConstant) {
          if (((ConfigurationConstant)generationProperty).getConstantValue().equals(activeValue)) {
            componentList.add(components[i]);
          }
        }
      } catch (atg.security.SecurityException exc) {}
      // Catch exceptions caused by trying to inspect an inaccessible component
    } // end: loop through each component

    return componentList;
  }
}
