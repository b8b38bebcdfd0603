package atg.process.definition;

import atg.process.filter.Filter;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 * 
 * A conditional element for a process.
 *
 */

public class ConditionElement extends Element {
  //---------------------------------------------------------------------------
  // constants
  //---------------------------------------------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/definition/ConditionElement.java#2 $$Change: 651448 $";

  /**
   * Loaded at class initialization in the licensed default locale. A missing bundle fails class
   * initialization.
   */
  static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";
  private static ResourceBundle sResourceBundle = java.util.ResourceBundle.getBundle(MY_RESOURCE_NAME,
      LangLicense.getLicensedDefault());

  //---------------------------------------------------------------------------

  Filter mFilter;


   /**
   * Construct a condition.
   * @param pFilter a <code>Filter</code> value
   */

  public ConditionElement(Filter pFilter)
  {
    // call super
    
    super ();

    // fill the rest in
    
    setFilter (pFilter);
  }

   /**
   * Construct a condition with a PDL Id.
   * @param pPDLId
   * @param pFilter
   */


  public ConditionElement(String pPDLId, Filter pFilter)
  {
    // call super
    
    super (pPDLId);

     // fill the rest in
    
    setFilter (pFilter);
  }

  // -------------------------------------
  // accessors
  // -------------------------------------	

  // -------------------------------------
  /**
   * Get the filter for the condition.
   * @return Filter
   */
  
  public Filter getFilter() {
    return mFilter;
  }

 /**
   * Sets the filter for the condition.
   * @param pFilter
   */
 
 public void setFilter(Filter pFilter) {
    mFilter = pFilter;
  }
 
  // -------------------------------------
  // method to copy this element into a new element of the same type
  // -------------------------------------

  /**
   * Create a copy of this element.
   * @return Element
   */
  
  public Element copy() {
    // The copy shares the same Filter object. initFrom brings over the ids and the attribute map.
    Element copy = new ConditionElement(getFilter());
    copy.initFrom(this);
    return copy;
  } 

  // -------------------------------------
  /**
   * Return a String representation of this element.
   * @return String
   */

  String toString(String pIndent) {
    StringBuffer buf = new StringBuffer();
    buf.append (pIndent);
    buf.append (getDisplayName());
    buf.append (": condition ");
    // The filter must be set before this is called, or it throws NullPointerException.
    buf.append(getFilter().toString());
    return buf.toString();
  }
  
  
}
