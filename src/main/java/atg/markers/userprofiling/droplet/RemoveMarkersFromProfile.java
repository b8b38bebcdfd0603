package atg.markers.userprofiling.droplet;

import atg.markers.MarkerException;
import atg.markers.droplet.RemoveMarkersFromItem;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

  /**
 * this is an extension of the RemoveMarkersFromItem droplet.  It does everything the regular droplet does excing that it if it
 * can't find a marked object then it assumes it is supposed to be marking the current user.
 */
public class RemoveMarkersFromProfile extends RemoveMarkersFromItem
{
  //=========================================================================
  // STATIC PROPERTIES
  //=========================================================================
  
  /**
   * The revision class indicator.
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/markers/userprofiling/droplet/RemoveMarkersFromProfile.java#2 $$Change: 651448 $";

  /**
   * The parent's item resolution runs first and its non-null result is kept. A null result
   * redirects the removal to the current user's profile.
   */
  protected RepositoryItem getItem(DynamoHttpServletRequest request) throws MarkerException {
    RepositoryItem markedItem = super.getItem(request);
    if(markedItem != null) {
      return markedItem;
    }

    // No null check: whatever the profile lookup gives is the item used.
    return ServletUtil.getCurrentUserProfile();
  }
}
