// Stand-in for the host's atg.userprofiling.ProfileServices: programmatic login/logout of the current
// request's Profile (ServletUtil.getCurrentRequest()), merging guest properties through addProperty.
package atg.userprofiling;

import atg.nucleus.GenericService;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.servlet.ServletUtil;

public class ProfileServices extends GenericService {
  ProfileTools mProfileTools;

  public ProfileTools getProfileTools() { return mProfileTools; }
  public void setProfileTools(ProfileTools pTools) { mProfileTools = pTools; }

  /** Logs the current request's profile in; false if there is no current profile or the login fails. */
  public boolean loginUser(String pLogin, String pPassword) throws RepositoryException {
    Profile p = ServletUtil.getCurrentUserProfile();
    return p != null && mProfileTools.login(p, pLogin, pPassword, (n, g, u) -> addProperty(n, g, (RepositoryItem) u));
  }

  public void logoutUser() throws RepositoryException {
    Profile p = ServletUtil.getCurrentUserProfile();
    if (p != null) mProfileTools.logout(p);
  }

  /** Merges one property of the guest profile into the user's on login. */
  protected void addProperty(String pName, RepositoryItem pGuestUser, RepositoryItem pAuthenticatedUser)
    throws RepositoryException
  {
    ProfileTools.copyProperty(pName, pGuestUser, (MutableRepositoryItem) pAuthenticatedUser);
  }
}
