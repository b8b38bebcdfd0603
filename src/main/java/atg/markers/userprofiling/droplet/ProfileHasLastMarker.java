package atg.markers.userprofiling.droplet;

import atg.markers.MarkerException;
import atg.markers.droplet.HasLastMarker;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

  /**
 * this is an extension of the HasLastMarker droplet.  It does everything the regular droplet does excing that it if it
 * can't find a marked object then it assumes it is supposed to be marking the current user.
 */
public class ProfileHasLastMarker extends HasLastMarker
{
  //=========================================================================
  // STATIC PROPERTIES
  //=========================================================================
  
  /**
   * The revision class indicator.
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/markers/userprofiling/droplet/ProfileHasLastMarker.java#2 $$Change: 651448 $";

  /**
   * An item resolved by the parent HasLastMarker logic takes precedence. Only a null result falls
   * back to the profile of the user making the current request.
   */
  protected RepositoryItem getItem(DynamoHttpServletRequest request) throws MarkerException {
    RepositoryItem markedItem = super.getItem(request);
    if(markedItem != null) {
      return markedItem;
    }

    // The profile lookup result is returned as is, with no null check.
    return ServletUtil.getCurrentUserProfile();
  }
}
