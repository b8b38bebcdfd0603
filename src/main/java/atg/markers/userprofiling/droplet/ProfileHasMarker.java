package atg.markers.userprofiling.droplet;

import atg.markers.MarkerException;
import atg.markers.droplet.HasMarker;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

  /**
 * this is an extension of the HasMarker droplet.  It does everything the regular droplet does excing that it if it
 * can't find a marked object then it assumes it is supposed to be marking the current user.
 */
public class ProfileHasMarker extends HasMarker
{
  //=========================================================================
  // STATIC PROPERTIES
  //=========================================================================
  
  /**
   * The revision class indicator.
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/markers/userprofiling/droplet/ProfileHasMarker.java#2 $$Change: 651448 $";

  /**
   * Delegates to HasMarker first. The current user profile is the fallback only when nothing was
   * resolved, so explicit items keep their normal behavior.
   */
  protected RepositoryItem getItem(DynamoHttpServletRequest request) throws MarkerException {
    RepositoryItem markedItem = super.getItem(request);
    if(markedItem != null) {
      return markedItem;
    }

    // The lookup result, null included, is returned without checking.
    return ServletUtil.getCurrentUserProfile();
  }
}
