/*
 * Runs the scenario manager configured from the config directory and checks scenarios loaded at
 * startup: events sent through the patch bay fill and empty slots and send mail, cross-references
 * answer queries and find slot conflicts, a time-started segment updates matching profiles, and a
 * broken scenario file does not stop the others loading. One Nucleus and manager are started once
 * for the class and shared by every test. Events go through sendEvent, which waits for the patch
 * bay to be idle before and after sending; effects delivered on other threads are polled for in 50
 * ms steps, up to 100 tries.
 */
package atg.scenario;

import static org.junit.Assert.*;

import atg.dms.local.EventMessage;
import atg.dms.local.ObjectMessageImpl;
import atg.dms.patchbay.PatchBay;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.scenario.targeting.Slot;
import atg.scenario.xref.XrefItem;
import atg.ui.process.rmi.ProcessAgent;
import atg.userprofiling.email.TemplateEmailEvent;
import atg.userprofiling.email.TemplateEmailSender;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.BeforeClass;
import org.junit.Test;

/** The scenario manager as config/ joins it: scenarios loaded at start, run on events, their xrefs. */
public class ScenarioManagerTest {
  /**
   * Shared by all tests; set once in start before any test runs.
   */
  static Nucleus sNucleus;
  static ScenarioManagerService sManager;

  @BeforeClass
  public static void start() {
    sNucleus = Nucleus.startNucleus("config");
    sManager = (ScenarioManagerService) sNucleus.resolveName("/atg/scenario/ScenarioManager");
  }

  /** Stores a user and sends the given event for it the way a page would. */
  static RepositoryItem sendEvent(String pType, String pLogin) throws Exception {
    MutableRepository profiles = (MutableRepository) sNucleus.resolveName("/atg/userprofiling/ProfileAdapterRepository");
    MutableRepositoryItem user = profiles.createItem("user");
    // Login, first name and email all derive from pLogin, so each login gives a distinct user and
    // address.
    user.setPropertyValue("login", pLogin);
    user.setPropertyValue("firstName", pLogin);
    user.setPropertyValue("email", pLogin + "@localhost");
    profiles.addItem(user);
    return sendEvent(pType, user);
  }

  /**
   * Sends an event for an existing user, so one user can be followed through several events.
   */
  static RepositoryItem sendEvent(String pType, RepositoryItem user) throws Exception {
    ObjectMessageImpl msg = new ObjectMessageImpl(new EventMessage(pType, user.getRepositoryId()));
    msg.setJMSType(pType);
    PatchBay patchBay = (PatchBay) sNucleus.resolveName("/atg/dynamo/messaging/PatchBay");
    assertTrue(patchBay.waitUntilIdle(10000)); // the scenarios have started
    patchBay.sendMessage("dps.IndividualEvents", null, msg);
    // Waiting again lets the scenario actions this event triggers run through the patch bay before
    // the caller checks their effects.
    assertTrue(patchBay.waitUntilIdle(10000));
    return user;
  }

  @Test
  public void loadsScenariosAtStartAndRunsThemOnEvents() throws Exception {
    assertTrue(Arrays.asList(sManager.getAllScenarioNames()).contains("/test/LoginWelcome.sdl"));
    Slot welcome = (Slot) sNucleus.resolveName("/atg/registry/Slots/Welcome");
    welcome.clear();
    // LoginWelcome fills the Welcome slot with welcome-back and news for this login.
    RepositoryItem ann = sendEvent("atg.dps.Login", "ann");
    assertEquals(Arrays.asList("welcome-back", "news"), Arrays.asList(welcome.target(sNucleus)));
    sendEvent("atg.dps.Logout", ann); // test/LogoutEmpty.sdl takes the news item out
    assertEquals(Arrays.asList("welcome-back"), Arrays.asList(welcome.target(sNucleus)));
  }

  @Test
  public void sendEmailActionSendsThroughTheEmailSender() throws Exception {
    TemplateEmailSender sender = (TemplateEmailSender) sNucleus.resolveName("/atg/userprofiling/email/TemplateEmailSender");
    List<TemplateEmailEvent> sent = new CopyOnWriteArrayList<>();
    // The list is copy-on-write because the sender's thread adds to it while the loop below
    // iterates.
    sender.addTemplateEmailListener(e -> sent.add(e));
    RepositoryItem bob = sendEvent("atg.dps.Login", "bob");
    // The action hands the message to the sender's own thread.
    TemplateEmailEvent mail = null;
    // Scans the collected events each round, then sleeps, until one for bob appears or about five
    // seconds pass; events for other users are skipped.
    for (int i = 0; i < 100 && mail == null; i++, Thread.sleep(50))
      for (TemplateEmailEvent e : sent) if (bob.equals(e.getRecipient())) mail = e;
    assertNotNull(mail);
    assertEquals(TemplateEmailEvent.EMAIL_SENT, mail.getType());
    assertEquals("/atg/scenario/templates/welcome.txt", mail.getEmailInfo().getTemplateURL());
    // the attachments parameter is a comma-separated list of files
    assertEquals(Arrays.asList(new File("welcome.pdf"), new File("terms.pdf")),
                 Arrays.asList(mail.getEmailInfo().getMessageAttachments()));
  }

