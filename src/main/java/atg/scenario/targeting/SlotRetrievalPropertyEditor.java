package atg.scenario.targeting;

import atg.beans.TaggedPropertyEditor;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**************************************************************************
 * A tagged property editor for the {@link Slot#setRetrieval Retrieval}
 * property.
 * This propery editor has the following possible values
 *   <dl>
 *     <dt>STATIC_RETRIEVAL</dt>
 *         <dd>Items are retrieved sequentially</dd>
 *     <dt>ROTATING_RETRIEVAL</dt>
 *         <dd>Items are retrieved sequentially, but when
 *         the end of the queue is reached sequencing starts again
 *         at the beginning of the queue.</dd>
 *     <dt>DESTRUCTIVE_RETRIEVAL</dt>
 *         <dd>Items are retrieved sequentially, but then removed
 *         from the queue after they have been retrieved.</dd>
 *   </dl>
 *************************************************************************/
public class SlotRetrievalPropertyEditor
  extends TaggedPropertyEditor
{

  //-------------------------------------
  /**
   * This is the class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/targeting/SlotRetrievalPropertyEditor.java#2 $$Change: 651448 $";
  
  /**
   * Loaded once at class load from the shared slot bundle in the licensed default locale.
   */
  public static final ResourceBundle RESOURCES =
    ResourceBundle.getBundle(SlotConstants.MY_RESOURCE_NAME,
                             LangLicense.getLicensedDefault());
  
  //-------------------------------------
  /**
   * Creates a new SlotRetrievalPropertyEditor.
   */
  public SlotRetrievalPropertyEditor(){
    // The three labels map by position onto the three retrieval values, so adding or reordering a
    // mode means changing both arrays together. A missing key fails construction with
    // MissingResourceException.
    super(new String[] {RESOURCES.getString("staticRetrieval"), 
                        RESOURCES.getString("rotatingRetrieval"),
                        RESOURCES.getString("destructiveRetrieval")},
      new int[] {Slot.STATIC_RETRIEVAL, 
                   Slot.ROTATING_RETRIEVAL,
                   Slot.DESTRUCTIVE_RETRIEVAL});
  }

}
