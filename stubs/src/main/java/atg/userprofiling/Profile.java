// Stand-in for the host's atg.userprofiling.Profile: the session's current user (component
// /atg/userprofiling/Profile, session scope). It is a MutableRepositoryItem that forwards to its data source,
// a profile repository item: a new transient one when the session starts, the logged-in user's after login.
package atg.userprofiling;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;

public class Profile extends GenericService implements MutableRepositoryItem {
  ProfileTools mProfileTools;
  MutableRepositoryItem mDataSource;

  public ProfileTools getProfileTools() { return mProfileTools; }
  public void setProfileTools(ProfileTools pTools) { mProfileTools = pTools; }
  public MutableRepositoryItem getDataSource() { return mDataSource; }
  public void setDataSource(MutableRepositoryItem pItem) { mDataSource = pItem; }

  public void doStartService() throws ServiceException {
    if (mDataSource != null || mProfileTools == null) return;
    try {
      mDataSource = mProfileTools.createNewUser();
    }
    catch (RepositoryException e) {
      throw new ServiceException("cannot create the anonymous profile", e);
    }
  }

  public String getRepositoryId() { return mDataSource == null ? null : mDataSource.getRepositoryId(); }
  public Object getPropertyValue(String pName) { return mDataSource.getPropertyValue(pName); }
  public void setPropertyValue(String pName, Object pValue) { mDataSource.setPropertyValue(pName, pValue); }
  public RepositoryItemDescriptor getItemDescriptor() throws RepositoryException { return mDataSource.getItemDescriptor(); }
  public Repository getRepository() { return mDataSource.getRepository(); }
  public boolean isTransient() { return mDataSource == null || mDataSource.isTransient(); }
  public String getItemDisplayName() { return mDataSource == null ? null : mDataSource.getItemDisplayName(); }

  public String toString() { return "Profile[" + mDataSource + "]"; }
}
