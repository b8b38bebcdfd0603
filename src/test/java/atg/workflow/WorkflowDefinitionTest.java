package atg.workflow;

import static atg.workflow.WorkflowFixture.*;
import static org.junit.Assert.*;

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
    assertSame(task, wd.getTaskByElementId("5.1.1"));
    assertEquals("approve", task.getOutcomeByElementId("5.1.1").getName());
    assertSame(wd.getAssetByName("document"), task.getSubject());
    assertTrue(task.getSubject() instanceof RepositoryAssetDescriptor);
  }
}
