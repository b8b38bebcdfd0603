package atg.markers.userprofiling.droplet;

import atg.markers.MarkerException;
import atg.markers.droplet.RemoveAllMarkersFromItem;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

  /**
 * this is an extension of the RemoveAllMarkersFromItem droplet.  It does everything the regular droplet does excing that it if it
 * can't find a marked object then it assumes it is supposed to be marking the current user.
 */
public class RemoveAllMarkersFromProfile extends RemoveAllMarkersFromItem
{
  //=========================================================================
  // STATIC PROPERTIES
  //=========================================================================
  
  /**
   * The revision class indicator.
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/markers/userprofiling/droplet/RemoveAllMarkersFromProfile.java#2 $$Change: 651448 $";

  /**
   * Removing all markers targets the item the parent resolves when there is one. Only a null from
   * the parent makes the current user's profile the target.
   */
  protected RepositoryItem getItem(DynamoHttpServletRequest request) throws MarkerException {
    RepositoryItem markedItem = super.getItem(request);
    if(markedItem != null) {
      return markedItem;
    }

    // Passed back unchanged, even if the profile lookup yields null.
    return ServletUtil.getCurrentUserProfile();
  }
}
