/*
 * Exercises ProcessAPITools, resolved once from a config Nucleus in @BeforeClass and shared by all
 * tests. One test loads, validates and round-trips login.pdl through ProcessDefinitionBuilder and
 * ProcessDefinitionParser. Another saves a renamed copy, toggles its enabled state and deletes it.
 * The last asks for the properties of an event type that is not registered.
 */
package atg.process.api;

import static org.junit.Assert.*;

import atg.nucleus.Nucleus;
import atg.process.api.validation.ValidationResults;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The process definition API on /atg/process/ProcessAPITools and its registry.
 */
public class ProcessAPIToolsTest {
  static ProcessAPITools sTools;

  @BeforeClass
  public static void start() {
    sTools = (ProcessAPITools) Nucleus.startNucleus("config").resolveName("/atg/process/ProcessAPITools");
    assertNotNull(sTools);
  }

  /**
   * Scans only the first segment's branch, in order, and returns the first element that is an
   * Action. Returns null if the branch holds none.
   */
  static Action firstAction(ProcessDefinition pDefinition) {
    Branch branch = pDefinition.getSegment(0).getBranch();
    for (int i = 0; i < branch.getBranchElementCount(); i++)
      if (branch.getBranchElement(i) instanceof Action) return (Action) branch.getBranchElement(i);
    return null;
  }

  @Test
  public void parserAndBuilderTurnPdlIntoApiObjectsAndBack() throws Exception {
    ProcessDefinition definition = sTools.loadProcessDefinition("/login.pdl");
    Action modify = firstAction(definition);
    assertEquals("modify", modify.getActionName());
    assertEquals(3, modify.getActionParameterCount());
    ValidationResults results = sTools.validateProcessDefinition(definition);
    // A null error list and an empty one both count as a valid definition.
    assertTrue(results.getValidationErrors() == null || results.getValidationErrors().isEmpty());

    byte[] pdl = new ProcessDefinitionBuilder().buildProcessDefinition(definition);
    ProcessDefinition again = new ProcessDefinitionParser().parseProcessDefinition(pdl, "/login.pdl");
    assertEquals(definition.getSegmentCount(), again.getSegmentCount());
    // Relies on Action equality, so the rebuilt action must match the original in name and
    // parameters.
    assertEquals(modify, firstAction(again));
  }

  @Test
  public void savesEnablesDisablesAndDeletesADefinition() throws Exception {
    ProcessDefinition definition = sTools.loadProcessDefinition("/login.pdl");
    // The new name makes the following calls address /apiCopy.pdl.
    definition.setName("/apiCopy.pdl");
    try {
      assertTrue(sTools.saveProcessDefinition(definition));
      assertTrue(sTools.processDefinitionExists("/apiCopy.pdl"));
      assertTrue(sTools.isProcessDefinitionEnabled("/apiCopy.pdl"));
      assertTrue(sTools.disableProcessDefinition("/apiCopy.pdl"));
      assertFalse(sTools.isProcessDefinitionEnabled("/apiCopy.pdl"));
      assertTrue(sTools.enableProcessDefinition("/apiCopy.pdl"));
      assertTrue(sTools.isProcessDefinitionEnabled("/apiCopy.pdl"));
    }
    finally {
      // The delete sits in finally so the copy goes even when an assertion fails. The existence
      // check after it runs only when the test body passed.
      assertTrue(sTools.deleteProcessDefinition("/apiCopy.pdl"));
    }
    assertFalse(sTools.processDefinitionExists("/apiCopy.pdl"));
  }

  @Test
  public void unregisteredEventTypeHasNoProperties() throws Exception {
    // An unknown type yields null rather than an empty result.
    assertNull(sTools.getEventPropertyNames("no.such.Event"));
    assertNull(sTools.getEventProperties("no.such.Event"));
  }
}
