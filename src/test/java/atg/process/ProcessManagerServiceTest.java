/*
 * Starts the Nucleus from config and checks the process manager end to end: definitions loaded
 * from the process registry, events posted through the PatchBay starting and advancing instances,
 * actions changing user properties, fork conditions, timers and instance listing. The other
 * process tests call `startServer` and use the static fields and helpers here: `newUser` makes a
 * profile with a unique id, `send` posts an event, `property` reads a user property back, and
 * `waitFor` polls for a result. Events are handled in the background, so every check after a send
 * waits instead of reading at once.
 */
package atg.process;

import static org.junit.Assert.*;

import atg.dms.local.EventMessage;
import atg.dms.local.ObjectMessageImpl;
import atg.dms.patchbay.PatchBay;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.logging.LogListener;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.adapter.composite.CompositeItem;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.service.registry.Registry;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.userprofiling.Profile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The process manager as config/ joins it: definitions from /atg/registry/ProcessRegistry, events through the PatchBay.
 */
public class ProcessManagerServiceTest {
  /**
   * Counter that, with System.nanoTime, keeps user ids unique across tests and runs on the shared
   * repository.
   */
  static final AtomicInteger sIds = new AtomicInteger();
  static ProcessManagerService sManager;
  static MutableRepository sRepository;
  static PatchBay sPatchBay;
  static Registry sRegistry;

  /**
   * Also called directly by the other process test classes, so any of them can run alone and still
   * have these fields set.
   */
  @BeforeClass
  public static void startServer() {
    Nucleus n = Nucleus.startNucleus("config");
    sManager = (ProcessManagerService) n.resolveName("/atg/process/ProcessManager");
    sRepository = (MutableRepository) n.resolveName("/atg/userprofiling/ProfileAdapterRepository");
    sPatchBay = (PatchBay) n.resolveName("/atg/dynamo/messaging/PatchBay");
    sRegistry = (Registry) n.resolveName("/atg/registry/ProcessRegistry");
    assertNotNull("process manager started", sManager);
  }

  static String newUser(int pAge, String pStatus) throws Exception {
    // The id combines the counter and the current nano time, for example u3-123456789, so two
    // users never clash even when tests run close together.
    MutableRepositoryItem user = sRepository.createItem("u" + sIds.incrementAndGet() + "-" + System.nanoTime(), "user");
    user.setPropertyValue("age", pAge);
    user.setPropertyValue("status", pStatus);
    // E-mail and login are both taken from the id, which lets the tests match a mail recipient or
    // log in by the id.
    user.setPropertyValue("email", user.getRepositoryId() + "@localhost");
    user.setPropertyValue("login", user.getRepositoryId());
    sRepository.addItem(user);
    return user.getRepositoryId();
  }

  /**
   * The event names its user by id, and pValue may be null, as for the login and logout events.
   */
  static void send(String pTopic, String pType, String pUserId, Object pValue) throws Exception {
    EventMessage bean = new EventMessage(pType, pUserId);
    // The JMS type repeats the event type so the message is routed the same way as the bean's
    // type.
    bean.setValue(pValue);
    ObjectMessageImpl message = new ObjectMessageImpl(bean);
    message.setJMSType(pType);
    sPatchBay.sendMessage(pTopic, null, message);
  }

  static Object property(String pUserId, String pName) throws Exception {
    RepositoryItem user = sRepository.getItem(pUserId, "user");
    // Returns null for a user that does not exist, which lets callers wait for a deletion.
    return user == null ? null : user.getPropertyValue(pName);
  }

  /** Waits (up to 20 s) until the condition holds. */
  static boolean waitFor(Callable<Boolean> pCondition) throws Exception {
    // Polls every 50 ms for up to 20 seconds; a null or false result keeps waiting, and an
    // exception from the condition ends the wait and propagates.
    long end = System.currentTimeMillis() + 20000;
    while (System.currentTimeMillis() < end) {
      if (Boolean.TRUE.equals(pCondition.call())) return true;
      Thread.sleep(50);
    }
    return false;
  }

  @Test
  public void startRegistersDefinitionsAndStateMachines() throws Exception {
    assertTrue(java.util.Arrays.asList(sManager.getAllProcessNames()).contains("/login.pdl"));
    // -1L is passed as the state machine version.
    assertNotNull(sManager.getStateMachine("/login.pdl", "main", -1L));
    assertNotNull(sManager.getProcessDefinition("/delay.pdl"));
  }

  @Test
  public void eventsStartAndAdvanceAnInstance() throws Exception {
    // Age 30 passes the login process's condition, so the modify action sets status to adult.
    final String user = newUser(30, "new");
    send("dps.IndividualEvents", "atg.dps.Login", user, null);
    assertTrue("login runs the modify action", waitFor(() -> "adult".equals(property(user, "status"))));
    // Exactly one instance exists for this user in the main segment after the login.
    Collection infos = sManager.getProcessInstanceInfos(user, "/login.pdl", "main");
    assertEquals(1, infos.size());

    send("dps.IndividualEvents", "atg.dps.Logout", user, null);
    assertTrue("logout advances it", waitFor(() -> "left".equals(property(user, "status"))));
  }

