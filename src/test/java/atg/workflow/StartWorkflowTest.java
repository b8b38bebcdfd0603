/*
 * Checks who may start the document review workflow on a fresh document subject, by counting the
 * process instances the process manager holds for that subject. The editor case goes through the
 * fixture's startedDocument, and the process case sends a PageVisit event to the individual-events
 * destination and waits for a started instance. The refused case has wfCarol fail both the
 * canStartWorkflow check and the startWorkflow call. All tests share one started Nucleus and let
 * pending messages be delivered before counting instances.
 */
package atg.workflow;

import static atg.workflow.WorkflowFixture.*;
import static org.junit.Assert.*;

import atg.dms.local.EventMessage;
import atg.dms.local.ObjectMessageImpl;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A user with the execute right on the workflow starts it for a subject (directly or through a process's
 * startWorkflow action); one without it is refused.
 */
public class StartWorkflowTest {
  @BeforeClass
  public static void start() throws Exception { WorkflowFixture.start(); }

  @Test
  public void editorStartsWorkflow() throws Exception {
    String doc = startedDocument("ws-start");
    assertEquals(1, sProcessManager.getProcessInstanceInfos(doc).size());
  }

  @Test
  public void processActionStartsWorkflow() throws Exception {
    String doc = newDocument("ws-start");
    MutableRepository processSubjects = (MutableRepository) sNucleus.resolveName("/atg/userprofiling/ProfileAdapterRepository");
    MutableRepositoryItem visitor = processSubjects.createItem("wf-visitor-" + doc, "user");
    // The visitor's name holds the document id, the subject whose instance count is checked below.
    visitor.setPropertyValue("name", doc);
    processSubjects.addItem(visitor);
    EventMessage visit = new EventMessage("atg.dps.PageVisit", visitor.getRepositoryId());
    visit.setValue("startReview");
    ObjectMessageImpl message = new ObjectMessageImpl(visit);
    message.setJMSType("atg.dps.PageVisit");
    sPatchBay.sendMessage("dps.IndividualEvents", null, message);
    // The event and the start it causes are handled asynchronously, so this polls up to 50 times,
    // 100 ms apart (about five seconds), until an instance for the document appears.
    for (int i = 0; i < 50 && sProcessManager.getProcessInstanceInfos(doc).isEmpty(); i++) {
      deliver();
      Thread.sleep(100);
    }
    assertEquals(1, sProcessManager.getProcessInstanceInfos(doc).size());
  }

  @Test
  public void userWithoutRightIsRefused() throws Exception {
    String doc = newDocument("ws-start");
    WorkflowView carol = sManager.getWorkflowView(user("wfCarol"));
    assertFalse(carol.canStartWorkflow(PROCESS, "main"));
    try {
      carol.startWorkflow(PROCESS, "main", doc, 0);
      fail("carol may not start the workflow");
    } catch (ActorAccessException e) {
    }
    // Pending messages are delivered first, so an empty result cannot simply be a start still in
    // transit.
    deliver();
    assertTrue(sProcessManager.getProcessInstanceInfos(doc).isEmpty());
  }
}
