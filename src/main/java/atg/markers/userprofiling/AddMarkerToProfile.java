package atg.markers.userprofiling;

import atg.markers.scenario.AddMarkerToItem;
import atg.process.ProcessExecutionContext;
import atg.repository.RepositoryItem;

/**
 * 
 * AddMarkerToProfile is an action which extends
 * {@link atg.markers.scenario.AddMarkerToItem}. It adds a marker to the
 * profile that is the subject of the process execution context.
 * 
 */
public class AddMarkerToProfile
  extends AddMarkerToItem
{
	public static String CLASS_VERSION =
		"$Id: //product/DSS/version/10.0.3/Java/atg/markers/userprofiling/AddMarkerToProfile.java#2 $$Change: 651448 $";

  /**
   * Returns the profile indicated by the subject of the ProcessExecutionContext. 
   * 
   * @param pContext The ProcessExecutionContext containing the subject.
   * @return the RepositoryItem Object of the Profile.
   */
  protected RepositoryItem getItemToUse (ProcessExecutionContext pContext)
  {
    // The context's subject is the profile that receives the marker. The context must not be null
    // here, because it is dereferenced without a check.
    RepositoryItem item = pContext.getSubject();
    return item;
  }
}
