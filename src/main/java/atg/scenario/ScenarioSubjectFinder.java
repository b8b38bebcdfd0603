package atg.scenario;

import atg.process.ProcessException;
import atg.process.SubjectFinderImpl;
import atg.repository.RepositoryItem;
import atg.service.dynamo.LangLicense;
import atg.servlet.ServletUtil;
import atg.userprofiling.Profile;

import java.util.ResourceBundle;

//--------------------------------------------------------------------------------------------------
/**
 * SubjectFinder implementation for scenarios.  Depending on the <i>overrideRequestProfile</i>
 * property, the Profile associated with the current request is used either before or after
 * the lookup done by the superclass.  A Profile found this way is replaced by its data source.
 * <P>
 */
public class ScenarioSubjectFinder extends SubjectFinderImpl {

  public static String  CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/ScenarioSubjectFinder.java#2 $$Change: 651448 $";

  //-----------------------------------------------------------------------------------------------
  /**
   * This static variable is used for getting localized strings from the resource bundle.
   */
  final static String MY_RESOURCE_NAME = "atg.scenario.ScenarioResources";
  private static ResourceBundle sResourceBundle = 
  ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());
  
  //-----------------------------------------------------------------------------------------------
  boolean  mOverrideRequestProfile;
  
  public void setOverrideRequestProfile (boolean pOverrideRequestProfile) {
    mOverrideRequestProfile = pOverrideRequestProfile;
  }

  public boolean getOverrideRequestProfile () {
    return mOverrideRequestProfile;
  }
  
  //-----------------------------------------------------------------------------------------------
  /**
   * Returns the subject that is in scope in the given message type and message bean.
   * If <i>overrideRequestProfile</i> is false and the current request has a Profile, that
   * Profile is used.  Otherwise the superclass lookup is used, falling back to the Profile
   * of the current request when <i>overrideRequestProfile</i> is true and nothing was found.
   * A Profile is returned as its underlying data source.
   * <p>
   * @param pMessageType type of message being processed
   * @param pMessageBean bean that represents the message being processed
   **/

  @Override
  public RepositoryItem getSubject (String pMessageType, Object pMessageBean)
      throws ProcessException {
    RepositoryItem  subject = null;
    // With override off and a request profile present, the superclass lookup is skipped entirely.
    // With override off and no request profile, the superclass result is final even if it is null.
    if (getOverrideRequestProfile () == false && (subject = ServletUtil.getCurrentUserProfile ()) != null) {
      if (isLoggingDebug ()) {
    logDebug ("using subject " + subject + " associated with current request");
      }
    } else {
      subject = super.getSubject (pMessageType, pMessageBean);
      // Only with override on does the request profile serve as a fallback after an empty
      // superclass lookup.
      if (subject == null && getOverrideRequestProfile ()) {
        subject = ServletUtil.getCurrentUserProfile ();
        if (subject != null && isLoggingDebug ()) {
          logDebug ("using subject " + subject + " associated with current request");
        } // end of if ()
      } // end of if ()
    }
    // A Profile wrapper is replaced by its data source so callers get the repository item; other
    // items, and null, are returned unchanged.
    if (subject instanceof Profile) {
      subject = ((Profile) subject).getDataSource ();
    }
    return subject;
  } // end of getSubject()

} // end of class ScenarioSubjectFinder
