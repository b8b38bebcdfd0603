package atg.markers.userprofiling.droplet;

import atg.markers.MarkerException;
import atg.markers.droplet.AddMarkerToItem;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

  /**
 * this is an extension of the AddMarkerToItem droplet.  It does everything the regular droplet does excing that it if it
 * can't find a marked object then it assumes it is supposed to be marking the current user.
 */
public class AddMarkerToProfile extends AddMarkerToItem
{
  //=========================================================================
  // STATIC PROPERTIES
  //=========================================================================
  
  /**
   * The revision class indicator.
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/markers/userprofiling/droplet/AddMarkerToProfile.java#2 $$Change: 651448 $";

  /**
   * The current user's profile is used only when the parent droplet resolves no item. An item the
   * parent does find always wins, so pages that name an item explicitly behave as in the parent.
   */
  protected RepositoryItem getItem(DynamoHttpServletRequest request) throws MarkerException {
    RepositoryItem markedItem = super.getItem(request);
    if(markedItem != null) {
      return markedItem;
    }

    // Whatever the profile lookup returns is passed back unchecked, including null.
    return ServletUtil.getCurrentUserProfile();
  }
}
