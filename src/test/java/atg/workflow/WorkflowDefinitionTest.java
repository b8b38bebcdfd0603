/*
 * Reads the parsed descriptors of the document review definition through the workflow manager, and
 * checks that task access follows a definition added, edited and removed at run time. The second
 * test copies the stored .wdl bytes under a new name, writes each change to the registry and has
 * the process manager reload that name before querying accessible tasks, so each assertion sees
 * the definition as of the last updateProcess.
 */
package atg.workflow;

import static atg.workflow.WorkflowFixture.*;
import static org.junit.Assert.*;

import atg.service.registry.Registry;
import atg.workflow.process.WorkflowDefinitionRegistry;
import org.junit.BeforeClass;
import org.junit.Test;

/** At start the .wdl definitions are read into workflow, task, outcome and asset descriptors. */
public class WorkflowDefinitionTest {
  @BeforeClass
  public static void start() throws Exception { WorkflowFixture.start(); }

  @Test
  public void definitionsAreReadAtStart() {
    WorkflowDescriptor wd = sManager.getWorkflowDescriptor(PROCESS, "main");
    assertNotNull(wd);
    TaskDescriptor task = wd.getTaskByName("author");
    assertEquals("3", task.getTaskElementId());
    assertEquals(3, task.getPriority());
    assertTrue(task.isAssignable());
    assertEquals(2, task.getOutcomes().size());
    // An outcome's element id resolves to the task that owns it, the very same object.
    assertSame(task, wd.getTaskByElementId("5.1.1"));
    assertEquals("approve", task.getOutcomeByElementId("5.1.1").getName());
    assertSame(wd.getAssetByName("document"), task.getSubject());
    assertTrue(task.getSubject() instanceof RepositoryAssetDescriptor);
  }

  @Test
  public void taskAccessFollowsAChangedOrRemovedDefinition() throws Exception {
    Registry registry = (Registry) sNucleus.resolveName("/atg/workflow/process/WorkflowRegistry");
    WorkflowDefinitionRegistry definitions =
      (WorkflowDefinitionRegistry) sNucleus.resolveName("/atg/workflow/process/WorkflowDefinitionRegistry");
    String name = "/aclChange.wdl";
    // Every occurrence of PROCESS in the text is replaced, so the copy is a separate definition
    // and the running documentReview.wdl and its instances are untouched.
    String wdl = new String((byte[]) registry.getItem(PROCESS)).replace(PROCESS, name);
    WorkflowViewImpl alice = (WorkflowViewImpl) sManager.getWorkflowView(user("wfAlice"));
    WorkflowViewImpl carol = (WorkflowViewImpl) sManager.getWorkflowView(user("wfCarol"));
    try {
      registry.putItem(name, wdl.getBytes());
      sProcessManager.updateProcess(name);
      assertEquals(1, definitions.getAccessibleTasks(carol, name, SEGMENT, TaskAccessRights.EXECUTE).size());
      // wfCarol loses the author task
      registry.putItem(name, wdl.replace("modification-time=\"1700000000000\"", "modification-time=\"1700000001000\"")
                                .replace(";wfCarol:execute", "").getBytes());
      // The edit also raises modification-time by 1000; updateProcess then reloads the changed
      // bytes.
      sProcessManager.updateProcess(name);
      assertTrue(definitions.getAccessibleTasks(carol, name, SEGMENT, TaskAccessRights.EXECUTE).isEmpty());
      assertEquals(1, definitions.getAccessibleTasks(alice, name, SEGMENT, TaskAccessRights.EXECUTE).size());
      registry.removeItem(name);
      sProcessManager.updateProcess(name);
      // After removal the query returns null, not an empty collection, which tells an unknown
      // process apart from one with no accessible tasks.
      assertNull(definitions.getAccessibleTasks(alice, name, SEGMENT, TaskAccessRights.EXECUTE));
    } finally {
      // removeItem returns true only if the copy is still stored, i.e. the test stopped before its
      // own removal; the reload then drops it for the other tests.
      if (registry.removeItem(name)) sProcessManager.updateProcess(name);
    }
  }
}
