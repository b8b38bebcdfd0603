package atg.ui.scenario.task;

import atg.process.registry.ProcessTreeObject;
import atg.scenario.xref.XrefItem;

import java.util.Vector;

/**
 * A wrapper class that allows us to associate a ProcessTreeObject
 * with an XrefItem
 **/

public class XrefListItem {
  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/task/XrefListItem.java#2 $$Change: 651448 $";

  XrefItem mXrefItem;
  /**
   * Tree objects are kept in the order they were added. Duplicates are not checked.
   */
  Vector mTreeObjects = new Vector();

  public XrefListItem(XrefItem pXrefItem) {
    mXrefItem = pXrefItem;
  }

  public XrefItem getXrefItem() {
    return mXrefItem;
  }

  /**
   * Associate another ProcessTreeObject with this item
   **/

  public void addTreeObject(ProcessTreeObject pObject) {
    mTreeObjects.addElement(pObject);
  }

  /**
   * Get the Process Tree Objects associated with this item
   *
   * @return the associated objects, or null if there are none
   **/

  public ProcessTreeObject[] getTreeObjects() {
    int numObjects = mTreeObjects.size();

    // Returns null rather than an empty array, so callers must check for null.
    if (numObjects < 1)
      return null;

    // A new array is built on each call. Changing it does not affect this item.
    ProcessTreeObject[] objects = new ProcessTreeObject[numObjects];
    mTreeObjects.copyInto(objects);

    return objects;
  }
}
