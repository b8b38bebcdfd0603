package atg.markers;

//--------------------------------------------------------------------------------------------------
//
//  Class:      MarkerValidatorContainer
//
/**
*   This interface represents a component that holds marker validators.
*
*/
//--------------------------------------------------------------------------------------------------

public interface MarkerValidatorContainer
{  
  //-----------------------------------
  /** Class version string **/
  
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/markers/MarkerValidatorContainer.java#2 $$Change: 651448 $";

  
  //--------------------------------------------------------------------------------------------------
  /** 
   * Returns the MarkerValidator for a key.
   *
   * @return the marker validator.
  **/
  
  public MarkerValidator findMarkerValidator(String pKey);

  //--------------------------------------------------------------------------------------------------
  /**
   * Add the MarkerValidator for a key.
   */

  public void addMarkerValidator(String pKey, MarkerValidator pValidator);
  
  //--------------------------------------------------------------------------------------------------
  /** 
   * Remove the MarkerValidator for a key
   **/
  
  public void removeMarkerValidator(String pKey);
  
}
