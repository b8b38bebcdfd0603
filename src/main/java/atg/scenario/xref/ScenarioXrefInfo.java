package atg.scenario.xref;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class is to keep the state of the cross-referencing information for
 * a particular scenario.  The list of items is a set of all references that
 * are affected when a scenario's scenario name or filter name
 * is changed.
 */

public class ScenarioXrefInfo
{
  //-------------------------------------
  //  Constants
  //-------------------------------------

  // Marker for class version
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/xref/ScenarioXrefInfo.java#2 $$Change: 651448 $";


  //-------------------------------------
  //  Member variables
  //-------------------------------------

  // A synchronizer for the list of reference items
  Object mXrefItemSynchronizer = new Object();

  // The name of the scenario that contains references to other items
  String mScenarioName;

  // List of reference items
  ArrayList mXrefItems;

  //-------------------------------------
  //  Constructors
  //-------------------------------------

  /**
   * Default Constructor
   */
  public ScenarioXrefInfo() { }

  /**
   * Constructor with the scenario name parameter
   * @param pScenarioName the name of the scenario
   */
  public ScenarioXrefInfo(String pScenarioName) {
    mScenarioName = pScenarioName;
  }

  //-------------------------------------
  //  Public methods
  //-------------------------------------

  /**
   * Accessor for the name of the scenario whose filters or conditions reference
   * given database items
   * @param pScenarioName the name of the scenario
   */
  public void setScenarioName(String pScenarioName) {
    mScenarioName = pScenarioName;
  }

  /**
   * Accessor for the name of the scenario whose filters or conditions reference
   * given database items
   * @return String value of the scenario name
   */
  public String getScenarioName() { return mScenarioName; }

  /**
   * Accessor for a bulk request to set the array of XrefItems
   * @param pXrefItems the array of items
   */
  public void setXrefItems(XrefItem[] pXrefItems) {
    // A null array leaves the current list untouched rather than clearing it. A non-null array
    // replaces the list wholesale, and duplicates in it are kept because this path skips the
    // equality scan that addXrefItem uses.
    if (pXrefItems == null) 
      return;

    // The new list is both assigned and filled under the lock, so synchronized readers see either
    // the old list or the complete new one.
    synchronized(mXrefItemSynchronizer) {
      mXrefItems = new ArrayList(pXrefItems.length);
      for (int i=0; i < pXrefItems.length; i++)
        mXrefItems.add(pXrefItems[i]);
    }
  }

  /**
   * Accessor for a bulk request to return the array of XrefItems
   * @return the array of items
   */
  public XrefItem[] getXrefItems() {
    // Returns null, not an empty array, when no items were ever set or added.
    if (mXrefItems == null)
      return null;

    // Each call returns a new array, so callers may change it without altering the stored list.
    // The XrefItem objects themselves are shared.
    XrefItem[] list;
    synchronized(mXrefItemSynchronizer) {
      list = (XrefItem[]) mXrefItems.toArray(new XrefItem[mXrefItems.size()]);
    }
    return list;
  }

  /**
   * Method to add an XrefItem to the list
   * @param pXrefItem a XrefItem object to be added
   */
  public void addXrefItem(XrefItem pXrefItem) {
    addXrefItem(pXrefItem, false);
  }

  /**
   * Method to add an XrefItem to the list
   * @param pXrefItem a XrefItem object to be added
   * @param pPropagateName if true, record this object's scenario name
   * in the item regardless of the name in the input item
   */
  public void addXrefItem(XrefItem pXrefItem,
                          boolean pPropagateName) {

    if (pXrefItem == null)
      return;

    synchronized (mXrefItemSynchronizer) {
      // The list is created lazily on the first add.
      if (mXrefItems == null)
        mXrefItems = new ArrayList();

      // Always use the scenario name set in this object if the flag is true
      // do not rely on the input scenario name
      if (pPropagateName)
        pXrefItem.setScenarioName(getScenarioName());
      
      // Only insert if the item does not already exist
      boolean addItem = true;
      // The name is propagated before this scan, so duplicates are judged with this object's
      // scenario name. The caller's item is renamed even when it turns out to be a duplicate and
      // is not added. Each add scans the whole list, so adding n items costs O(n²) equals calls.
      Iterator iter = mXrefItems.iterator();
      while (iter.hasNext()) {
        XrefItem item = (XrefItem)iter.next();
        if (item.equals(pXrefItem)) {
          addItem = false;
          break;
        }
      }

      if (addItem)
        mXrefItems.add(pXrefItem);
    } // end of synchronized block

  }

  /**
   * Method to add a list of XrefItem's to the current list
   * @param pXrefItems an array of XrefItem objects to be added
   * @param pPropagateNames record the scenario name in all items
   * regardless of the name in the input item
   */
  public void addXrefItems(XrefItem[] pXrefItems,
                           boolean pPropagateNames) {
    if (pXrefItems == null)
      return;

    for (int i=0; i<pXrefItems.length; i++) {
      // Each element takes the lock separately. Other threads may interleave their own additions
      // between elements.
      addXrefItem(pXrefItems[i], pPropagateNames);
    }
  }

  /**
   * Accessor to get the number of XrefItems
   * @return int number of XrefItem objects in list
   */
  public int getNumXrefItems() {

    // Zero is returned both before any item is added and after an empty array is set.
    synchronized (mXrefItemSynchronizer) {
      if (mXrefItems == null)
        return 0;
      else
        return mXrefItems.size();
    }
  }

  /**
   * Returns one of the XrefItem objects in the list
   * @param pIndex The index value in the stored list
   *               (e.g. which XrefItem to retrieve)
   * @return XrefItem object, or null if the index is out of range
   */
  public XrefItem getXrefItem(int pIndex) {
    synchronized (mXrefItemSynchronizer) {
      if (mXrefItems == null)
        return null;
    

      // A negative or out-of-range index yields null rather than an exception, the same as the
      // no-list case.
      XrefItem item = null;
      try {
        item = (XrefItem) mXrefItems.get(pIndex);
      } catch (IndexOutOfBoundsException exc) { }

      return item;
    }
  }

  /**
   * Returns the object as a string. (only useful information).
   * @return String
   */
  public String toString() {
    StringBuffer buf = new StringBuffer();

    buf.append("Scenario name=");
    buf.append(getScenarioName());

    // The count is read once and each getXrefItem call locks again. If another thread sets a
    // shorter list mid-loop, the indices past its end print as "null".
    int numXrefItems = getNumXrefItems();
    for (int i=0; i<numXrefItems; i++) {
      buf.append("\n\n");
      buf.append(getXrefItem(i));
    }

    return buf.toString();
  }

} // end of class
