package atg.scenario.targeting;

import atg.beans.TaggedPropertyEditor;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**************************************************************************
 * A tagged property editor for the {@link Slot#setOrdering Ordering}
 * property.
 * This propery editor has the following possible values
 *   <dl>
 *     <dt>PRIORITY_SEQUENTIAL_ORDERING</dt>
 *         <dd>Items are sequenced a) by priority and b) by the
 *             order in which they were added to the slot.</dd>
 *     <dt>PRIORITY_RANDOM_ORDERING</dt>
 *         <dd>Items are sequenced a) by priority and b) in random
 *             order among items of equal priority.</dd>
 *   </dl>
 *************************************************************************/
public class SlotOrderingPropertyEditor
  extends TaggedPropertyEditor
{

  //-------------------------------------
  /**
   * This is the class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/targeting/SlotOrderingPropertyEditor.java#2 $$Change: 651448 $";
  
  /**
   * Loaded once at class load from the shared slot bundle in the licensed default locale.
   */
  public static final ResourceBundle RESOURCES =
    ResourceBundle.getBundle(SlotConstants.MY_RESOURCE_NAME,
                             LangLicense.getLicensedDefault());
  
  
  /**
   * Creates a new SlotOrderingPropertyEditor.
   */
  public SlotOrderingPropertyEditor(){
    // Labels pair with values by position, so the sequential label must stay first alongside
    // PRIORITY_SEQUENTIAL_ORDERING. A missing key fails construction with
    // MissingResourceException.
    super(new String[] {RESOURCES.getString("sequentialOrdering"), 
                        RESOURCES.getString("randomOrdering")},
          new int[] { Slot.PRIORITY_SEQUENTIAL_ORDERING, 
                      Slot.PRIORITY_RANDOM_ORDERING});
  }
  

}
