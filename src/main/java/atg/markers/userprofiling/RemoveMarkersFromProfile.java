package atg.markers.userprofiling;

import atg.markers.scenario.RemoveMarkersFromItem;
import atg.process.ProcessExecutionContext;
import atg.repository.RepositoryItem;

/**
 * RemoveMarkersFromProfile is a process which removes Markers from a 
 * profile collection, as identified by the key, value and data property 
 * values.
 * 
 *
 */

public class RemoveMarkersFromProfile 
  extends RemoveMarkersFromItem
{
	public static String CLASS_VERSION =
		"$Id: //product/DSS/version/10.0.3/Java/atg/markers/userprofiling/RemoveMarkersFromProfile.java#2 $$Change: 651448 $";


  
  /**
   * Returns the profile item from the context to be used for the process.
   * 
   * @param pContext The ProcessExecutionContext containing the profile item.
   * @return The RepositoryItem Object of the profile that is to be used for the process.
   */
  protected RepositoryItem getItemToUse (ProcessExecutionContext pContext)
  {
    // A null context gives a null item rather than throwing. Otherwise the markers matching key,
    // value and data are removed from the context's subject profile.
    return (pContext != null) ? pContext.getSubject() : null;
  }
}
