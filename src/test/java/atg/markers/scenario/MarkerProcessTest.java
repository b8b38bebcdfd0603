/*
 * Sends page visit events through the PatchBay and waits for a process definition to act on them,
 * with a subject from the process marker manager's repository and the current visitor's profile.
 * `visit` posts each event, and `waitForStatus` polls the subject's status property, which the
 * process sets when it has run. The first visit must run before the second, because the second
 * removes what the first added: the subject's marker and the visitor's business process stage.
 */
package atg.markers.scenario;

import static org.junit.Assert.*;

import atg.dms.local.EventMessage;
import atg.dms.local.ObjectMessageImpl;
import atg.dms.patchbay.PatchBay;
import atg.markers.MarkerConstants;
import atg.markers.RepositoryMarkerManager;
import atg.markers.bp.BusinessProcessManager;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.userprofiling.Profile;
import java.util.Collection;
import org.junit.Test;

/**
 * The marker and business process actions and conditions inside the process manager: config/atg/registry/data/
 * processes/markers/markers.pdl runs on page visit events (subject: a process user; stages: the visitor's profile).
 */
public class MarkerProcessTest {
  static final String ANY = MarkerConstants.ANY_VALUE;

  static void visit(PatchBay pPatchBay, String pUserId, String pPage) throws Exception {
    // The event names the subject by id; the page string is its value, and the process branches on
    // that value.
    EventMessage bean = new EventMessage("atg.dps.PageVisit", pUserId);
    bean.setValue(pPage);
    ObjectMessageImpl message = new ObjectMessageImpl(bean);
    // The JMS type is set to the same event type the bean carries.
    message.setJMSType("atg.dps.PageVisit");
    pPatchBay.sendMessage("dps.IndividualEvents", null, message);
  }

  static void waitForStatus(MutableRepositoryItem pUser, String pStatus) throws Exception {
    // Polls every 50 ms for up to 10 seconds, then asserts once, so a timeout fails with the last
    // status that was read.
    long end = System.currentTimeMillis() + 10000;
    while (!pStatus.equals(pUser.getPropertyValue("status")) && System.currentTimeMillis() < end) Thread.sleep(50);
    assertEquals(pStatus, pUser.getPropertyValue("status"));
  }

  @Test
  public void actionsAndConditionsRunOnEvents() throws Exception {
    Nucleus nucleus = Nucleus.startNucleus("config");
    PatchBay patchBay = (PatchBay) nucleus.resolveName("/atg/dynamo/messaging/PatchBay");
    RepositoryMarkerManager markers = (RepositoryMarkerManager) nucleus.resolveName("/atg/markers/process/MarkerManager");
    BusinessProcessManager stages = (BusinessProcessManager) nucleus.resolveName("/atg/markers/bp/BusinessProcessManager");
    MutableRepository subjects = markers.getRepository();
    // The subject starts with status new, which the process replaces with marked and later with
    // unmarked.
    MutableRepositoryItem user = subjects.createItem("user");
    user.setPropertyValue("status", "new");
    subjects.addItem(user);
    MutableRepository profiles = (MutableRepository) nucleus.resolveName("/atg/userprofiling/ProfileAdapterRepository");
    MutableRepositoryItem visitor = profiles.createItem("user");
    profiles.addItem(visitor);

    DynamoHttpServletRequest request = new DynamoHttpServletRequest();
    ServletUtil.setCurrentRequest(request);
    try {
      ((Profile) request.resolveName("/atg/userprofiling/Profile")).setDataSource(visitor);
      visit(patchBay, user.getRepositoryId(), "markers");
      waitForStatus(user, "marked");
      assertTrue(markers.hasMarker(user, "visited", "markers", null, null));
      // The stage check is made on the visitor and not on the subject, with ANY for its third
      // argument.
      assertTrue(stages.itemHasBusinessProcessStage(visitor, "shopping", "cart", ANY, null, null));

      visit(patchBay, user.getRepositoryId(), "unmark");
      waitForStatus(user, "unmarked");
      // After the unmark visit the subject's markers property is an empty collection, not null.
      assertTrue(((Collection) user.getPropertyValue("markers")).isEmpty());
      assertFalse(stages.itemHasBusinessProcessStage(visitor, "shopping", ANY, ANY, null, null));
    }
    finally {
      ServletUtil.setCurrentRequest(null);
    }
  }
}
