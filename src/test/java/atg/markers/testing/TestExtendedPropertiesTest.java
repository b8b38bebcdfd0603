/*
 * Runs the built-in marker checks of a testing component against a new profile bound to the
 * current request, and captures everything they print to System.out. The checks print their
 * results instead of throwing, so the test reads the captured text for a success line from each
 * check and for a few other expected messages. Every change to global state is undone in the
 * finally block: System.out, the current request and the manager's debug logging.
 */
package atg.markers.testing;

import static org.junit.Assert.*;

import atg.markers.RepositoryMarkerManager;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.userprofiling.Profile;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

/** /atg/markers/testing/TestExtendedProperties run against the profile marker manager for the current profile. */
public class TestExtendedPropertiesTest {
  @Test
  public void extendedPropertyChecksSucceed() throws Exception {
    Nucleus nucleus = Nucleus.startNucleus("config");
    TestExtendedProperties checks = (TestExtendedProperties) nucleus.resolveName("/atg/markers/testing/TestExtendedProperties");
    RepositoryMarkerManager manager = checks.getRepositoryMarkerManager();
    MutableRepository profiles = (MutableRepository) nucleus.resolveName("/atg/userprofiling/ProfileAdapterRepository");
    MutableRepositoryItem user = profiles.createItem("user");
    profiles.addItem(user);
    DynamoHttpServletRequest request = new DynamoHttpServletRequest();
    ServletUtil.setCurrentRequest(request);
    // The real stream is kept so the finally block can put it back; autoflush on the capture makes
    // each println reach the buffer at once.
    PrintStream out = System.out;
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    System.setOut(new PrintStream(log, true));
    try {
      ((Profile) request.resolveName("/atg/userprofiling/Profile")).setDataSource(user);
      checks.testGetItems();
      checks.testDeleteMarkers();
      checks.testDeleteMarkersWithExtended();
      // The calls run in this order, and only this one switches on debug logging, which the
      // finally block turns off again.
      checks.testExtendedProperties(); // turns on the manager's debug logging
      checks.testValidators();
    }
    finally {
      System.setOut(out);
      ServletUtil.setCurrentRequest(null);
      // Logging is reset on the manager taken from the checks component, which is the one they log
      // through.
      manager.setLoggingDebug(false);
    }
    String text = log.toString();
    for (String check : new String[] { "HASMARKER TEST1", "HASMARKER TEST2", "HASMARKER TEST3", "HASMARKER TEST4",
                                       "HASMARKER TEST5", "HASMARKER TEST6", "matchLastMarker TEST7A",
                                       "matchLastMarkerWITHKEY TEST8", "REMOVEMARKERSFROMITEM TEST9" })
      assertTrue(check, text.contains(check + " SUCCESSFUL"));
    // The query check prints the first item it finds, and that must be the profile created here.
    assertTrue(text.contains("QUERY ITEM 0 is " + user.getRepositoryId()));
    assertTrue(text.contains("Validated keys are: "));
    // The expected text is read from the marker resource bundle under DELETE_NOT_SUPPORTED, not
    // written out, so it follows whatever the bundle holds.
    assertTrue("markers is a list", text.contains(atg.markers.MarkerConstants.sResourceBundle.getString("DELETE_NOT_SUPPORTED")));
  }
}
