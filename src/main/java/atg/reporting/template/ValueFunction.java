package atg.reporting.template;

import java.io.Serializable;

/**
 * A class representing an operation on all selected data in a query. These 
 * generally correspond to SQL group by functions.
 *
 * @version $Id: //product/DSS/version/10.0.3/Java/atg/reporting/template/ValueFunction.java#2 $$Change: 651448 $
 */
public class ValueFunction
  implements Serializable
{
  //-------------------------------------
  static final long serialVersionUID = -4332367284060452390L;
    
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/template/ValueFunction.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  /**
   * Constructs a value function with the given name.
   *
   * @param pName the name of the function
   */
  public ValueFunction(String pName) {
    // Only the name is set here, so toString shows the name until setDisplayName is called.
    mName = pName;
  }
  
  //---------------------------------------------------------------------------
  /**
   * Sets Name
   *
   * @param pName New value for Name
   */
  public void setName(String pName) {
    mName = pName;
  }

  /**
   * @return Name value
   */
  public String getName() {
    return mName;
  }
  
  /** Name */
  String mName;
  
  //---------------------------------------------------------------------------  
  /**
   * Sets DisplayName
   *
   * @param pDisplayName New value for DisplayName
   */
  public void setDisplayName(String pDisplayName) {
    mDisplayName = pDisplayName;
  }

  /**
   * @return DisplayName value
   */
  public String getDisplayName() {
    return mDisplayName;
  }

  /** DisplayName */
  String mDisplayName;
  
  //------------------------------------------------------------      
  /**
   * Sets count support 
   *
   * @param pSupportsCount New value for count support
   */
  public void setSupportsCount(boolean pSupportsCount) {
    // Defaults to false, so a newly built function claims no count support until this is set.
    mSupportsCount = pSupportsCount;
  }

  /**
   * @return count support
   */
  public boolean getSupportsCount() {
    return mSupportsCount;
  }

  /** Supports count */
  boolean mSupportsCount = false;
  
  //------------------------------------------------------------      
  /**
   * Sets  non-numeric column support 
   *
   * @param pSupportsNonNumeric New value for non-numeric column support
   */
  public void setSupportsNonNumeric(boolean pSupportsNonNumeric) {
    // Also defaults to false, so a new function is taken to work only on numeric columns until
    // this is set.
    mSupportsNonNumeric = pSupportsNonNumeric;
  }

  /**
   * @return  non-numeric column support
   */
  public boolean getSupportsNonNumeric() {
    return mSupportsNonNumeric;
  }

  /** Supports non-numeric */
  boolean mSupportsNonNumeric = false;
  
  //------------------------------------------------------------        
  /**
   * Return the display name if set, otherwise the name
   *
   * @see Object#toString
   */
  @Override
  public String toString() {
    // Falls back to the name when no display name is set. If neither is set, this returns null
    // rather than an empty string.
    if (mDisplayName != null) {
      return mDisplayName;
    } else { 
      return mName;  
    }
  }
  
}
