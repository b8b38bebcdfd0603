/*
 * Exercises RepositoryMarkerManager on markedItem items: adding and matching markers by key, value
 * and data with ANY_VALUE as a wildcard, the duplication modes, value validators and extended
 * properties, repository-wide search and bulk delete, and the MarkerException messages of bad
 * calls. Each test makes fresh items through newItem, so markers from other tests never match. The
 * manager is resolved once per class and shared; the tests that change its alwaysValidate flag or
 * its validators restore them in finally blocks.
 */
package atg.markers;

import static org.junit.Assert.*;

import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.Test;

/** Markers on items of /atg/markers/MarkerRepository through /atg/markers/RepositoryMarkerManager. */
public class RepositoryMarkerManagerTest {
  static final String ANY = MarkerConstants.ANY_VALUE;
  static RepositoryMarkerManager sManager;

  @BeforeClass
  public static void startServer() {
    sManager = (RepositoryMarkerManager) Nucleus.startNucleus("config").resolveName("/atg/markers/RepositoryMarkerManager");
    assertNotNull(sManager);
  }

  static MutableRepositoryItem newItem() throws Exception {
    MutableRepository repository = sManager.getRepository();
    MutableRepositoryItem item = repository.createItem("markedItem");
    repository.addItem(item);
    return item;
  }

  @Test
  public void addFindHasLastAndRemoveMarkers() throws Exception {
    String id = newItem().getRepositoryId();
    RepositoryItem first = sManager.addMarkerToItem(id, "color", "red", "shirt");
    assertNotNull(first.getPropertyValue("creationDate"));
    assertEquals("ALLOW_DUPLICATES", first.getPropertyValue("duplicationMode"));
    // Added last, with no data; the all-ANY matchLastMarker below returns it for that reason.
    RepositoryItem last = sManager.addMarkerToItem(id, "size", "L", null);

    assertTrue(sManager.hasMarker(id, "color", ANY, ANY, null));
    assertTrue(sManager.hasMarker(id, "color", "red", "shirt", null));
    assertFalse("blank data matches only markers without data", sManager.hasMarker(id, "color", "red", null, null));
    assertEquals(1, sManager.findMatchingMarkers(id, "size", ANY, ANY, null).size());
    // matchLastMarker looks at the newest marker only, so asking for key color gives null because
    // the newest is size; matchLastMarkerWithKey takes the newest marker of the given key instead.
    assertSame(last, sManager.matchLastMarker(id, ANY, ANY, ANY, null));
    assertNull(sManager.matchLastMarker(id, "color", ANY, ANY, null));
    assertSame(first, sManager.matchLastMarkerWithKey(id, "color", "red", ANY, null));

    // Returns the count removed; afterwards only the size marker is left for
    // removeAllMarkersFromItem to count.
    assertEquals(1, sManager.removeMarkersFromItem(id, "color", ANY, ANY, null));
    assertFalse(sManager.hasMarker(id, "color", ANY, ANY, null));
    assertEquals(1, sManager.removeAllMarkersFromItem(id));
    assertTrue(sManager.getAllMarkersFromItem(id).isEmpty());
  }

  @Test
  public void duplicationModes() throws Exception {
    String id = newItem().getRepositoryId();
    RepositoryItem first = sManager.addMarkerToItem(id, "color", "red", null);
    // NO_DUPLICATES adds nothing and returns null when a marker with the same key and value
    // exists, but green has none, so it is added.
    assertNull(sManager.addMarkerToItem(id, "color", "red", null, "NO_DUPLICATES"));
    assertNotNull(sManager.addMarkerToItem(id, "color", "green", null, "NO_DUPLICATES"));
    // REPLACE_DUPLICATES swaps the first red marker for a new item, so the count stays at 2 (red
    // and green) and first is gone.
    RepositoryItem replacement = sManager.addMarkerToItem(id, "color", "red", null, "REPLACE_DUPLICATES");
    Collection markers = sManager.getAllMarkersFromItem(id);
    assertEquals(2, markers.size());
    assertTrue(markers.contains(replacement));
    assertFalse(markers.contains(first));
    // The default mode, shown as ALLOW_DUPLICATES in the first test, adds a second red marker,
    // giving 3.
    sManager.addMarkerToItem(id, "color", "red", null);
    assertEquals(3, sManager.getAllMarkersFromItem(id).size());
  }

  @Test
  public void validatorsAndExtendedProperties() throws Exception {
    String id = newItem().getRepositoryId();
    try {
      // color is checked against its configured values red, green and blue, so purple raises
      // InvalidMarkerException.
      sManager.addMarkerToItem(id, "color", "purple", null);
      fail("purple is not a configured color");
    }
    catch (InvalidMarkerException expected) { }
    assertEquals(List.of("red", "green", "blue"), sManager.getValidatedKeysAndValues().get("color"));
    assertTrue(sManager.isValidValueForKey("color", "blue"));

    // Extended properties match as a map: ANY_VALUE as a map value matches any stored value, while
    // a different number fails to match.
    Map ext = Collections.singletonMap("phoneNumber", "555-0100");
    sManager.addMarkerToItem(id, "phone", "home", null, ext, null);
    assertTrue(sManager.hasMarker(id, "phone", ANY, ANY, Collections.singletonMap("phoneNumber", ANY)));
    assertTrue(sManager.hasMarker(id, "phone", ANY, ANY, ext));
    assertFalse(sManager.hasMarker(id, "phone", ANY, ANY, Collections.singletonMap("phoneNumber", "555-0199")));
  }

