// Stand-in for the host's atg.userprofiling.ProfileTools: profile repository access and the login/logout swap
// of a Profile's item. On login, a transient guest item's set properties (but propertiesNotCopiedOnLogin) are
// merged into the user's item through the caller's addProperty, the Profile switches to the user's item and
// every profileSwapEventListener gets a ProfileSwapEvent. Login and logout then send atg.dps.Login / atg.dps.Logout
// (an EventMessage with the user's profile id) on the IndividualEvents port of the messageSource.
package atg.userprofiling;

import atg.dms.local.EventMessage;
import atg.nucleus.GenericService;
import atg.nucleus.dms.DASMessageSource;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;

import java.util.Collection;
import java.util.Map;

public class ProfileTools extends GenericService {
  MutableRepository mProfileRepository;
  String mDefaultProfileType = "user";
  PropertyManager mPropertyManager = new PropertyManager();
  ProfileSwapEventListener[] mProfileSwapEventListeners = new ProfileSwapEventListener[0];
  String[] mPropertiesNotCopiedOnLogin = new String[0];
  DASMessageSource mMessageSource;

  public MutableRepository getProfileRepository() { return mProfileRepository; }
  public void setProfileRepository(MutableRepository pRepository) { mProfileRepository = pRepository; }
  public String getDefaultProfileType() { return mDefaultProfileType; }
  public void setDefaultProfileType(String pType) { mDefaultProfileType = pType; }
  public PropertyManager getPropertyManager() { return mPropertyManager; }
  public void setPropertyManager(PropertyManager pManager) { mPropertyManager = pManager; }
  public ProfileSwapEventListener[] getProfileSwapEventListeners() { return mProfileSwapEventListeners; }
  public void setProfileSwapEventListeners(ProfileSwapEventListener[] p) { mProfileSwapEventListeners = p; }
  /** Sends the login and logout events (routed to dps.IndividualEvents). */
  public DASMessageSource getMessageSource() { return mMessageSource; }
  public void setMessageSource(DASMessageSource p) { mMessageSource = p; }

  /** Guest properties the login merge leaves alone (moved by swap-event listeners instead). */
  public String[] getPropertiesNotCopiedOnLogin() { return mPropertiesNotCopiedOnLogin; }
  public void setPropertiesNotCopiedOnLogin(String[] p) { mPropertiesNotCopiedOnLogin = p == null ? new String[0] : p; }

  /** A new transient (not stored) profile item of the default type. */
  public MutableRepositoryItem createNewUser() throws RepositoryException {
    return mProfileRepository.createItem(mDefaultProfileType);
  }

  /** The stored profile with that login, null if none. */
  public RepositoryItem getItemFromLogin(String pLogin) throws RepositoryException {
    RepositoryView view = mProfileRepository.getView(mDefaultProfileType);
    QueryBuilder qb = view.getQueryBuilder();
    RepositoryItem[] found = view.executeQuery(qb.createComparisonQuery(
      qb.createPropertyQueryExpression(mPropertyManager.getLoginPropertyName()),
      qb.createConstantQueryExpression(pLogin), QueryBuilder.EQUALS));
    return found == null ? null : found[0];
  }

  /** Merges one guest property into the user's item on login. */
  public interface PropertyMerger {
    void addProperty(String pName, RepositoryItem pGuest, MutableRepositoryItem pUser) throws RepositoryException;
  }

  /**
   * Logs pProfile in as the stored user with that login and password: false if there is none or the
   * password differs.
   */
  public boolean login(Profile pProfile, String pLogin, String pPassword, PropertyMerger pMerger) throws RepositoryException {
    RepositoryItem user = pLogin == null ? null : getItemFromLogin(pLogin);
    if (user == null) return false;
    Object password = user.getPropertyValue(mPropertyManager.getPasswordPropertyName());
    if (password != null && !password.equals(pPassword)) return false;
    MutableRepositoryItem auth = mProfileRepository.getItemForUpdate(user.getRepositoryId(), mDefaultProfileType);
    MutableRepositoryItem guest = pProfile.getDataSource();
    if (guest != null && guest.isTransient()) {
      for (String name : guest.getItemDescriptor().getPropertyNames()) {
        if (name.equals("id") || name.equals(mPropertyManager.getLoginPropertyName())
            || name.equals(mPropertyManager.getPasswordPropertyName())
            || java.util.Arrays.asList(mPropertiesNotCopiedOnLogin).contains(name)) continue;
        Object v = guest.getPropertyValue(name);
        if (v == null || v instanceof Collection && ((Collection) v).isEmpty() || v instanceof Map && ((Map) v).isEmpty())
          continue;
        pMerger.addProperty(name, guest, auth);
      }
      mProfileRepository.updateItem(auth);
    }
    pProfile.setDataSource(auth);
    fireSwap(new ProfileSwapEvent(pProfile, ProfileSwapEvent.LOGIN, guest, auth));
    fireProfileEvent("atg.dps.Login", auth.getRepositoryId());
    return true;
  }

  /** Gives pProfile a new transient guest item; a stored user logging out is named in the logout event. */
  public void logout(Profile pProfile) throws RepositoryException {
    MutableRepositoryItem old = pProfile.getDataSource();
    pProfile.setDataSource(createNewUser());
    fireSwap(new ProfileSwapEvent(pProfile, ProfileSwapEvent.LOGOUT, old, pProfile.getDataSource()));
    if (old != null && !old.isTransient() && mProfileRepository.getItem(old.getRepositoryId(), mDefaultProfileType) != null)
      fireProfileEvent("atg.dps.Logout", old.getRepositoryId());
  }

  void fireProfileEvent(String pType, String pProfileId) {
    if (mMessageSource != null) mMessageSource.fireObjectMessage(new EventMessage(pType, pProfileId), "IndividualEvents", pType);
  }

  void fireSwap(ProfileSwapEvent pEvent) {
    if (mProfileSwapEventListeners != null)
      for (ProfileSwapEventListener l : mProfileSwapEventListeners) l.receiveSwapEvent(pEvent);
  }

  /** The default merge: the guest's value (a copy of a collection) replaces the user's. */
  public static void copyProperty(String pName, RepositoryItem pGuest, MutableRepositoryItem pUser) {
    Object v = pGuest.getPropertyValue(pName);
    if (v instanceof java.util.List) v = new java.util.ArrayList((Collection) v);
    else if (v instanceof java.util.Set) v = new java.util.LinkedHashSet((Collection) v);
    else if (v instanceof Map) v = new java.util.LinkedHashMap((Map) v);
    pUser.setPropertyValue(pName, v);
  }
}
