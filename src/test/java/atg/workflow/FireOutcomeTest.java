/*
 * Tests firing a workflow task's outcome through WorkflowTaskFormHandler, with the server and
 * fixtures that WorkflowFixture starts once for the class. Each test starts a workflow on a new
 * document and acts through a form handler made for a named user. It calls deliver before
 * checking, then reads the task info and the active tasks that the workflow manager reports.
 */
package atg.workflow;

import static atg.workflow.WorkflowFixture.*;
import static org.junit.Assert.*;

import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletResponse;
import atg.workflow.servlet.WorkflowTaskFormHandler;
import org.junit.BeforeClass;
import org.junit.Test;

/** Firing a task outcome through the form handler advances the workflow and records actor and outcome; the ended instance is removed. */
public class FireOutcomeTest {
  @BeforeClass
  public static void start() throws Exception { WorkflowFixture.start(); }

  @Test
  public void outcomeAdvancesWorkflow() throws Exception {
    String doc = startedDocument("ws-outcome");
    // The document's process instance is read before the outcome fires, so its id can be looked up
    // once the instance has ended.
    RepositoryItem instance = (RepositoryItem) ((java.util.Set) sSubjects.getItem(doc, "document").getPropertyValue("processInstances")).iterator().next();
    WorkflowTaskFormHandler form = form("wfBob", doc);
    form.setFireOutcome("5.2.1");
    form.handleFireOutcome(sRequest, new DynamoHttpServletResponse());
    assertNull(error(form));
    deliver();
    assertNull("the ended instance is removed", sSubjects.getItem(instance.getRepositoryId(), "individualProcess"));

    RepositoryItem info = taskInfo(doc);
    assertEquals("wfBob", info.getPropertyValue("lastActorName"));
    assertEquals("5.2.1", info.getPropertyValue("lastOutcomeElementId"));
    assertNotNull(info.getPropertyValue("lastActionDate"));
    assertTrue(sManager.getActiveTasks(doc, null).isEmpty());
  }

  @Test
  public void ownedTaskOnlyByItsOwner() throws Exception {
    String doc = startedDocument("ws-outcome");
    // wfAlice claims the task first, so wfBob's fire is refused with taskFormAccessDenied and the
    // task stays active.
    form("wfAlice", doc).handleClaimTask(sRequest, new DynamoHttpServletResponse());
    WorkflowTaskFormHandler form = form("wfBob", doc);
    form.setFireOutcome("5.2.1");
    form.handleFireOutcome(sRequest, new DynamoHttpServletResponse());
    assertEquals("taskFormAccessDenied", error(form));
    deliver();
    assertEquals(1, sManager.getActiveTasks(doc, null).size());
  }
}