  @Test
  public void profilesAreTheSubjectsOfEveryManagerWithoutErrors() throws Exception {
    final List<String> errors = new CopyOnWriteArrayList<>();
    // Only Error level entries are recorded, with source, message and throwable, so any error from
    // these components fails the final check.
    LogListener listener = (level, source, message, t) -> { if (level.equals("Error")) errors.add(source + " " + message + " " + t); };
    GenericService[] sources = { sManager, (GenericService) sManager.resolveName("/atg/scenario/ScenarioManager"),
                                 (GenericService) sManager.resolveName("/atg/scenario/PreviewScenarioManager"), sPatchBay };
    for (GenericService g : sources) g.addLogListener(listener);
    try {
      // A vip of age 30 meets the and-branch, so its status becomes gold.
      final String vip = newUser(30, "vip");
      send("dps.IndividualEvents", "atg.dps.PageVisit", vip, "cond");
      assertTrue(waitFor(() -> "gold".equals(property(vip, "status"))));
      // a visitor's event without a profile id is about the request's profile
      DynamoHttpServletRequest request = new DynamoHttpServletRequest();
      final Profile guest = (Profile) request.resolveName("/atg/userprofiling/Profile");
      ServletUtil.setCurrentRequest(request);
      // The event has no user id, and the current request is set only around the send, so the
      // guest's profile is the one used.
      try { send("dps.IndividualEvents", "atg.dps.PageVisit", null, "cond"); }
      finally { ServletUtil.setCurrentRequest(null); }
      // The guest profile gets status plain, the otherwise branch.
      assertTrue(waitFor(() -> "plain".equals(guest.getPropertyValue("status"))));
      // The wait for idle lets any late error be logged before the list is checked.
      assertTrue(sPatchBay.waitUntilIdle(10000));
      assertEquals(Collections.emptyList(), errors);
    }
    finally {
      // The listeners are removed even on failure so they do not collect errors from later tests.
      for (GenericService g : sources) g.removeLogListener(listener);
    }
  }

  @Test
  public void failedConditionStopsTheInstance() throws Exception {
    // At age 12 the login condition fails, so the status must stay new and no instance may be
    // left.
    final String user = newUser(12, "new");
    send("dps.IndividualEvents", "atg.dps.Login", user, null);
    // The result of waitUntilIdle is not checked, and the extra half second gives processing time
    // to finish before checking that nothing changed.
    sPatchBay.waitUntilIdle(5000);
    Thread.sleep(500);
    assertEquals("new", property(user, "status"));
    assertTrue(sManager.getProcessInstanceInfos(user, "/login.pdl", "main").isEmpty());
  }

  @Test
  public void forkConditionsChooseTheBranch() throws Exception {
    // Four users: a vip of 30, a vip of 15, a non-vip of 30, and one more for the time branch.
    final String vip = newUser(30, "vip"), minorVip = newUser(15, "vip"), adult = newUser(30, "new"), timed = newUser(30, "new");
    for (String user : new String[] { vip, minorVip, adult })
      send("dps.IndividualEvents", "atg.dps.PageVisit", user, "cond");
    send("dps.IndividualEvents", "atg.dps.PageVisit", timed, "time");
    // The time event takes the branch whose date range includes today.
    assertTrue("time: today is in the date range", waitFor(() -> "timed".equals(property(timed, "status"))));
    assertTrue("and: age and status", waitFor(() -> "gold".equals(property(vip, "status"))));
    // The 15-year-old vip fails the age test and the non-vip fails the status test, so both end on
    // the otherwise branch with status plain.
    assertTrue("otherwise: none of the others (past dates, other subject type)",
               waitFor(() -> "plain".equals(property(minorVip, "status")) && "plain".equals(property(adult, "status"))));
  }

  @Test
  public void startupEventRunsCollectiveInstanceOverMatchingSubjects() throws Exception {
    // the server's start event: startup.pdl marks the profiles whose status is "batch" (pat, userProfile.process.data)
    assertTrue(waitFor(() -> "done".equals(property("process-pat", "status"))));
  }

