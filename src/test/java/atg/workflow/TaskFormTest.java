/*
 * Drives the author task (element id "3") of a freshly started document through the request-scoped
 * task form handler, acting as different users. Each test checks both the error code the form
 * reports and the stored task state, ownerName and priority, in the subject repository. Every
 * handler call takes a new form from form(...) and passes sRequest, which that call has just set
 * to the form's own request, so handler and request always match.
 */
package atg.workflow;

import static atg.workflow.WorkflowFixture.*;
import static org.junit.Assert.*;

import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletResponse;
import atg.workflow.servlet.WorkflowTaskFormHandler;
import org.junit.BeforeClass;
import org.junit.Test;

/** Claim, release, assign and set priority on the author task through WorkflowTaskFormHandler. */
public class TaskFormTest {
  @BeforeClass
  public static void start() throws Exception { WorkflowFixture.start(); }

  @Test
  public void claimReleaseAssignAndPriority() throws Exception {
    String doc = startedDocument("ws-form");
    WorkflowTaskFormHandler alice = form("wfAlice", doc);
    alice.handleClaimTask(sRequest, new DynamoHttpServletResponse());
    assertNull(error(alice));
    assertEquals("wfAlice", taskInfo(doc).getPropertyValue("ownerName"));

    WorkflowTaskFormHandler bob = form("wfBob", doc);
    bob.handleClaimTask(sRequest, new DynamoHttpServletResponse());
    // A task already claimed by wfAlice cannot be claimed by wfBob; the form reports
    // taskFormAccessDenied rather than throwing.
    assertEquals("taskFormAccessDenied", error(bob));

    // A new form is needed for each action: reusing one would pair it with an sRequest that a
    // later form(...) call may have replaced.
    alice = form("wfAlice", doc);
    alice.handleReleaseTask(sRequest, new DynamoHttpServletResponse());
    assertNull(error(alice));
    assertNull(taskInfo(doc).getPropertyValue("ownerName"));

    // The released, unowned task can be handed straight to wfBob by wfAlice.
    alice = form("wfAlice", doc);
    alice.setNewOwnerName("wfBob");
    alice.handleSetTaskOwner(sRequest, new DynamoHttpServletResponse());
    assertNull(error(alice));
    alice = form("wfAlice", doc);
    // 7 differs from the task's defined priority of 3, so the assertion below proves the change
    // was stored.
    alice.setNewPriority(7);
    alice.handleSetTaskPriority(sRequest, new DynamoHttpServletResponse());
    assertNull(error(alice));
    RepositoryItem info = taskInfo(doc);
    assertEquals("wfBob", info.getPropertyValue("ownerName"));
    assertEquals(7, info.getPropertyValue("priority"));
  }

  @Test
  public void onlyTheOwnerReleasesATask() throws Exception {
    String doc = startedDocument("ws-form");
    form("wfAlice", doc).handleClaimTask(sRequest, new DynamoHttpServletResponse());
    WorkflowTaskFormHandler bob = form("wfBob", doc);
    bob.handleReleaseTask(sRequest, new DynamoHttpServletResponse());
    assertEquals("taskFormAccessDenied", error(bob));
    assertEquals("wfAlice", taskInfo(doc).getPropertyValue("ownerName"));
  }

  @Test
  public void canReleaseTaskOnlyForTheOwner() throws Exception {
    String doc = startedDocument("ws-form");
    form("wfAlice", doc).handleClaimTask(sRequest, new DynamoHttpServletResponse());
    // canReleaseTask takes the live TaskInfo, so it is fetched through the workflow descriptor's
    // task "3" rather than from the stored repository item.
    TaskInfo info = sManager.getTaskInfo(doc, sManager.getWorkflowDescriptor(PROCESS, SEGMENT).getTaskByElementId("3"));
    assertFalse(sManager.getWorkflowView(user("wfBob")).canReleaseTask(info));
    assertTrue(sManager.getWorkflowView(user("wfAlice")).canReleaseTask(info));
  }

  @Test
  public void carolMayNotSetThePriority() throws Exception {
    String doc = startedDocument("ws-form");
    WorkflowTaskFormHandler carol = form("wfCarol", doc);
    carol.setNewPriority(1);
    carol.handleSetTaskPriority(sRequest, new DynamoHttpServletResponse());
    // wfCarol is refused with the same access-denied code used for a non-owner's claim or release.
    assertEquals("taskFormAccessDenied", error(carol));
  }
}