  @Test
  public void repositoryWideSearchAndBulkDelete() throws Exception {
    MutableRepositoryItem a = newItem(), b = newItem();
    sManager.addMarkerToItem(a.getRepositoryId(), "size", "XL", null);
    // Only item a carries a size XL marker, so it is the single result.
    RepositoryItem[] found = sManager.getItemsWithMarker("markedItem", "marker", "markers", "size", "XL", ANY, null);
    assertArrayEquals(new RepositoryItem[] { a }, found);

    // These markers go into the markerSet property; the check below shows each one gets the marked
    // item's id as its owner.
    sManager.addMarkerToItem(a.getRepositoryId(), null, "tag", "x", null, null, "markerSet", null, null);
    sManager.addMarkerToItem(b.getRepositoryId(), null, "tag", "y", null, null, "markerSet", null, null);
    assertEquals(a.getRepositoryId(), ((RepositoryItem) ((Collection) a.getPropertyValue("markerSet")).iterator().next()).getPropertyValue("owner"));
    // Removes the tag markers of both items, one each, and returns 2.
    assertEquals(2, sManager.deleteMarkers(null, null, "markerSet", "tag", ANY, ANY, null));
    assertTrue(((Collection) a.getPropertyValue("markerSet")).isEmpty());
    assertTrue(((Collection) b.getPropertyValue("markerSet")).isEmpty());
  }

  @Test
  public void errorCases() throws Exception {
    String id = newItem().getRepositoryId();
    // Each call must fail with the bundle message of its key: a null key gives
    // REQUIRED_PROPS_MISSING, an unknown item id ITEM_NOT_FOUND, and deleteMarkers on the markers
    // property DELETE_NOT_SUPPORTED.
    assertMarkerError("REQUIRED_PROPS_MISSING", () -> sManager.addMarkerToItem(id, null, "v", null));
    assertMarkerError("ITEM_NOT_FOUND", () -> sManager.hasMarker("no-such-item", "k", ANY, ANY, null));
    assertMarkerError("DELETE_NOT_SUPPORTED", () -> sManager.deleteMarkers(null, null, "markers", "k", ANY, ANY, null));
    // With alwaysValidate on, a key without a validator is rejected; the flag is reset in finally
    // because the manager is shared with the other tests.
    sManager.setAlwaysValidate(true);
    try {
      assertMarkerError("MARKER_VALIDATOR_NOT_FOUND", () -> sManager.addMarkerToItem(id, "unvalidated", "v", null));
    }
    finally {
      sManager.setAlwaysValidate(false);
    }
    // None of the failed calls left a marker on the item.
    assertFalse(sManager.hasMarker(id, ANY, ANY, ANY, null));
  }

  @Test
  public void nullValueValidValidatorListsNull() {
    ConfigurableMarkerValidator validator = new ConfigurableMarkerValidator();
    validator.setPossibleValues(new String[] { "small", "large" });
    validator.setNullValueValid(true);
    sManager.addMarkerValidator("fit", validator);
    try {
      // The second identical lookup must give the same list with a single trailing null, while the
      // validator's own list has no null, so the null entry comes from the manager.
      assertEquals(java.util.Arrays.asList("small", "large", null), sManager.findValidValuesForKey("fit"));
      assertEquals(java.util.Arrays.asList("small", "large", null), sManager.findValidValuesForKey("fit"));
      assertEquals(java.util.Arrays.asList("small", "large"), validator.getValidValuesForKey("fit"));
    }
    finally {
      sManager.removeMarkerValidator("fit");
    }
  }

  interface MarkerCall { Object call() throws Exception; }

  /** pCall must fail with a MarkerException carrying the bundle message of pKey. */
  static void assertMarkerError(String pKey, MarkerCall pCall) throws Exception {
    // Compares only the text before the first { placeholder: a pattern such as "Item {0} missing"
    // gives the prefix "Item ", which matches whatever argument was formatted in. When the call
    // succeeds, fail throws an AssertionError, which this catch does not intercept.
    try {
      pCall.call();
      fail("expected " + pKey);
    }
    catch (MarkerException exc) {
      String pattern = MarkerConstants.sResourceBundle.getString(pKey);
      String start = pattern.substring(0, pattern.indexOf('{') < 0 ? pattern.length() : pattern.indexOf('{'));
      assertTrue(exc.getMessage() + " should be " + pKey, exc.getMessage().startsWith(start));
    }
  }
}