  @Test
  public void timeDelayAdvancesWhenTheTimerArrives() throws Exception {
    // The wait event makes the process set status waiting and then pause on a delay.
    final String user = newUser(40, "new");
    send("dps.IndividualEvents", "atg.dps.PageVisit", user, "wait");
    assertTrue(waitFor(() -> "waiting".equals(property(user, "status"))));
    // The idle wait and short sleep let any step that would wrongly follow the delay happen before
    // the status is checked.
    sPatchBay.waitUntilIdle(5000);
    Thread.sleep(300);
    assertEquals("the timer is held for a minute", "waiting", property(user, "status"));
    // Moves the PatchBay clock 61 seconds ahead, past the one-minute delay, so the timer fires.
    sPatchBay.advanceClock(61000);
    try {
      assertTrue("a minute later", waitFor(() -> "waited".equals(property(user, "status"))));
    }
    finally {
      // The clock is moved back by the same 61 seconds so later tests see normal time.
      sPatchBay.advanceClock(-61000);
    }
  }

  @Test
  public void eventNamingItsProfileByProfileIdAloneRunsForThatProfile() throws Exception {
    // the subject finder's subjectIdProperty=profileId (config/atg/process/SubjectFinder.properties)
    final String user = newUser(30, "new");
    // The bean is built without the constructor, so the profile id is its only link to the user.
    EventMessage bean = new EventMessage();
    bean.setType("atg.dps.Login");
    bean.setProfileId(user);
    ObjectMessageImpl message = new ObjectMessageImpl(bean);
    message.setJMSType("atg.dps.Login");
    sPatchBay.sendMessage("dps.IndividualEvents", null, message);
    assertTrue(waitFor(() -> "adult".equals(property(user, "status"))));
  }

  /**
   * A full page of instances that are all marked removed (as items whose deletion is under way are still
   * returned by the query) moves the listing's paging cursor past them: with pages of 2 and 5 such
   * instances it takes 3 queries, where the same first page used to be queried forever.
   */
  @Test(timeout = 30000)
  public void aFullBatchOfInstancesMarkedRemovedDoesNotStallTheListing() throws Exception {
    // A process name unique to this run makes the five instances below the only ones the listing
    // can find.
    final String process = "/removed-" + System.nanoTime() + ".pdl";
    final List<String> ids = new ArrayList<>();
    for (int i = 0; i < 5; i++) {
      // Five individual instances are stored directly for that process in the main segment.
      MutableRepositoryItem instance = sRepository.createItem("individualProcess");
      instance.setPropertyValue("processName", process);
      instance.setPropertyValue("segmentName", "main");
      sRepository.addItem(instance);
      ids.add(instance.getRepositoryId());
    }
    final RepositoryView real = sManager.getIndividualInstanceView();
    // Only queries from this thread are altered; calls from other threads get the view's real
    // results.
    final Thread me = Thread.currentThread();
    final AtomicInteger pages = new AtomicInteger();
    // this thread's pages of the process's instances come back with the instances marked removed
    RepositoryView view = (RepositoryView) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { RepositoryView.class },
      (proxy, method, args) -> {
        // Every call goes to the real view first; only results that are arrays of items are
        // altered.
        Object result = call(method, real, args);
        if (Thread.currentThread() != me || !(result instanceof RepositoryItem[])) return result;
        // More than 50 pages ends the test with an exception instead of letting it hang until the
        // timeout.
        if (pages.incrementAndGet() > 50) throw new IllegalStateException("the same page is queried again and again");
        // The array is cloned so the real view's result is not changed.
        RepositoryItem[] items = ((RepositoryItem[]) result).clone();
        for (int i = 0; i < items.length; i++) {
          final RepositoryItem item = items[i];
          if (ids.contains(item.getRepositoryId()))
            items[i] = (RepositoryItem) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { CompositeItem.class },
              (p, m, a) -> m.getName().equals("isRemoved") ? Boolean.TRUE : call(m, item, a));
        }
        return items;
      });
    int batchSize = sManager.getMaxBatchSize();
    // Pages of 2 over five instances need three queries, returning 2, 2 and 1 items.
    sManager.setMaxBatchSize(2);
    // The field is set directly so the listing below queries through the proxy view.
    sManager.mIndividualInstanceView = view;
    try {
      // Every instance reads as removed, so none of them is listed.
      assertTrue(sManager.getProcessInstanceInfos(process, null, true, false).isEmpty());
      // Three pages counted means the cursor moved past each full page of removed instances
      // instead of asking for the same one again.
      assertEquals("pages of 2, 2 and 1", 3, pages.get());
    }
    finally {
      // Restores the real view and the old batch size, then deletes the five instances, so the
      // shared manager and repository are left as they were.
      sManager.mIndividualInstanceView = real;
      sManager.setMaxBatchSize(batchSize);
      for (String id : ids) sRepository.removeItem(id, "individualProcess");
    }
  }

  static Object call(Method pMethod, Object pTarget, Object[] pArgs) throws Throwable {
    // The target's own exception is thrown instead of InvocationTargetException, so callers of the
    // proxies see the same exception as a direct call.
    try { return pMethod.invoke(pTarget, pArgs); }
    catch (InvocationTargetException e) { throw e.getCause(); }
  }
}
