package atg.markers.userprofiling;

import atg.markers.scenario.RemoveAllMarkersFromItem;
import atg.process.ProcessExecutionContext;
import atg.repository.RepositoryItem;

/**
 * 
 * This is an action which removes ALL markers from a profile collection.
 * 
 * 
 */
public class RemoveAllMarkersFromProfile
  extends RemoveAllMarkersFromItem
{
	public static String CLASS_VERSION =
		"$Id: //product/DSS/version/10.0.3/Java/atg/markers/userprofiling/RemoveAllMarkersFromProfile.java#2 $$Change: 651448 $";

  /**
   * 
   * Returns the profile indicated by the ProcessExecutionContext.
   * 
   * @param pContext The ProcessExecutionContext
   * @return the RepositoryItem of the Profile.
   */
  protected RepositoryItem getItemToUse (ProcessExecutionContext pContext)
  {
    // A null context yields a null item instead of an exception. Otherwise the subject profile is
    // the item whose markers are all removed.
    return (pContext != null) ? pContext.getSubject() : null;
  }
}
