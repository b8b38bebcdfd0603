package atg.markers.userprofiling;

import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.markers.InvalidMarkerException;
import atg.markers.MarkerException;
import atg.markers.RepositoryMarkerManager;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.userprofiling.ProfileSwapEvent;
import atg.userprofiling.ProfileSwapEventListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 *
 * This is a repository-based MarkerManager which listens to ProfileSwapEvents
 * and performs the appropriate marker translations.  Essentially, if an
 * anonymous user has markers and logs in, the repository-based markers are
 * preserved on the new persistent user.
 *
 */
public class ProfileMarkerManager 
  extends    RepositoryMarkerManager
  implements ProfileSwapEventListener
{
	public static String CLASS_VERSION =
		"$Id: //product/DSS/version/10.0.3/Java/atg/markers/userprofiling/ProfileMarkerManager.java#2 $$Change: 651448 $";


  //-------------------------------------------------------------------------
  // MUTABLE PROPERTIES

  /**
   * The names of the item property holding the profile's marker collection
   */
  String [] mProfilePropertyNames;
  
  /**
   * Sets the names of the property holding the profile's marker collection
   *
   * @param pProfilePropertyNames The names of the property holding the profile's marker collection
   */
  public void setProfilePropertyNames( String [] pProfilePropertyNames)
  {
    // The array is stored as given and read again on every swap event, so later changes to it
    // affect the next translation. Null disables marker translation.
    mProfilePropertyNames = pProfilePropertyNames;
  }

  /**
   * Returns the names of the property holding the profile's marker collection
   *
   * @return The names of the property holding the profile's marker collection
   */
  public String [] getProfilePropertyNames()
  {
    return mProfilePropertyNames;
  }


  //-------------------------------------------------------------------------
  // PROPERTY: profileSwapEventListeners

  /** List contains the active listeners **/
  List mSwapEventListeners = new ArrayList(1);

  /** 
   * Adds a listener that receive the event after the normal translation
   * is performed.
   *
   * @param pListener The ProfileSwapEventListener to add to the active list of listeners
   */
  public void addSwapEventListener (ProfileSwapEventListener pListener)
  {
    // Null listeners are ignored, so sendProfileSwapEvent needs no check. A listener added twice
    // is stored twice and is notified twice.
    synchronized (mSwapEventListeners) {
      if (pListener != null) {
        mSwapEventListeners.add (pListener);
      }
    }
  }

  /**
   * Removes a listener that receive the event after the normal translation
   * is performed.
   *
   * @param pListener The ProfileSwapEventListener to remove to the active list of listeners
   */
  public void removeSwapEventListener (ProfileSwapEventListener pListener)
  {
    // This removes only the first occurrence of a listener that was added more than once.
    synchronized (mSwapEventListeners) {
      if (pListener != null) {
        mSwapEventListeners.remove (pListener);
      }
    }
  }


  //-------------------------------------------------------------------------

  /**
   * Overrides the method in the superclass: a non-null marked item id of the
   * default marked item type is itself used as the profile id; otherwise the
   * superclass decides.
   */
  protected String getMarkerEventProfileId(String pMarkedItemId,String pMarkedItemType,RepositoryItem pMarkerItem)
  {
    String profileId = null;

    // For the default marked item type, the marked item id already is the profile id, so it is
    // returned directly. A null id or any other type is resolved by the superclass.
    if (pMarkedItemId == null || !getDefaultMarkedItemType().equals(pMarkedItemType)) {
      profileId = super.getMarkerEventProfileId(pMarkedItemId,pMarkedItemType,pMarkerItem);
    } else {
      profileId = pMarkedItemId;
    }
    
    return profileId;
  }

  //-------------------------------------------------------------------------

  /**
   * Performs the actual marker translation per property.
   *
   * @param pEvent the ProfileSwapEvent being received.
   */
  public void receiveSwapEvent (ProfileSwapEvent pEvent)
  {
    if (isLoggingDebug()) {
      logDebug ("receiveSwapEvent started");
    }

    TransactionDemarcation txDem = null;

    try {
      txDem = new TransactionDemarcation();
      txDem.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);

      // Get the preswapped and postswapped items
      RepositoryItem anonItem = pEvent.getPreSwapItem();
      RepositoryItem persistentItem = pEvent.getPostSwapItem();
      // The security status is taken from the pre-swap item, because the decision depends on the
      // state before the swap. It must be a non-null Integer whenever the event type is 0.
      Integer preSecurityStatus = (Integer) pEvent.getPreSwapItemProperty ("securityStatus");

      if (isLoggingDebug()) {
        logDebug ("preSecurityStatus is: " + preSecurityStatus);
      }

      // Only do the property value translation if this is a login event of
      // an anonymous user.
      if ((pEvent.getEventType() == ProfileSwapEvent.LOGIN)
          && (preSecurityStatus.intValue() == 0)) {
        if (isLoggingDebug()) {
          logDebug ("received login SwapEvent for an anonymous user");
        }

        // Iterate over the list of profile property names and do translations between
        // the anonymous and persistent user for each of them.
        String[] profileProperties = getProfilePropertyNames();

        // With no property names configured, nothing is copied or updated, but listeners are still
        // notified below.
        if (profileProperties != null) {

          // The persistent profile is fetched for update once, outside the loop, so that every
          // property's markers are written by a single updateItem call.
          RepositoryItemDescriptor anonItemDesc = persistentItem.getItemDescriptor();
          String markedItemType = anonItemDesc.getItemDescriptorName();
          MutableRepository repository = getRepository();
          MutableRepositoryItem markedItemToUse = repository.getItemForUpdate(persistentItem.getRepositoryId(),markedItemType);
          for (int i = 0; i < profileProperties.length; i++) {
            String profileProperty = profileProperties[i];

            Collection markers = getAllMarkersFromItem (anonItem,profileProperty);

            Object[] markerItems = null;


            // A Set has no dependable order, so its markers are sorted before being re-added.
            // Other collections are copied in their own order.
            if (markers instanceof Set)
              markerItems = createSortedArrayOfMarkers (markers, null);
            else
              markerItems = markers.toArray();

            if (markerItems != null) {
              for (int x = 0; x < markerItems.length; x++) {
                RepositoryItem marker = (RepositoryItem) markerItems[x];
                // Each copied marker keeps the duplication mode it had on the anonymous profile.
                String dupMode = (String) marker.getPropertyValue ("duplicationMode");
                try {
                  addMarkerItemToItem (markedItemToUse, 
                                       marker, 
                                       profileProperty, 
                                       dupMode);
                } catch (InvalidMarkerException exc) {
                  // An invalid marker is logged and skipped so that the remaining markers and
                  // properties are still copied.
                  if (isLoggingError()) {
                    logError (exc.toString());
                  }
                }
              }
            }
          }
          repository.updateItem(markedItemToUse);
        }
      }

      // Listeners run after translation and inside the same transaction. They are also called for
      // swaps that needed no translation.
      sendProfileSwapEvent (pEvent);

      txDem.end();

    } catch (TransactionDemarcationException exc) {
      // Failures are logged rather than rethrown, so a marker problem never propagates out of the
      // swap notification.
      if (isLoggingError()) {
        logError (exc);
      }
    } catch (RepositoryException exc) {
      if (isLoggingError()) {
        logError (exc);
      }
    } catch (MarkerException exc) {
      if (isLoggingError()) {
        logError (exc);
      }
    } finally {
      if (isLoggingDebug()) {
        logDebug ("receiveSwapEvent: ended");
      }

      // The null check covers a failure before the demarcation was created. Ending here also runs
      // when an exception skipped the end call in the try block.
      try {
        if (txDem != null)
          txDem.end();
      } catch (TransactionDemarcationException exc2) {
        if (isLoggingError()) {
          logError (exc2);
        }
      }
    }
  }
 
  /**
   * After the marker translation is performed, this sends the ProfileSwapEvent
   * to the registered ProfileSwapEventListeners.
   *
   * @param pEvent the ProfileSwapEvent being received.
   */
  
  protected void sendProfileSwapEvent(ProfileSwapEvent pEvent)
  {
    // Listeners are called while this list's monitor is held, in the order they were added.
    synchronized(mSwapEventListeners)
    {
      for(Iterator iter = mSwapEventListeners.iterator();
          iter.hasNext();)
        {
          ProfileSwapEventListener listener = (ProfileSwapEventListener)iter.next();
          listener.receiveSwapEvent(pEvent);
        }//end for iter
    }//end synchronized(mSwapEventListeners)
  }//end sendProfileSwapEvent
}
