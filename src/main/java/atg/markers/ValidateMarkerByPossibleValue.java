package atg.markers;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.nucleus.GenericService;
import atg.repository.RepositoryItem;

import java.util.Collection;
import java.util.List;

//--------------------------------------------------------------------------------------------------
//
//  Class:      ValidateMarkerByPossibleValue 
//
/**
*   This class validates marker items by determining if property for a key 
*   accepts a certain value.  
*/
//--------------------------------------------------------------------------------------------------

public abstract class ValidateMarkerByPossibleValue 
  extends GenericService
  implements MarkerValidator
{
//-----------------------------------
  /** Class version string **/

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/markers/ValidateMarkerByPossibleValue.java#2 $$Change: 651448 $";

//--------------------------------------------------------------------------------------------------
/**
 * This method determines if a value is valid for a given key.  It 
 * checks the legal values for the key and returns whether or not the value
 * can be on the items associated with the key.
 *  
 * @return boolean - true if the value is valid for the key
 */

public boolean isValidMarker(
  RepositoryMarkerManager pRepositoryMarkerManager, 
  RepositoryItem pMarkedItem, 
  RepositoryItem pMarkerToValidate) 
  throws MarkerException
{
  // Any null argument yields false rather than an exception. The marked item is not otherwise used
  // here.
  if(pRepositoryMarkerManager == null || pMarkedItem == null || pMarkerToValidate == null){
    return false;
  }
  
  String markerKey = null;
  String markerValue = null;
  
  try{
    // get the key and value
    
    markerKey = (String) DynamicBeans.getPropertyValue(pMarkerToValidate, "key");
    // The marker must have "key" and "value" properties. A missing one becomes a MarkerException,
    // while a non-String value throws ClassCastException unwrapped.
    markerValue = (String) DynamicBeans.getPropertyValue(pMarkerToValidate, "value");
  }
  catch(PropertyNotFoundException exc){
    throw new MarkerException(exc);
  }
  
  // check the value against the key
  
  return isValidValueForKey(markerKey, markerValue);
}

//--------------------------------------------------------------------------------------------------
/**
 * Returns the values that are valid for a key.  Extending components need
 * to implement this method based on how they check values.
 * 
 * @param pKey - the marker key.
 * 
 * @return List of acceptable values for the key.
 */

public abstract List getValidValuesForKey(String pKey);

//--------------------------------------------------------------------------------------------------
/**
 * This flag determines if null is valid.
 */

protected boolean mNullValueValid = false;

//--------------------------------------------------------------------------------------------------
/**
 * This method determines if null values are valid for keys in the marker
 * manager.
 */

public boolean isNullValueValid(){
  return mNullValueValid;
}

public void setNullValueValid(boolean pNullValueValid){
  mNullValueValid = pNullValueValid;
}
//--------------------------------------------------------------------------------------------------
/**
 * This flag determines if all values are accepted.
 */

protected boolean mAcceptAllValues = false;

public boolean isAcceptAllValues(){
  return mAcceptAllValues;
}

//--------------------------------------------------------------------------------------------------
/**
 * This method configures the validator to accept all values for the key.
 * 
 */

public void setAcceptAllValues(boolean pAcceptAllValues){
  mAcceptAllValues = pAcceptAllValues;
}

//--------------------------------------------------------------------------------------------------
/**
 * This method determines if a marker value is valid for a given key.  
 * 
 * @param pKey - the marker key
 * @param pValue - the value
 * 
 * @return boolean true if the value is valid
 */

 public boolean isValidValueForKey(String pKey, String pValue){
   // if all values accepted then return true

   if(isAcceptAllValues()){
      // acceptAllValues overrides both the null rule and the list, so even a null value passes.
      return true;
   }
  
   // A null value is decided by the flag alone, and getValidValuesForKey is never called for it.
   if(pValue == null){
     if(isNullValueValid()){
       return true;
     }

     return false;
   }
   
   Collection possibleValues = getValidValuesForKey(pKey);

   if(possibleValues != null){
    // Matching uses equals. For example, with the list ["red","blue"], "red" is valid and "Red" is
    // not.
    return possibleValues.contains(pValue);
   }
   
   // A null list from the subclass means no value is valid for that key.
   return false;
}
//--------------------------------------------------------------------------------------------------
}
