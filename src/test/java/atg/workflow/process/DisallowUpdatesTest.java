/*
 * With the process manager set to disallow updates to active workflows, the test starts an
 * instance of the document review workflow and stores a changed definition that renames segment
 * main to review. updateProcess must return false, and the definition registry must still hold
 * main and not review. The original bytes are put back in finally so other tests sharing the
 * fixture read the stored definition unchanged.
 */
package atg.workflow.process;

import static org.junit.Assert.*;

import atg.service.registry.Registry;
import atg.workflow.WorkflowFixtureAccess;
import org.junit.BeforeClass;
import org.junit.Test;

/** With disallowUpdatesToActiveWorkflows set, a definition change is refused while instances run. */
public class DisallowUpdatesTest {
  static Registry sRegistry;

  @BeforeClass
  public static void start() throws Exception {
    WorkflowFixtureAccess.start();
    sRegistry = (Registry) WorkflowFixtureAccess.resolve("/atg/workflow/process/WorkflowRegistry");
  }

  @Test
  public void changeRefusedWhileInstancesRun() throws Exception {
    WorkflowProcessManagerService pm =
      (WorkflowProcessManagerService) WorkflowFixtureAccess.resolve("/atg/workflow/process/WorkflowProcessManager");
    WorkflowDefinitionRegistry registry =
      (WorkflowDefinitionRegistry) WorkflowFixtureAccess.resolve("/atg/workflow/process/WorkflowDefinitionRegistry");
    String name = "/documentReview.wdl";
    byte[] original = (byte[]) sRegistry.getItem(name);
    // A running instance is needed for the refusal to apply.
    WorkflowFixtureAccess.startedDocument("ws-update");
    assertTrue(pm.isDisallowUpdatesToActiveWorkflows());
    try {
      // a renamed segment cannot take over the running instances
      sRegistry.putItem(name, new String(original).replace("modification-time=\"1700000000000\"", "modification-time=\"1700000001000\"")
                        .replace("<segment-name>main</segment-name>", "<segment-name>review</segment-name>").getBytes());
      // false means the update was refused and the old descriptors stay loaded.
      assertFalse(pm.updateProcess(name));
      assertNotNull(registry.getWorkflowDescriptor(name, "main"));
      assertNull(registry.getWorkflowDescriptor(name, "review"));
    } finally {
      sRegistry.putItem(name, original);
    }
  }
}