  @Test
  public void xrefsAreWrittenOnLoadAndAnswerQueries() throws Exception {
    List<String> slotTargets = new ArrayList<>();
    // Each slot xref pairs a scenario name with the slot path it references.
    for (XrefItem x : sManager.getXrefItems("slot")) slotTargets.add(x.getScenarioName() + " " + x.getReferenceTarget());
    assertTrue(slotTargets.toString(), slotTargets.contains("/test/LoginWelcome.sdl /atg/registry/Slots/Welcome"));
    assertTrue(slotTargets.toString(), slotTargets.contains("/test/SlotRequest.sdl /atg/registry/Slots/Offers"));
    // other reference types, their stored targets converted back (dates to Date)
    List<String> welcome = new ArrayList<>();
    // Two reference types in one query; only LoginWelcome's entries are kept, expected in the
    // order emailTemplate then creationDate.
    for (XrefItem x : sManager.getXrefItems(new String[] {"emailTemplate", "creationDate"}))
      if (x.getScenarioName().equals("/test/LoginWelcome.sdl")) welcome.add(x.getReferenceType() + " " + x.getReferenceTarget());
    // The creationDate target comes back as a Date, so its expected text is Date.toString of the
    // stored millisecond value.
    assertEquals(Arrays.asList("emailTemplate /atg/scenario/templates/welcome.txt", "creationDate " + new Date(1700000000000L)), welcome);

    // A scenario that uses the Offers slot conflicts with the stored scenario that fills it.
    byte[] sdl = Files.readAllBytes(Paths.get("config/atg/registry/data/scenarios/test/SlotRequest.sdl"));
    // The stored scenario itself fills Offers, so the same file's bytes report exactly one
    // conflicting xref item: the stored SlotRequest's reference to Offers.
    Object[] conflicts = sManager.findSlotConflicts(sdl);
    assertEquals(1, conflicts.length);
    assertEquals("/test/SlotRequest.sdl", ((RepositoryItem) conflicts[0]).getPropertyValue("processName"));
    assertEquals("/atg/registry/Slots/Offers", ((RepositoryItem) conflicts[0]).getPropertyValue("referenceTarget"));
  }

  @Test
  public void segmentStartingWithTimeRunsItsActionForMatchingProfiles() throws Exception {
    MutableRepository profiles = (MutableRepository) sNucleus.resolveName("/atg/userprofiling/ProfileAdapterRepository");
    List<MutableRepositoryItem> users = new ArrayList<>();
    // Two profiles with status due and one with other, so the segment's filter should match
    // exactly two.
    for (String status : new String[] {"due", "due", "other"}) {
      users.add(profiles.createItem("user"));
      users.get(users.size() - 1).setPropertyValue("status", status);
      profiles.addItem(users.get(users.size() - 1));
    }
    // saved as the admin client does: from 1 Jan 2000, every profile whose status is "due" becomes "reached"
    String sdl = """
      <?xml version="1.0" encoding="UTF-8"?>
      <!DOCTYPE scenario SYSTEM "dynamosystemresource:/atg/dtds/sdl/sdl_1.0.dtd">
      <scenario enabled="true" modification-time="1"><segment><segment-name>due</segment-name>
        <time id="1"><date-time-min><date><day>1</day><month>1</month><year>2000</year></date>
          <time-of-day><hours>9</hours><minutes>0</minutes><meridian>AM</meridian></time-of-day></date-time-min></time>
        <condition id="2"><filter operator="eq"><subject-property><property-name>status</property-name></subject-property>
          <constant>due</constant></filter></condition>
        <action id="3"><action-name>modify</action-name><action-param name="operator"><constant>assign</constant></action-param>
          <action-param name="modified"><subject-property><property-name>status</property-name></subject-property></action-param>
          <action-param name="modifier"><constant>reached</constant></action-param></action>
      </segment></scenario>
      """;
    ((ProcessAgent) sNucleus.resolveName("/atg/devtools/ScenarioAgent"))
      .updateProcess("/atg/registry/Scenarios", "/test/TimeFirst.sdl", sdl.getBytes("UTF-8"), -1, true);
    // The segment's start time is already passed, so it is expected to run once the agent has
    // saved it; the statuses are reread until the due profiles read reached.
    List<Object> status = new ArrayList<>();
    // status starts empty, so the loop runs at least once; each round rereads the three items in
    // creation order, then sleeps.
    for (int i = 0; i < 100 && !status.equals(Arrays.asList("reached", "reached", "other")); i++, Thread.sleep(50)) {
      status.clear();
      for (RepositoryItem user : users) status.add(user.getPropertyValue("status"));
    }
    assertEquals(Arrays.asList("reached", "reached", "other"), status);
  }

  @Test
  public void malformedScenarioFileIsSkippedAndTheOthersLoad() throws Exception {
    // The broken file goes into the last directory of the config path.
    File[] config = sNucleus.getConfigPath();
    File broken = new File(config[config.length - 1], "atg/registry/data/scenarios/test/Broken.sdl");
    broken.getParentFile().mkdirs();
    // An unclosed scenario element, so the file cannot be parsed.
    Files.write(broken.toPath(), "<scenario><segment>".getBytes("UTF-8"));
    try {
      // Reloading must not throw because of the broken file, and the valid scenarios stay loaded.
      sManager.updateAllScenarios();
      assertTrue(Arrays.asList(sManager.getAllScenarioNames()).contains("/test/LoginWelcome.sdl"));
    }
    finally { broken.delete(); }
  }
}
