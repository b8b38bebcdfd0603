/*
 * Helpers that fetch an editable copy of a repository item and render maps, collections and object
 * arrays as one-line strings. The single-item getMutableRepositoryItem finds the item's
 * repository, type name and id, then hands them to the three-argument overload, which asks the
 * repository for the item for update. The stringIt overloads share no state; each returns a fixed
 * message for null input and an empty string for an empty input.
 */
package atg.markers;

import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

//--------------------------------------------------------------------------------------------------
//
//  Class:      MarkerUtils 
//
/**
*   This class provides some helper methods for the marker package.
*
*/
//--------------------------------------------------------------------------------------------------

public class MarkerUtils
{  
//-----------------------------------
  /** Class version string **/
  
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/markers/MarkerUtils.java#2 $$Change: 651448 $";
 

  //--------------------------------------------------------------------------------------------------
  /** 
   * Returns a MutableRepositoryItem related to the passed in repositoryItem
   *    or null if it can't be obtained
   */
  
  public static MutableRepositoryItem getMutableRepositoryItem(RepositoryItem pItem)
    throws RepositoryException
  {
    if(pItem == null){
      return null;
    }
    
    // The item must come from a MutableRepository, or this cast throws ClassCastException before
    // any lookup.
    MutableRepository repository = (MutableRepository) pItem.getRepository();    
    
    String itemType = null;
    MutableRepositoryItem mutItem = null;
    
    RepositoryItemDescriptor itemDescriptor = pItem.getItemDescriptor();
    
    // With no descriptor there is no type name to look up by, so the method returns null.
    if(itemDescriptor != null){
      itemType = itemDescriptor.getItemDescriptorName();

      mutItem = getMutableRepositoryItem(repository, pItem.getRepositoryId(), itemType);
    }
    
    return mutItem;
  }
  
  //--------------------------------------------------------------------------------------------------
  /** 
   * Returns a MutableRepositoryItem for specified  input parameters
   *    or null if it can't be obtained.
   */
  
  public static MutableRepositoryItem getMutableRepositoryItem(
                                        MutableRepository pRepository,
                                        String pItemId, 
                                        String pItemType)
    throws RepositoryException
  {
    MutableRepositoryItem mutItem = null;
    
    // Any missing argument yields null rather than an exception, so callers must check the result
    // for null.
    if(pRepository == null || pItemId == null || pItemType == null){
      return null;
    }

    mutItem = pRepository.getItemForUpdate(pItemId, pItemType);
    
    return mutItem;
  }

  //--------------------------------------------------------------------------------------------------
  /** 
   * Stringify a Map 
   */

  public static String stringIt(Map pObject){
    if(pObject == null){
      return " Map is null ";
    }
  
    StringBuffer workBuffer = new StringBuffer();   
    
    Set entries = pObject.entrySet();
    
    Iterator entryerator = entries.iterator();
    Map.Entry mapentry = null;
    
    Object entryValue = null;
    String entryKey = null;
    
    while(entryerator.hasNext()){
      mapentry = (Map.Entry) entryerator.next();
      entryValue = mapentry.getValue();
      // Keys must be Strings or this cast throws ClassCastException; values go through
      // append(Object), so a null value prints as "null".
      entryKey = (String) mapentry.getKey();
      
      workBuffer.append("entry: ");
      workBuffer.append(entryKey);
      workBuffer.append(", entryValue: ");
      workBuffer.append(entryValue);
      
      // A separator is added only between entries, so {a=1, b=2} gives "entry: a, entryValue: 1
      // entry: b, entryValue: 2" with no trailing space.
      if(entryerator.hasNext()){
        workBuffer.append(" ");
      }
    }
    
    return workBuffer.toString();
  }
  
  //--------------------------------------------------------------------------------------------------
  /** 
   * Stringify a Collection 
   */

  public static String stringIt(Collection pObject){
    if(pObject == null){
      return " Collection is null ";
    }
  
    StringBuffer workBuffer = new StringBuffer();
    
    Iterator workerator = pObject.iterator();            
    
    while(workerator.hasNext()){
      workBuffer.append(workerator.next().toString());
      // The comma is added only when another element follows, so [x, y] gives "x, y".
      if(workerator.hasNext()){
      workBuffer.append(", ");
      }
    }
    
    return workBuffer.toString();
  }
  
  //--------------------------------------------------------------------------------------------------
  /** 
   * Stringify an Object array
   */

  public static String stringIt(Object[] pObject){
    if(pObject == null){
      return " Object array is null ";
    }
  
    StringBuffer workBuffer = new StringBuffer();
    
    // Unlike the other overloads, a space follows every element, including the last, so {x, y}
    // gives "x y ".
    for(int i = 0; i < pObject.length; i++){
      workBuffer.append(pObject[i].toString());
      workBuffer.append(" ");
    }
    
    return workBuffer.toString();
  }
  
  //--------------------------------------------------------------------------------------------------
  
}  // end of class
