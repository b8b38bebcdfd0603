/*
 * Shared string constants for slot code: property names for profile-backed slot records, a
 * transaction manager component path, and the resource bundle name from which the three slot
 * property editors load their labels.
 */
package atg.scenario.targeting;

public interface SlotConstants {
  
  //-------------------------------------
  /**
   * Constants for DSS Slot.
   */
  public static final String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/targeting/SlotConstants.java#2 $$Change: 651448 $";
    
  //----------------------------------------
  
  public static final String PROPERTY_ID = "id";
  public static final String PROFILE_SLOT_TYPE = "profileSlot";
  public static final String PROPERTY_SLOT_NAME = "slotName";
  public static final String PROPERTY_SLOT_OFFSET = "offset";
  public static final String PROPERTY_SLOT_ITEMS = "slotItems";
  public static final String PROPERTY_SLOT_PRIORITIES = "slotItemPriorities";
  public static final String PROPERTY_SLOT_PROFILE = "user";
  public static final String TRANS_MGR="/atg/dynamo/transaction/TransactionManager";
  /**
   * Holds the same bundle name as the private RESOURCE_NAME in Slot, so both read one resource
   * file.
   */
  public static final String MY_RESOURCE_NAME = "atg.scenario.targeting.SlotResources";
  
}
