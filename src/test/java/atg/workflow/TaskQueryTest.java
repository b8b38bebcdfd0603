/*
 * Runs the task and instance query droplets on in-memory requests, then reads which oparam they
 * rendered ("output" or "empty") and the collection handed to it. A single document with a started
 * workflow, created once in start(), is the default subject. tasks(...) builds a request as a
 * given user, sets subject, process and segment, lets extra name/value pairs override them, and
 * stores the rendered tasks in sFound. sDoc and sFound are static and shared across tests, so a
 * test that needs its own document swaps sDoc and restores it in a finally.
 */
package atg.workflow;

import static atg.workflow.WorkflowFixture.*;
import static org.junit.Assert.*;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.workflow.servlet.WorkflowInstanceQueryDroplet;
import atg.workflow.servlet.WorkflowTaskQueryDroplet;
import java.util.Collection;
import java.util.Collections;
import javax.servlet.ServletException;
import org.junit.BeforeClass;
import org.junit.Test;

/** Task and instance queries through WorkflowTaskQueryDroplet and WorkflowInstanceQueryDroplet. */
public class TaskQueryTest {
  static WorkflowTaskQueryDroplet sTasks;
  static WorkflowInstanceQueryDroplet sInstances;
  static String sDoc;
  /** The tasks the last tasks(...) call rendered. */
  static Collection sFound;

  @BeforeClass
  public static void start() throws Exception {
    WorkflowFixture.start();
    sTasks = (WorkflowTaskQueryDroplet) sNucleus.resolveName("/atg/workflow/servlet/WorkflowTaskQueryDroplet");
    sInstances = (WorkflowInstanceQueryDroplet) sNucleus.resolveName("/atg/workflow/servlet/WorkflowInstanceQueryDroplet");
    sDoc = startedDocument("ws-query");
  }

  /** Runs the task droplet for pLogin on the document; returns the rendered oparam and sets sFound. */
  static String tasks(String pLogin, String... pParams) throws Exception {
    DynamoHttpServletRequest req = request(pLogin);
    req.setParameter("subjectId", sDoc);
    req.setParameter("processName", PROCESS);
    req.setParameter("segmentName", "main");
    // pParams are read as name/value pairs, so an odd count throws ArrayIndexOutOfBoundsException;
    // a later pair overwrites a default set above, e.g. "subjectId", null clears sDoc.
    for (int i = 0; i < pParams.length; i += 2) req.setParameter(pParams[i], pParams[i + 1]);
    sTasks.service(req, new DynamoHttpServletResponse());
    // Only the first rendered oparam is examined.
    String rendered = req.getRenderedParameters().get(0);
    // On "empty" sFound becomes an empty list, so a previous call's tasks never linger.
    sFound = "output".equals(rendered) ? (Collection) req.getRenderedValues(0).get("tasks") : Collections.EMPTY_LIST;
    return rendered;
  }

  @Test
  public void activeAndAllTasksBySubject() throws Exception {
    assertEquals("output", tasks("wfAlice", "accessRight", "write"));
    TaskInfo task = (TaskInfo) sFound.iterator().next();
    assertEquals("author", task.getTaskDescriptor().getName());
    assertTrue(task.isActive());
    // With activeOnly false inactive tasks would also be listed, yet there is still only the
    // author task.
    assertEquals("output", tasks("wfAlice", "accessRight", "execute", "activeOnly", "false"));
    assertEquals(1, sFound.size());
    // A null subjectId and accessibleOnly false widen the query past this document, so other
    // tests' documents can add tasks; hence only "at least one".
    assertEquals("output", tasks("wfBob", "accessRight", "execute", "accessibleOnly", "false", "subjectId", null));
    assertTrue(sFound.size() >= 1);
  }

  @Test
  public void filteredByAccessRight() throws Exception {
    assertEquals("output", tasks("wfCarol", "accessRight", "execute"));
    // wfCarol sees the task when asking for execute but nothing when asking for write.
    assertEquals("empty", tasks("wfCarol", "accessRight", "write"));
  }

  @Test
  public void filteredByOwnership() throws Exception {
    // Claiming changes ownership for every later query on sDoc, so this test uses its own document
    // and puts the shared one back afterwards.
    String doc = sDoc;
    sDoc = startedDocument("ws-query");
    try {
      sManager.getWorkflowView(user("wfBob"))
        .claimTask(PROCESS, "main", sDoc, "3");
      assertEquals("output", tasks("wfBob", "accessRight", "execute", "ownership", "self"));
      assertEquals("empty", tasks("wfAlice", "accessRight", "execute", "ownership", "self"));
      // After wfBob's claim the task is no longer unowned, so "unowned" is empty even for wfAlice.
      assertEquals("empty", tasks("wfAlice", "accessRight", "execute", "ownership", "unowned"));
      assertEquals("output", tasks("wfAlice", "accessRight", "execute", "ownership", "any"));
    } finally {
      sDoc = doc;
    }
  }

  @Test(expected = ServletException.class)
  public void unknownTaskNameIsAnError() throws Exception {
    tasks("wfAlice", "accessRight", "execute", "taskName", "nope");
  }

  @Test
  public void instancesOfSubject() throws Exception {
    // A bare request with no workflow user set.
    DynamoHttpServletRequest req = new DynamoHttpServletRequest();
    req.setParameter("subjectId", sDoc);
    req.setParameter("processName", PROCESS);
    req.setParameter("segmentName", "main");
    req.setParameter("taskName", "author");
    sInstances.service(req, new DynamoHttpServletResponse());
    assertEquals("output", req.getRenderedParameters().get(0));
    // One started workflow on the document gives exactly one instance.
    assertEquals(1, ((Collection) req.getRenderedValues(0).get("instances")).size());
  }

  @Test(expected = ServletException.class)
  public void instancesOfUnknownSegmentIsAnError() throws Exception {
    DynamoHttpServletRequest req = new DynamoHttpServletRequest();
    req.setParameter("processName", PROCESS);
    // An unknown segment makes the droplet throw ServletException even without a subjectId.
    req.setParameter("segmentName", "nope");
    sInstances.service(req, new DynamoHttpServletResponse());
  }
}
