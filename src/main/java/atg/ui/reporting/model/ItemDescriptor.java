package atg.ui.reporting.model;

import java.io.Serializable;

/**
 * This is a class that contains information about any item (its name
 * and its display name).
 */
public class ItemDescriptor
  implements Serializable
{
  //---------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/model/ItemDescriptor.java#2 $$Change: 651448 $";

  /**
   * A fixed serialVersionUID keeps instances serialized with these fields readable after
   * recompiling.
   */
  static final long	serialVersionUID = -2857696234275799417L;

  //-----------------------------------------------
  // PROPERTIES
  //-----------------------------------------------

  // The item name
  String mName;

  // Display name for the item
  String mDisplayName;
  
  //-----------------------------------------------
  /** 
   * Constructor */
  public ItemDescriptor (String pName) {
    // The display name starts as null, so toString() falls back to the name until setDisplayName
    // is called.
    mName = pName;
  }
  
  //---------------------------------------------
  /**
   * The sets the name.
   */
  public void setName (String pName) {
    mName = pName;
  }

  //---------------------------------------------
  /**
   * The gets the name.
   */
  public String getName ()	{
    return mName;
  }

  //---------------------------------------------
  /**
   * This accesor sets the display name of this item.
   *
   * @param pDisplayName the display name of the item
   */
  public void setDisplayName(String pDisplayName){
    mDisplayName = pDisplayName;
  }

  //---------------------------------------------
  /**
   * This accesor gets the display name of this item.
   *
   * @return the display name for the item
   */
  public String getDisplayName(){
    return mDisplayName;
  }

  //---------------------------------------------
  /**
   * This is the method for converting this object ot a text description
   *
   * @return the display name, or the name if there is no display name
   */
  public String toString(){
    // A display name set to null reverts toString() to the plain name. If both are null,
    // toString() returns null.
    if (mDisplayName != null) {
      return mDisplayName;
    }

    return mName;
  }
}
