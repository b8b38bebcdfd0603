// Stand-in for the host's atg.userprofiling.ProfileSwapEvent: a session's Profile switched from one
// repository item to another (LOGIN: from the guest item to the user's; LOGOUT: back to a new guest item).
package atg.userprofiling;

import atg.repository.RepositoryItem;

import java.util.EventObject;

public class ProfileSwapEvent extends EventObject {
  public static final int LOGIN = 0;
  public static final int LOGOUT = 1;

  final int mEventType;
  final RepositoryItem mPreSwapItem, mPostSwapItem;

  public ProfileSwapEvent(Profile pProfile, int pEventType, RepositoryItem pPreSwapItem, RepositoryItem pPostSwapItem) {
    super(pProfile);
    mEventType = pEventType;
    mPreSwapItem = pPreSwapItem;
    mPostSwapItem = pPostSwapItem;
  }

  public int getEventType() { return mEventType; }
  public RepositoryItem getPreSwapItem() { return mPreSwapItem; }
  public RepositoryItem getPostSwapItem() { return mPostSwapItem; }
  public Profile getProfile() { return (Profile) getSource(); }

  /** A property of the item as it was before the swap. */
  public Object getPreSwapItemProperty(String pName) { return mPreSwapItem == null ? null : mPreSwapItem.getPropertyValue(pName); }
}
