// Stand-in for the host's atg.userprofiling.ProfileFormHandler: the login, logout, register (create), update
// and delete form of the session's Profile. Form fields go in the value map (value.login, value.password,
// value.<property>); errors become form exceptions; each handler returns false if the form has errors.
package atg.userprofiling;

import atg.droplet.DropletException;
import atg.droplet.GenericFormHandler;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.servlet.ServletException;

/**
 * Each handler ignores the request and response and only returns whether the form has errors, so
 * no success or error URL redirect happens, unlike the host class, which redirects through its
 * configured success and error URLs.
 */
public class ProfileFormHandler extends GenericFormHandler {
  Profile mProfile;
  ProfileTools mProfileTools;
  final Map<String, Object> mValue = new LinkedHashMap<>();

  public Profile getProfile() { return mProfile; }
  public void setProfile(Profile pProfile) { mProfile = pProfile; }
  public ProfileTools getProfileTools() { return mProfileTools; }
  public void setProfileTools(ProfileTools pTools) { mProfileTools = pTools; }
  /** The form's field values by profile property name. */
  public Map<String, Object> getValue() { return mValue; }

  public boolean handleLogin(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    PropertyManager pm = mProfileTools.getPropertyManager();
    try {
      if (!mProfileTools.login(mProfile, (String) mValue.get(pm.getLoginPropertyName()),
                               (String) mValue.get(pm.getPasswordPropertyName()), this::addProperty))
        addFormException(new DropletException("Invalid login or password", "invalidLogin"));
    }
    catch (RepositoryException e) {
      addFormException(new DropletException(e.getMessage(), e, "loginFailed"));
    }
    return !getFormError();
  }

  public boolean handleLogout(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    try { mProfileTools.logout(mProfile); }
    catch (RepositoryException e) { addFormException(new DropletException(e.getMessage(), e, "logoutFailed")); }
    return !getFormError();
  }

  /** Registers the guest: the form values are set on its item, which is then stored. */
  public boolean handleCreate(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    try {
      String login = (String) mValue.get(mProfileTools.getPropertyManager().getLoginPropertyName());
      if (!mProfile.isTransient()) addFormException(new DropletException("Already registered", "userAlreadyExists"));
      else if (login == null || mProfileTools.getItemFromLogin(login) != null)
        addFormException(new DropletException("Login missing or taken: " + login, "userAlreadyExists"));
      else {
        // Values, the password among them, are copied as entered; the host class hashes the
        // password before it is stored.
        copyValues(mProfile.getDataSource());
        RepositoryItem stored = mProfileTools.getProfileRepository().addItem(mProfile.getDataSource());
        mProfile.setDataSource((MutableRepositoryItem) stored);
      }
    }
    catch (RepositoryException e) {
      addFormException(new DropletException(e.getMessage(), e, "createFailed"));
    }
    return !getFormError();
  }

  public boolean handleUpdate(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    try {
      copyValues(mProfile.getDataSource());
      if (!mProfile.isTransient()) mProfileTools.getProfileRepository().updateItem(mProfile.getDataSource());
    }
    catch (RepositoryException | IllegalArgumentException e) {
      addFormException(new DropletException(e.getMessage(), e, "updateFailed"));
    }
    return !getFormError();
  }

  /** Removes the stored user and logs out. */
  public boolean handleDelete(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    try {
      if (!mProfile.isTransient())
        mProfileTools.getProfileRepository().removeItem(mProfile.getRepositoryId(), mProfileTools.getDefaultProfileType());
      mProfileTools.logout(mProfile);
    }
    catch (RepositoryException e) {
      addFormException(new DropletException(e.getMessage(), e, "deleteFailed"));
    }
    return !getFormError();
  }

  void copyValues(MutableRepositoryItem pItem) {
    for (Map.Entry<String, Object> e : mValue.entrySet()) pItem.setPropertyValue(e.getKey(), e.getValue());
  }

  /** Merges one property of the guest profile into the user's on login. */
  protected void addProperty(String pName, RepositoryItem pGuestUser, MutableRepositoryItem pAuthenticatedUser)
    throws RepositoryException
  {
    ProfileTools.copyProperty(pName, pGuestUser, pAuthenticatedUser);
  }
}
