package atg.markers.userprofiling.droplet;

import atg.markers.MarkerException;
import atg.markers.droplet.HasLastMarkerWithKey;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

  /**
 * this is an extension of the HasLastMarkerWithKey droplet.  It does everything the regular droplet does excing that it if it
 * can't find a marked object then it assumes it is supposed to be marking the current user.
 */
public class ProfileHasLastMarkerWithKey extends HasLastMarkerWithKey
{
  //=========================================================================
  // STATIC PROPERTIES
  //=========================================================================
  
  /**
   * The revision class indicator.
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/markers/userprofiling/droplet/ProfileHasLastMarkerWithKey.java#2 $$Change: 651448 $";

  /**
   * Keeps the parent's item resolution first, so an explicitly supplied item is never replaced.
   * The current user's profile is the target only when the parent yields null.
   */
  protected RepositoryItem getItem(DynamoHttpServletRequest request) throws MarkerException {
    RepositoryItem markedItem = super.getItem(request);
    if(markedItem != null) {
      return markedItem;
    }

    // Returned directly; a null from the profile lookup reaches the caller unchanged.
    return ServletUtil.getCurrentUserProfile();
  }
}
