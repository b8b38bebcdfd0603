package atg.scenario.targeting;

import atg.core.util.ResourceUtils;
import atg.naming.NameResolver;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.scenario.dms.DSSMessageSource;
import atg.service.dynamo.LangLicense;
import atg.targeting.Targeter;
import atg.targeting.TargetingException;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;

/**************************************************************************
 * This is the main scenario Slot targeter class.
 * It represents a portion of a web site that can be filled by one or more
 * items as part of a scenario.
 * Items are added to the slot and returned when the slot is targeted.
 * With active generation the slot fires a slot item request message
 * through its DSSMessageSource when it is targeted while empty; with
 * passive generation it only returns the items that were added to it.
 * The retrieval setting determines the value sequence.
 * This can be a static sequence in which entries are always returned
 * from the start of the slot,
 * a rotating sequence in which the entries continuously rotate
 * (so the first item rotates to the last and so on) and
 * a destructive sequence- in which the entry is automatically
 * removed after it is retrieved.
 * In addition a slot defines an upper limit for the number of items
 * returned by a single render.
 *************************************************************************/
public class Slot
  extends GenericService
  implements Targeter, Serializable
{
  //-------------------------------------
  /**
   * This is the class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/targeting/Slot.java#2 $$Change: 651448 $";

  //----------------------------------------
  /**
   * This property means that the slot requests items from its message
   * source when it is targeted while empty.
   */
  public static final int ACTIVE_GENERATION = 0;
  /**
   * This property means that the slot should not request content by
   * itself.
   */
  public static final int PASSIVE_GENERATION = 1;

  //----------------------------------------
  /**
   * This property means that all fragments which are added to the
   * slot should always be available for targeting.
   */
  public static final int STATIC_RETRIEVAL = 0;
  /**
   * This property means that the fragments order continuously cycles so that
   * the first item rotates to last and so on.
   */
  public static final int ROTATING_RETRIEVAL = 1;
  /**
   * This property means that the fragment should be removed after it is
   * targeted.
   */
  public static final int DESTRUCTIVE_RETRIEVAL = 2;

  //----------------------------------------
  /**
   * This property means that items of equal priority keep the order in
   * which they were added.
   */
  public static final int PRIORITY_SEQUENTIAL_ORDERING = 0;
  /**
   * This property means that items of equal priority are shuffled.
   */
  public static final int PRIORITY_RANDOM_ORDERING = 1;

  // number of consumed items after which destructive retrieval trims the list
  private static final int MAXIMUM_CONSUMED = 100;
  
  // The default priority for items when nothing is specified
  protected static final int DEFAULT_PRIORITY = 0;
  
  /**
   * Tag written ahead of the state by writeObject and read back by readObject. The values are part
   * of the stream format, so changing them stops older streams from reading correctly.
   */
  static int SERIALIZE_REGISTERED = 0;
  static int SERIALIZE_UNREGISTERED = 1;

  //---------------------------------------------------------------------
  // Constants
  //---------------------------------------------------------------------

  private static final String DSS_MESSAGE_SOURCE_PATH = "/atg/scenario/DSSMessageSource";
  /**
   * Must name the same bundle as SlotConstants.MY_RESOURCE_NAME, which the property editors load
   * their labels from.
   */
  private static final String RESOURCE_NAME = "atg.scenario.targeting.SlotResources";
  private static final ResourceBundle RESOURCES =
    ResourceBundle.getBundle
       (RESOURCE_NAME, LangLicense.getLicensedDefault());
  


  //---------------------------------------------------------------------
  // Properties
  //---------------------------------------------------------------------

  //------------------------------------
  // Property: Generation
  //------------------------------------
  int mGeneration = PASSIVE_GENERATION;

  /**
   * <p>Defines the way the slot can get its content. Slots can have the following
   * content generation approaches:
   * <ul>
   *   <li>PASSIVE_GENERATION - Slots with PASSIVE_GENERATION only render the items
   *       that were added to them.</li>
   *   <li>ACTIVE_GENERATION - Slots with ACTIVE_GENERATION fire a slot item request
   *       message when they are targeted while empty.</li>
   * </ul>
   */
  public void setGeneration(int pGeneration) { mGeneration = pGeneration; }
  public int getGeneration() { return mGeneration; }

  //------------------------------------
  // Property: Retrieval
  //------------------------------------
  int mRetrieval = DESTRUCTIVE_RETRIEVAL;

  /**
   * <p>Defines the method the slot will use when rendering items. Slots
   * can have the following retrieval approaches:
   * <ul>
   *   <li>STATIC_RETRIEVAL - Render the items from the start of the slot each time.</li>
   *   <li>ROTATING_RETRIEVAL - Continuously rotate to the next item following
   *       the last item that was rendered.</li>
   *   <li>DESTRUCTIVE_RETRIEVAL - Remove an item each time one rendered.</li>
   * </ul>
   */
  public void setRetrieval(int pRetrieval) { mRetrieval = pRetrieval; }
  public int getRetrieval() { return mRetrieval; }

  //------------------------------------
  // Property: Ordering
  //------------------------------------
  int mOrdering = PRIORITY_SEQUENTIAL_ORDERING;

  /**
   * <p>Defines the way items with the same priority will be ordered.
   * Slots can have the following ordering approaches:
   * <ul>
   *   <li>PRIORITY_SEQUENTIAL_ORDERING - Keep the order in which items were added.</li>
   *   <li>PRIORITY_RANDOM_ORDERING - Use a pseudo-random approach as a tie-breaker.</li>
   * </ul>
   */
  public void setOrdering(int pOrdering) { mOrdering = pOrdering; }
  public int getOrdering() { return mOrdering; }

  //------------------------------------
  // Property: MaxRenderSize
  //------------------------------------
  int mMaxRenderSize = Integer.MAX_VALUE;

  /**
   * <p>Defines the maximum number of fragments this slot can render at one time.
   */
  public void setMaxRenderSize(int pMaxRenderSize) { mMaxRenderSize = pMaxRenderSize; }
  public int getMaxRenderSize() { return mMaxRenderSize; }

  //------------------------------------
  // Property: AllowDuplicates
  //------------------------------------
  boolean mAllowDuplicates;
  
  /**
   * <p>Defines whether the slot can contain duplicate items.
   */
  public void setAllowDuplicates(boolean pAllowDuplicates) { mAllowDuplicates = pAllowDuplicates; }
  public boolean getAllowDuplicates() { return mAllowDuplicates; }

  //------------------------------------
  // Property: Offset
  //------------------------------------
  int mOffset = 0;

  //------------------------------------
  // Property: ItemList
  //------------------------------------
  /**
   * The list of fragments that are available for targeting.
   */
  ArrayList mItemList = new ArrayList();

  //------------------------------------
  // Property: EntryMap
  //------------------------------------
  /**
   * The mapping used to store items and their priority
   */
  HashMap mEntryMap = new HashMap(11);

  //------------------------------------
  // Property: Dirty
  //------------------------------------
  boolean mDirty = false;

  //------------------------------------
  // Property: VaryingPriority
  //------------------------------------
  boolean mVaryingPriority = false;

  //------------------------------------
  // Property: MessageSource
  //------------------------------------
  /**
   * The DSSMessageSource resolved from the MessageSourcePath, used to
   * request items for this slot.
   */
  transient DSSMessageSource mMessageSource = null;

  //------------------------------------
  // Property: ValueType
  //------------------------------------
  Class mValueType;

  /**
   * <p>This property defines the Java class of the objects meant to be
   * contained within this slot.
   */
  public Class getValueType() { return mValueType; }
  public void setValueType(Class pValueType) { mValueType = pValueType; }

  //------------------------------------
  // Property: MessageSourcePath
  //------------------------------------
  String mMessageSourcePath = DSS_MESSAGE_SOURCE_PATH;

  /**
   * @return the component path to the DSSMessageSource this slot will request
   *         fragments from when a target method is invoked and there are no
   *         fragments currently in the slot.
   */
  public String getMessageSourcePath() { return mMessageSourcePath; }
  public void setMessageSourcePath(String pMessageSourcePath) { mMessageSourcePath = pMessageSourcePath; }

  //---------------------------------------------------------------------
  // Member Variables
  //---------------------------------------------------------------------

  transient String mSerializedName;

  //---------------------------------------------------------------------
  // Methods
  //---------------------------------------------------------------------

  /**
   * Adds the item to the slot.
   */
  public synchronized void add(Object pItem)
  {
    // Priority 0 does not set the varying-priority flag, so items added this way never trigger a
    // priority sort on their own.
    add (pItem, DEFAULT_PRIORITY);
  }


  /**
   * Adds the item to the slot.
   */
  public synchronized void add (Object pItem, int pPriority)
  {
    // Any change marks the slot dirty, so the next getRange sorts again before reading. Under
    // random ordering it also reshuffles.
    mDirty = true;
    // Once a non-default priority appears, the flag stays set until clear(), even if that item is
    // removed. Later renders keep sorting by priority.
    if (pPriority != DEFAULT_PRIORITY)
      mVaryingPriority = true;
    
    if (!mAllowDuplicates) {
      // The map is keyed by the item itself, so duplicates are detected through the item's equals
      // and hashCode.
      SlotEntry se = (SlotEntry)mEntryMap.get(pItem);
      if (se != null) {
        // A duplicate keeps its list position and can only gain priority. Example: an item added
        // at 5 and then again at 2 stays at 5.
        se.raisePriority(pPriority);
        
        if (isLoggingDebug())
          logDebug (ResourceUtils.getMsgResource
                    ("debugAddDuplicateItem", RESOURCE_NAME, RESOURCES,
                     new String[] {pItem.toString(),
                                     Integer.toString(pPriority),
                                     toString()}));
        return;
      }
    }
    
    // With duplicates allowed, each add makes a new entry but the map keeps only the last one.
    // remove() then takes out only the most recently added copy.
    SlotEntry se = new SlotEntry(pItem, pPriority);
    mItemList.add(se);
    mEntryMap.put(pItem,se);
    
    if (isLoggingDebug())
      logDebug (ResourceUtils.getMsgResource
                ("debugAddItem", RESOURCE_NAME, RESOURCES,
                 new String[] {pItem.toString(),
                                 Integer.toString(pPriority),
                                 toString()}));
  }


  /**
   * Adds the collection of items to the slot.
   */
  public synchronized void addAll(Collection pItems)
  {
    for (Iterator it = pItems.iterator(); it.hasNext();)
      add(it.next(), DEFAULT_PRIORITY);
  }
  
  /**
   * Adds the collection of items to the slot.
   */
  public synchronized void addAll(Collection pItems, int pPriority)
  {
    for (Iterator it = pItems.iterator(); it.hasNext();)
      add(it.next(), pPriority);
  }
  
  
  /**
   * Removes the item from the slot. The item is looked up
   * in the entry map.
   */
  public synchronized void remove(Object pItem)
  {
    SlotEntry se = (SlotEntry)mEntryMap.remove(pItem);
    if (se != null){
      mDirty = true;
      // Under destructive retrieval this drops consumed placeholders and resets the offset, so the
      // index found next refers to the compacted list.
      trimConsumedItems();
      // SlotEntry does not override equals, so this finds the entry by identity.
      int i = mItemList.indexOf(se);
      // Example for the adjustment below: with [a,b,c,d] and offset 2 (next is c), removing a
      // leaves [b,c,d] with offset 1, which still points at c.
      mItemList.remove(i);
      // because we've removed an item, we need to
      // decrement our offset so we'll keep
      // the item sequence right.
      if (mOffset > i)
        mOffset--;
      if (isLoggingDebug())
        logDebug (ResourceUtils.getMsgResource
                  ("debugRemoveItem", RESOURCE_NAME, RESOURCES,
                   new String[] {pItem.toString(), toString()}));
    } else
      if (isLoggingDebug())
        logDebug (ResourceUtils.getMsgResource
                  ("debugRemoveNonexistentItem", RESOURCE_NAME, RESOURCES,
                   new String[] {pItem.toString(), toString()}));
  }

  /**
   * Removes a collection of items from the slot.
   */
  public synchronized void removeAll(Collection pItems)
  {
    for (Iterator it = pItems.iterator(); it.hasNext();)
      remove(it.next());
  }

  // Returns the number of entries in the item list, including consumed ones
  public synchronized int getEntryCount(){
    // Counts consumed placeholders still waiting to be trimmed, so this can exceed the number of
    // items a render returns.
    return mItemList.size();
  }

  /**
   * Removes all of the items from the slot.
   */
  public synchronized void clear()
  {
    if (isLoggingDebug())
      logDebug (ResourceUtils.getMsgResource
                ("debugClear", RESOURCE_NAME, RESOURCES));

    mItemList.clear();
    mEntryMap.clear();
    mOffset = 0;
    // An empty list needs no sort. With the flag reset, later renders keep insertion order until a
    // non-default priority is added again.
    mDirty = false;
    mVaryingPriority = false;
  }


  /**
   * Returns an array of objects based on the slot's
   * configuration, with no limit on the number of items.
   * @param pNameResolver The name resolver used to locate the message source.
   * @return an array of objects as requested.
   * @exception TargetingException when an unrecoverable error occurs.
   */
  public Object[] target(NameResolver pNameResolver) throws TargetingException
  {
    // Integer.MAX_VALUE is still capped by MaxRenderSize in getRange.
    return target(pNameResolver, 0, Integer.MAX_VALUE);
  }


  /**
   * This method will return at most the number of items as indicated by the
   * pMaxNumber parameter. If the number of items requested is greater than
   * the number of items in the slot, then all the items in the slot will be
   * returned.
   * @param pNameResolver The name resolver used to locate the message source.
   * @param pMaxNumber the maximum number of items to be returned from this targeter.
   * @return an array of objects as requested. If more items are requested
   * than are contained in the targeter, then all items are returned.
   * @exception TargetingException when an unrecoverable error occurs.
   */
  public Object[] target(NameResolver pNameResolver, int pMaxNumber)
             throws TargetingException
  {
    return target(pNameResolver, 0, pMaxNumber);
  }


  /**
   * This method will return at most the number of items as indicated by the
   * pMaxNumber parameter. If the slot uses active generation and is empty,
   * a slot item request message is fired first.
   * @param pNameResolver The name resolver used to locate the message source.
   * @param pStartIndex the starting offset in the list of items at which to start retrieving items.
   * @param pMaxNumber the maximum number of items to be returned from this targeter.
   * @return an array of objects as requested. If more items are requested
   * than are contained in the targeter, then all items are returned.
   */
  public synchronized Object[] target(NameResolver pNameResolver, int pStartIndex, int pMaxNumber)
             throws TargetingException
  {
    // Emptiness is the list size, which includes consumed placeholders. getRange trims them once
    // every entry is consumed, so a drained slot reads as empty here.
    if ((mGeneration == ACTIVE_GENERATION) && (mItemList.size() == 0)) {
       // The message source is transient and resolved lazily, so it is looked up again after
       // deserialization.
       if (mMessageSource == null)
        mMessageSource =
          (DSSMessageSource)pNameResolver.resolveName(getMessageSourcePath());
      
      if (isLoggingDebug())
        logDebug (ResourceUtils.getMsgResource
                  ("debugRequestItems", RESOURCE_NAME, RESOURCES));
      
      // The request is fired before the range is read; the range is whatever the list holds when
      // getRange runs.
      mMessageSource.fireSlotItemRequestMessage(this);
    }

    // getRange is not synchronized itself; this call runs while holding the slot's lock.
    return getRange(pStartIndex, pMaxNumber);
  }

  /**
   * Returns at most <code>pMaxNumber</code> number of items from the
   * specified position. Note that slot ordering takes place at this
   * time.
   * @param pStartIndex the starting offset in the list of items at which to start retrieving items.
   * @param pMaxNumber the maximum number of items to be returned from this targeter.
   * @return the array of items.
   */
  protected Object[] getRange (int pStartIndex, int pMaxNumber)
  {
    if (isLoggingDebug())
      logDebug (ResourceUtils.getMsgResource
                ("debugGetRange", RESOURCE_NAME, RESOURCES,
                 new String[] {Integer.toString(pStartIndex),
                                 Integer.toString(pMaxNumber),
                                 toString()}));

    // Sorting waits for the first render after a change, so a run of adds costs a single sort.
    if (mDirty) {
      sortItems();
      mDirty = false;
    }

    // -1 means no limit
    if (pMaxNumber == -1)
      pMaxNumber = Integer.MAX_VALUE;
    
    // We need to put an upper bound on the render size.  Here it is.
    pMaxNumber = Math.min (pMaxNumber, mMaxRenderSize);

    int offset;
    int len;
    Object[] items;
    switch (mRetrieval){
    case STATIC_RETRIEVAL:
      // Note that static retrieval does not include the offset value.
      // In fact it will ignore it altogether.
      len = Math.min (pMaxNumber, Math.max(0, mItemList.size() - pStartIndex));
      // Static retrieval reads from pStartIndex and changes no state. A start past the end yields
      // an empty array. Example: 5 items, start 3, max 10 gives items 3 and 4.
      items = new Object[len];
      for (int i = 0; i < len; i++)
        items[i] = ((SlotEntry)mItemList.get(i+pStartIndex)).getItem();
    return items;

    case ROTATING_RETRIEVAL:
      // in rotating retrieval the requested offset means
      // "how many set should I skip".
      len = Math.min (pMaxNumber, Math.max(0, mItemList.size() - pStartIndex));
      // len is at most size minus start, so one call never returns the same entry twice even
      // though reading wraps.
      int size = mItemList.size();
      items = new Object[len];
      // The start index first advances the stored rotation, reduced modulo size. Example: size 5,
      // offset 3, start 4 gives 7, then 2.
      if (pStartIndex != 0 && size > 0){
        mOffset+=pStartIndex;
        while(mOffset >= size)
          mOffset -= size;                
      }
      // The offset wraps to 0 at the end of the list and ends one past the last entry read, so the
      // next render continues from there.
      for (int i = 0; i < len; i++){
        if (mOffset >= size)
          mOffset -= size;
        items[i] = ((SlotEntry)mItemList.get(mOffset++)).getItem();
      }
      return items;
    
    case DESTRUCTIVE_RETRIEVAL:
      // The start counts from the first unconsumed entry and is clamped to the list size, so an
      // oversized start gives an empty result.
      offset = Math.min(mItemList.size(), mOffset + pStartIndex);
      // Skipped entries are trimmed with the consumed ones, so they leave the map as well.
      for (int i = mOffset; i < offset; i++) {
        mEntryMap.remove(((SlotEntry)mItemList.get(i)).getItem());
        mItemList.set(i, "null");
      }
      len = Math.min(pMaxNumber, mItemList.size() - offset);
      items = new Object[len];
      for (int i = 0; i < len; i++) {
        Object item = ((SlotEntry)mItemList.get(offset+i)).getItem();
        items[i] = item;
        // Consumed items leave the map at once, so duplicate checks and getCurrentItems no longer
        // see them. Their list position keeps a placeholder until trimmed.
        mEntryMap.remove(item);
        // The placeholder keeps later indexes stable until trimConsumedItems removes everything
        // before the offset.
        mItemList.set(offset+i, "null");
      }
      mOffset = offset + len;
      // Trim when everything is consumed or when MAXIMUM_CONSUMED entries are used up. Example:
      // with 250 entries the trim happens at offset 100; with 30 entries it happens at 30.
      if (mOffset >= Math.min(mItemList.size(), MAXIMUM_CONSUMED))
        trimConsumedItems();

      break;
    
    default:
      // An unknown retrieval value returns null rather than an array.
      items = null;
      break;
    }
    return items;
  }
  
  
  /**
   * Trims first because consumed placeholders are not SlotEntry objects and cannot be compared
   * during the priority sort.
   */
  protected void sortItems()
  {
    // Let's make sure we aren't sorting over null values
    trimConsumedItems();
    
    if (mOrdering == PRIORITY_RANDOM_ORDERING) {
      Collections.shuffle(mItemList);
    }
    
    // Collections.sort is stable, so after the shuffle only the order among equal priorities stays
    // random. Without varying priorities the sort is skipped and the list keeps insertion or
    // shuffled order.
    if (mVaryingPriority) {
      Collections.sort(mItemList);
    }
  }

  /**
   * This method removes all the objects that have been consumed (offset-1) at
   * the beginning of the queue.
   */
  protected void trimConsumedItems ()
  {
    // Only destructive retrieval leaves consumed entries, and every index below the offset holds a
    // placeholder.
    if ((mRetrieval == DESTRUCTIVE_RETRIEVAL) && (mOffset > 0)) {
      mItemList.subList(0, mOffset).clear();
      mOffset = 0;
    }
  }

  /**
   * Returns a readable string describing the contents of the slot.
   */
  public String toString(){
    // An asterisk marks the entry at the current offset, and a trailing " *" means the offset is
    // past the last entry. Consumed entries print as "null".
    StringBuffer sb = new StringBuffer("[");
    for (int i = 0; i < mItemList.size(); i++){
      if (i > 0)
        sb.append(", ");
      if (i == mOffset)
        sb.append('*');
      sb.append(mItemList.get(i).toString());
    }
    sb.append(']');
    if (mItemList.size() == mOffset)
      sb.append(" *");
    return sb.toString();
  }

  private void writeObject (ObjectOutputStream pOut)
       throws IOException
  {
    // A slot registered in Nucleus is written as its name only, so reading it back yields the live
    // component. An unregistered slot writes its full state.
    String absoluteName = getAbsoluteName();
    if (absoluteName == null) {
      pOut.writeInt(SERIALIZE_UNREGISTERED);
      pOut.defaultWriteObject();
    } else {
      pOut.writeInt(SERIALIZE_REGISTERED);
      pOut.writeObject(absoluteName);
    }
  }

  private void readObject (ObjectInputStream pIn)
       throws IOException, ClassNotFoundException
  {
    int type = pIn.readInt();
    // Any tag other than the unregistered one is read as a name, so both sides must use the same
    // tag values.
    if (type == SERIALIZE_UNREGISTERED) {
      pIn.defaultReadObject();
      mSerializedName = null;
    } else
      mSerializedName = (String)pIn.readObject();
  }

  Object readResolve () throws ObjectStreamException
  {
    // A registered slot is replaced by the component bound under that name in the global Nucleus.
    // If nothing is bound there, deserialization fails.
    if (mSerializedName == null)
      return this;
    else {
      // Replace this object with the actual Nucleus object when we deserialize
      Object slot = Nucleus.getGlobalNucleus().resolveName(mSerializedName);
      if (slot == null)
        throw new InvalidObjectException(ResourceUtils.getMsgResource
                                         ("slotCantDeserialize",
                                          RESOURCE_NAME, RESOURCES,
                                          new String[] {mSerializedName}));
      return slot;
    }
  }

  /**
   * Returns a copy of the items currently in the slot.
   *
   * @return a collection of all the items in the slot.
   */
  public synchronized Collection getCurrentItems () {

    ArrayList currentitems = null;

    if (mEntryMap != null) {
      currentitems = new ArrayList();
      // Items come from the map keys, so consumed items are left out and each distinct item
      // appears once. The order is not the slot order.
      currentitems.addAll (mEntryMap.keySet());
      
      return currentitems;
    }
    
    return null;
  }

  /**
   * This class maintains the priority of each item within a Slot.
   */

  protected static class SlotEntry
    implements Comparable, Serializable
  {
    //-------------------------------------
    /**
     * This is the class version string
     */
    public static final String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/targeting/Slot.java#2 $$Change: 651448 $";

    //---------------------------------------------------------------------
    // Member Variables
    //---------------------------------------------------------------------

    private int priority;
    private Object item;
    
    //---------------------------------------------------------------------
    // Properties
    //---------------------------------------------------------------------

    //------------------------------------
    // Property: Item
    //------------------------------------

    Object getItem() { return item; }

    //------------------------------------
    // Property: Priority
    //------------------------------------

    int getPriority() { return priority; }
    /**
     * Priority only rises, so re-adding an item never demotes it.
     */
    void raisePriority(int rpriority) { 
      if (rpriority > priority)
        priority = rpriority; 
    }

    
    //---------------------------------------------------------------------
    // Constructor
    //---------------------------------------------------------------------

    SlotEntry(Object itm, int ppriority) {
      priority = ppriority;
      item = itm;
    }

    /**
     * Determines the ordering of two SlotEntries, higher priority first.
     * @param obj The object to be compared to this object.
     */
    public int compareTo(Object obj){
      // Higher priority sorts first. Example: this at 5 against another at 2 gives -3, so this
      // entry comes first.
      return ((((SlotEntry) obj).priority) - priority) ;
    }

    public String toString(){
      // Shown as item(priority) in the slot's debug string.
      return item.toString()+'('+priority+')';
    }
  }
}
