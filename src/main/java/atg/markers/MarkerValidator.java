package atg.markers;

import atg.repository.RepositoryItem;

//--------------------------------------------------------------------------------------------------
//
//  Class:      MarkerValidator 
//
/**
*   This interface represents a marker validator.  Validators may be associated
*   with <tt>MarkerValidatorContainer</tt> that specifies a validator for a 
*   given key.	
*/
//--------------------------------------------------------------------------------------------------

public interface MarkerValidator
{
//-----------------------------------
  /** Class version string **/

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/markers/MarkerValidator.java#2 $$Change: 651448 $";

  //-----------------------------------
  /** 
   * True if the passed in marker is valid for the associated
   * owner item.
   * @param pRepositoryMarkerManager - the RepositoryMarkerManager
   * @param pMarkedItem - the RepositoryItem getting the marker
   * @param pMarkerToValidate - the marker
   */
  
  public boolean isValidMarker(
                              RepositoryMarkerManager pRepositoryMarkerManager, 
                              RepositoryItem pMarkedItem, 
                              RepositoryItem pMarkerToValidate) 
                                throws MarkerException;
}
