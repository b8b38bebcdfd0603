package atg.scenario.targeting;

import atg.beans.TaggedPropertyEditor;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**************************************************************************
 * A tagged property editor for the {@link Slot#setGeneration Generation}
 * property.
 * This propery editor has the following possible values
 *   <dl>
 *     <dt>ACTIVE_GENERATION</dt>
 *         <dd>The slot requests items when it is targeted while
 *             empty.</dd>
 *     <dt>PASSIVE_GENERATION</dt>
 *         <dd>The slot only renders the items that were added
 *             to it.</dd>
 *   </dl>
 *************************************************************************/
public class SlotGenerationPropertyEditor
  extends TaggedPropertyEditor
{

  //-------------------------------------
  /**
   * This is the class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/targeting/SlotGenerationPropertyEditor.java#2 $$Change: 651448 $";
  
  /**
   * Labels come from the shared slot bundle in the licensed default locale, loaded once when the
   * class loads.
   */
  public static final ResourceBundle RESOURCES =
    ResourceBundle.getBundle(SlotConstants.MY_RESOURCE_NAME,
                             LangLicense.getLicensedDefault());
  //-------------------------------------
  /**
   * Creates a new SlotGenerationPropertyEditor.
   */
  public SlotGenerationPropertyEditor(){
    // Labels and values pair up by position: label i selects value i, so both arrays must be
    // reordered together. A missing key throws MissingResourceException when the editor is built.
    super(new String[] {RESOURCES.getString("activeGeneration"), 
                        RESOURCES.getString("passiveGeneration")},
      new int[] {Slot.ACTIVE_GENERATION,
                   Slot.PASSIVE_GENERATION});
  }

}
