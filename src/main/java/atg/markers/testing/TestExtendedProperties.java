/*
 * Manual test harness run as a Nucleus service against a configured RepositoryMarkerManager. Its
 * test methods check validator lookup, deletes filtered by extended properties, item queries, and
 * a sequence of add, match and remove calls on the current request's profile. Results go to
 * standard output or info logging, and marker errors are logged instead of thrown. Each test reads
 * the manager through its getter, so it must be configured first. The stringIt helpers format
 * maps, collections and arrays for output, and profile swap events are only logged.
 */
package atg.markers.testing;

import atg.markers.MarkerConstants;
import atg.markers.MarkerException;
import atg.markers.RepositoryMarkerManager;
import atg.nucleus.GenericService;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.userprofiling.Profile;
import atg.userprofiling.ProfileSwapEvent;
import atg.userprofiling.ProfileSwapEventListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A service to exercise marker validators and extended marker properties.
 */
public class TestExtendedProperties extends GenericService implements MarkerConstants, ProfileSwapEventListener {
    public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/markers/testing/TestExtendedProperties.java#2 $$Change: 651448 $";


    /**
     * Set through the setter below; the four default-* fields are only stored and returned, and no
     * test method here reads them.
     */
    RepositoryMarkerManager mRepositoryMarkerManager;
    String mDefaultMarkerPropertyName;
    String mDefaultMarkerItemType;
    String mDefaultMarkedItemType;
    String mDefaultDuplicationMode;

    /**
     * Takes no action on the event beyond a debug message.
     */
    public void receiveSwapEvent(ProfileSwapEvent pEvent) { 
        if (isLoggingDebug()) {
            logDebug("receiveSwapEvent process event");
        }
    }



    /**
     * Prints the keys of the manager's validated-keys map, then the valid values for key "jim".
     * Both go through stringIt(Collection), which prints " Collection is null " if no values come
     * back.
     */
    public void testValidators() {
        RepositoryMarkerManager rmm = getRepositoryMarkerManager();
        Collection keys = rmm.getValidatedKeysAndValues().keySet();
        System.out.println("Validated keys are: " + stringIt(keys));
        Collection validValues = rmm.findValidValuesForKey("jim");
        System.out.println("Valid values for key jim are: " + stringIt(validValues));
    }

    /**
     * Deletes markers using the string "markerSet", three wildcard tokens and a phoneNumber
     * extended-property filter; a MarkerException is only logged.
     */
    public void testDeleteMarkersWithExtended() {
        RepositoryMarkerManager rmm = getRepositoryMarkerManager();
        try {
            Map extendedProperties = new HashMap();
            extendedProperties.put("phoneNumber", "555-555-0100");
            rmm.deleteMarkers(null, null, "markerSet", "!_anyvalue_!", "!_anyvalue_!", "!_anyvalue_!", extendedProperties);
        }
        catch (MarkerException exc) {
            if (isLoggingError()) logError(exc.toString());
        }
    }

    /**
     * Same delete pattern with key "testphone" and no extended-property filter.
     */
    public void testDeleteMarkers() {
        RepositoryMarkerManager rmm = getRepositoryMarkerManager();
        try {
            rmm.deleteMarkers(null, null, null, "testphone", "!_anyvalue_!", "!_anyvalue_!", null);
        }
        catch (MarkerException exc) {
            if (isLoggingError()) logError(exc.toString());
        }
    }

    /**
     * The result of the three-argument query is discarded; the method only shows whether the call
     * raises a MarkerException.
     */
    public void testGetItems() {
        RepositoryMarkerManager rmm = getRepositoryMarkerManager();
        try {
            rmm.getItemsWithMarker("abc", "def", "!_anyvalue_!");
        }
        catch (MarkerException exc) {
            if (isLoggingError()) logError(exc.toString());
        }
    }

