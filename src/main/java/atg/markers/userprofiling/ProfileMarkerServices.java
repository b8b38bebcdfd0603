/*
 * Exposes marker operations on a profile, addressed by profile id: adding a marker, testing for a
 * marker and removing markers. Each operation reads the configured RepositoryMarkerManager and
 * makes one call to it, passing the profile id, key, value and data, plus null in the slot that
 * follows data. The remove-all call passes only the id. Boolean methods turn a null or non-null
 * manager result into false or true, while counts and MarkerExceptions pass straight through. The
 * manager property must be set before any operation runs, because each one uses it without a null
 * check.
 */
package atg.markers.userprofiling;

import atg.markers.InvalidMarkerException;
import atg.markers.MarkerConstants;
import atg.markers.MarkerException;
import atg.markers.RepositoryMarkerManager;
import atg.nucleus.GenericService;
import atg.repository.xml.GetService;

/**
 * 
 * Provides marker operations on profiles by delegating to a
 * RepositoryMarkerManager.
 *  
 */
public class ProfileMarkerServices
  extends    GenericService
  implements MarkerConstants
{
	public static String CLASS_VERSION =
		"$Id: //product/DSS/version/10.0.3/Java/atg/markers/userprofiling/ProfileMarkerServices.java#2 $$Change: 651448 $";

  /* -----------------------------------------------------------------------
   *
   *      PROPERTIES
   *
   * -----------------------------------------------------------------------*/

  protected RepositoryMarkerManager mRepositoryMarkerManager;

  /**
   * @param pRepositoryMarkerManager the RepositoryMarkerManager that handles marker management.
   */
  public void setRepositoryMarkerManager(RepositoryMarkerManager
                                         pRepositoryMarkerManager)
  {
    mRepositoryMarkerManager = pRepositoryMarkerManager;
  }

  /**
   * 
   * @return the RepositoryMarkerManager that handles marker management.
   *
   */
  public RepositoryMarkerManager getRepositoryMarkerManager()
  {
    return mRepositoryMarkerManager;
  }

  protected GetService mGetService;

  /**
   * 
   * @param pGetService the GetService to use.
   */
  public void setGetService(GetService pGetService)
  {
    mGetService = pGetService;
  }

  /**
   * 
   * @return the configured GetService.
   */
  public GetService getGetService()
  {
    return mGetService;
  }

  protected String mMarkerMappingFileName;

  /**
   * 
   * @param pMarkerMappingFileName the name of the marker mapping file.
   */
  public void setMarkerMappingFileName(String pMarkerMappingFileName)
  {
    mMarkerMappingFileName = pMarkerMappingFileName;
  }

  /**
   * 
   * @return the name of the marker mapping file.
   */
  protected String getMarkerMappingFileName()
  {
    return mMarkerMappingFileName;
  }

  public boolean addMarkerToProfile(String pProfileId,
                                    String pKey,
                                    String pValue,
                                    String pData,
                                    String pDuplicationMode)
    throws InvalidMarkerException, MarkerException
  {

    // If no manager has been configured, the call below throws NullPointerException instead of a
    // marker exception.
    RepositoryMarkerManager markerManager = getRepositoryMarkerManager();

    // The duplication mode is passed through unchanged after the null argument. A non-null
    // returned marker means the add happened, so the method returns true; a null return yields
    // false.
    if (markerManager.addMarkerToItem (pProfileId, pKey, pValue, pData, null, pDuplicationMode) == null)
      return (false);
    else
      return (true);
  }

  public boolean hasMarker (String pProfileId,
                            String pKey,
                            String pValue,
                            String pData)
    throws MarkerException
  {
    RepositoryMarkerManager rmm = getRepositoryMarkerManager();
    // The manager's boolean answer is returned directly, with no mapping.
    return (rmm.hasMarker (pProfileId, pKey, pValue, pData, null));
  }

  public boolean hasLastMarker (String pProfileId,
                                String pKey,
                                String pValue,
                                String pData)
    throws MarkerException
  {
    RepositoryMarkerManager rmm = getRepositoryMarkerManager();
    // Only whether a match object exists matters here: null becomes false and any returned match
    // becomes true, while the match itself is discarded.
    if (rmm.matchLastMarker (pProfileId, pKey, pValue, pData, null) == null)
      return (false);
    else
      return (true);
  }

  public boolean hasLastMarkerWithKey (String pProfileId,
                                       String pKey,
                                       String pValue,
                                       String pData)
    throws MarkerException
  {
    RepositoryMarkerManager rmm = getRepositoryMarkerManager();
    // Follows the same null-to-false mapping as hasLastMarker, but asks the manager for the
    // key-restricted last-marker match.
    if (rmm.matchLastMarkerWithKey (pProfileId, 
                                    pKey, 
                                    pValue, 
                                    pData, 
                                    null) == null){
		  return (false);
	  } else {
		  return (true);		
  	  }
  }

  public int removeMarkersFromProfile(String pProfileId,
                                      String pKey,
                                      String pValue,
                                      String pData)
    throws MarkerException
  {
    RepositoryMarkerManager rmm = getRepositoryMarkerManager();
    // The count comes straight from the manager, so a profile with no matching markers gives
    // whatever the manager reports, presumably zero.
    return (rmm.removeMarkersFromItem (pProfileId, pKey, pValue, pData, null));
  }

  /**
   * removeAllMarkersFromProfile
   * removes all markers from this profile
   *
   * @param pProfileId The profile id to use.
   * @return int
   */

  public int removeAllMarkersFromProfile(String pProfileId)
    throws MarkerException
  {
    RepositoryMarkerManager rmm = getRepositoryMarkerManager();
    // Unlike the other calls, this one takes no key, value or data, so every marker on the profile
    // is targeted.
    return (rmm.removeAllMarkersFromItem (pProfileId));
  }

}