    /**
     * A single map is changed between calls, so each call sees the phoneNumber current at that
     * moment. Success is reported only as an info message per test, and a failed check logs
     * nothing. The sequence adds a marker with 555-555-0100 and a second with 123-457-7899. It
     * then expects matches for the wildcard and for each number, and no match, no last marker and
     * zero removals once phoneNumber is null.
     */
    public void testExtendedProperties() {
        Map extendedProperties = new HashMap();
        extendedProperties.put("phoneNumber", "555-555-0100");

        RepositoryMarkerManager rmm = getRepositoryMarkerManager();
        // Turns debug logging on for the shared manager, and nothing here turns it off again.
        rmm.setLoggingDebug(true);
        DynamoHttpServletRequest req = ServletUtil.getCurrentRequest();
        // The profile is resolved through the current request, so this test needs a request to be
        // in progress.
        Profile profile = (Profile) req.resolveName("/atg/userprofiling/Profile");
        try {
            RepositoryItem marker = null;
            rmm.addMarkerToItem(profile, "testphone", "current", "home", extendedProperties, null);
            // TEST1 expects the marker just added with 555-555-0100 to be found.
            if (rmm.hasMarker(profile, "testphone", "!_anyvalue_!", "!_anyvalue_!", extendedProperties)) {
                if (isLoggingInfo()) logInfo("HASMARKER TEST1 SUCCESSFUL");
            }
            extendedProperties.put("phoneNumber", "123-457-7899");
            rmm.addMarkerToItem(profile, "testphone", "current", "home", extendedProperties, null);
            // The wildcard token in the extended-property value should match either stored number
            // (TEST2).
            extendedProperties.put("phoneNumber", "!_anyvalue_!");
            if (rmm.hasMarker(profile, "testphone", "!_anyvalue_!", "!_anyvalue_!", extendedProperties)) {
                if (isLoggingInfo()) logInfo("HASMARKER TEST2 SUCCESSFUL");
            }
            // A null phoneNumber is expected to match no marker, so TEST3 passes on a false
            // result.
            extendedProperties.put("phoneNumber", null);
            if (!rmm.hasMarker(profile, "testphone", "!_anyvalue_!", "!_anyvalue_!", extendedProperties)) {
                if (isLoggingInfo()) logInfo("HASMARKER TEST3 SUCCESSFUL");
            }
            extendedProperties.put("phoneNumber", "555-555-0100");
            if (rmm.hasMarker(profile, "testphone", "!_anyvalue_!", "!_anyvalue_!", extendedProperties)) {
                if (isLoggingInfo()) logInfo("HASMARKER TEST4 SUCCESSFUL");
            }
            extendedProperties.put("phoneNumber", "123-457-7899");
            if (rmm.hasMarker(profile, "testphone", "!_anyvalue_!", "!_anyvalue_!", extendedProperties)) {
                if (isLoggingInfo()) logInfo("HASMARKER TEST5 SUCCESSFUL");
            }
            extendedProperties.put("phoneNumber", null);
            // TEST6 expects no last "testphone" marker to match when phoneNumber is null.
            marker = rmm.matchLastMarkerWithKey(profile, "testphone", "!_anyvalue_!", "!_anyvalue_!", extendedProperties);
            if (marker == null) {
                if (isLoggingInfo()) logInfo("HASMARKER TEST6 SUCCESSFUL");
            }
            // Null key, value and data together with a null phoneNumber are expected to match
            // nothing (TEST7A).
            marker = rmm.matchLastMarker(profile, null, null, null, extendedProperties);
            if (marker == null) {
                if (isLoggingInfo()) logInfo("matchLastMarker TEST7A SUCCESSFUL");
            }
            marker = rmm.matchLastMarkerWithKey(profile, "testphone", null, null, extendedProperties);
            if (marker == null) {
                if (isLoggingInfo()) logInfo("matchLastMarkerWITHKEY TEST8 SUCCESSFUL");
            }
            // The count returned is expected to be 0, since the null phoneNumber should exclude
            // both added markers.
            int count = rmm.removeMarkersFromItem(profile, null, null, null, extendedProperties);
            if (count == 0) {
                if (isLoggingInfo()) logInfo("REMOVEMARKERSFROMITEM TEST9 SUCCESSFUL");
            }

            // Restores the first number before querying which items carry a matching marker.
            extendedProperties.put("phoneNumber", "555-555-0100");
            RepositoryItem[] items = rmm.getItemsWithMarker(null, null, null, "testphone", "!_anyvalue_!", "!_anyvalue_!", extendedProperties);
            for (int i = 0; i < items.length; i++) {
                RepositoryItem item = items[i];
                // Logs the repository id of each returned item together with its index.
                if (isLoggingInfo()) logInfo("QUERY ITEM " + i + " is " + item.getRepositoryId());
            }

        }
        catch (MarkerException exc) {
            if (isLoggingError()) logError(exc);
        }
    }

    public void setRepositoryMarkerManager(RepositoryMarkerManager pRepositoryMarkerManager) {
        mRepositoryMarkerManager = pRepositoryMarkerManager;
    }

    public RepositoryMarkerManager getRepositoryMarkerManager() {
        return mRepositoryMarkerManager;
    }

    public void setDefaultMarkerPropertyName(String pDefaultMarkerPropertyName) {
        mDefaultMarkerPropertyName = pDefaultMarkerPropertyName;
    }

    public String getDefaultMarkerPropertyName() {
        return mDefaultMarkerPropertyName;
    }

    public void setDefaultMarkerItemType(String pDefaultMarkerItemType) {
        mDefaultMarkerItemType = pDefaultMarkerItemType;
    }

    public String getDefaultMarkerItemType() {
        return mDefaultMarkerItemType;
    }

    public void setDefaultMarkedItemType(String pDefaultMarkedItemType) {
        mDefaultMarkedItemType = pDefaultMarkedItemType;
    }

    public String getDefaultMarkedItemType() {
        return mDefaultMarkedItemType;
    }

    public void setDefaultDuplicationMode(String pDefaultDuplicationMode) {
        mDefaultDuplicationMode = pDefaultDuplicationMode;
    }

    public String getDefaultDuplicationMode() {
        return mDefaultDuplicationMode;
    }

    /**
     * Writes each entry as "entry: k, entryValue: v" with a single space between entries, so {a=1,
     * b=2} gives "entry: a, entryValue: 1 entry: b, entryValue: 2" in the map's iteration order.
     * Keys are cast to String, and a non-String key throws ClassCastException.
     */
    public static String stringIt(Map pObject) {
        if (pObject == null)  return " Map is null ";
        StringBuffer workBuffer = new StringBuffer();
        Set entries = pObject.entrySet();
        Iterator entryerator = entries.iterator();
        while (entryerator.hasNext()) {
            Map.Entry mapentry = (Map.Entry) entryerator.next();
            Object entryValue = mapentry.getValue();
            String entryKey = (String) mapentry.getKey();
            workBuffer.append("entry: ");
            workBuffer.append(entryKey);
            workBuffer.append(", entryValue: ");
            workBuffer.append(entryValue);
            if (entryerator.hasNext()) workBuffer.append(" ");
        }
        return workBuffer.toString();
    }

    /**
     * Separates elements with ", " only between them: [x, y] gives "x, y" and an empty collection
     * gives "".
     */
    public static String stringIt(Collection pObject) {
        if (pObject == null)  return " Collection is null ";
        StringBuffer workBuffer = new StringBuffer();
        Iterator workerator = pObject.iterator();
        while (workerator.hasNext()) {
            workBuffer.append(workerator.next().toString());
            if (workerator.hasNext()) workBuffer.append(", ");
        }
        return workBuffer.toString();
    }


    /**
     * Appends a space after every element, the last included, so {"a", "b"} gives "a b ". A null
     * element throws NullPointerException at toString.
     */
    public static String stringIt(Object[] pObject) {
        if (pObject == null)  return " Object array is null ";
        StringBuffer workBuffer = new StringBuffer();
        for (int i = 0; i < pObject.length; i++) {
            workBuffer.append(pObject[i].toString());
            workBuffer.append(" ");
        }
        return workBuffer.toString();
    }


}
