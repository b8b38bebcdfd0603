/*
 * Parses delay.pdl from config with PDLParser.parseTest, checks its enabled flag and modification
 * time, and compiles its main segment into a StateMachine with ProcessTransform. A second test
 * expects DTD validation to reject an undeclared attribute. A third evaluates an isBetween filter
 * whose subject value is unknown.
 */
package atg.process.definition;

import static org.junit.Assert.*;

import atg.process.ProcessExecutionContextImpl;
import atg.process.expression.ConstantExpression;
import atg.process.expression.Expression;
import atg.process.expression.MessagePropertyExpression;
import atg.process.expression.SubjectPropertyExpression;
import atg.process.filter.ExpressionFilterImpl;
import atg.process.statemachine.InitialState;
import atg.process.statemachine.ProcessTransform;
import atg.process.statemachine.State;
import atg.process.statemachine.StateMachine;
import atg.process.statemachine.WaitingState;
import java.io.File;
import java.util.Collections;
import org.junit.Test;

/**
 * Parses a process definition with PDLParser and compiles its segment into a state machine.
 */
public class PDLParserTest {

  @Test
  public void parsesDefinitionAndBuildsStateMachine() throws Exception {
    // The path is relative to the working directory the tests run in.
    Process process = PDLParser.parseTest(new File("config/atg/registry/data/processes/delay.pdl"));
    assertTrue(process.isEnabled());
    assertEquals(1000L, process.getModificationTime());
    Segment segment = process.getSegment("main");
    assertNotNull(segment);

    // Compiled at CURRENT_VERSION.
    StateMachine machine = ProcessTransform.toStateMachine(segment, ProcessTransform.CURRENT_VERSION);
    assertEquals("main", machine.getName());
    InitialState initial = machine.getInitialState();
    assertNotNull(initial);

    // the machine waits for the page visit and, later, for the delay's timer
    boolean visit = false, timer = false;
    // Both flags are OR-accumulated over all states, so the two waits may sit in the same
    // WaitingState or in different ones. States of any other type are ignored.
    for (Object o : machine.getStates()) {
      if (o instanceof WaitingState) {
        visit |= ((WaitingState) o).getIndividualEventTransition("atg.dps.PageVisit") != null;
        // A non-null schedule list is taken as the delay's timer wait.
        timer |= ((WaitingState) o).getSchedules() != null;
      }
    }
    assertTrue("a state waits for the page visit", visit);
    assertTrue("a state waits for the delay", timer);
  }

  @Test(expected = PDLParseException.class)
  public void rejectsDefinitionTheDtdDoesNotAllow() throws Exception {
    File f = File.createTempFile("bad", ".pdl");
    f.deleteOnExit();
    // The DOCTYPE names pdl_1.0.dtd, and the colour attribute is what the expected
    // PDLParseException hinges on.
    java.nio.file.Files.write(f.toPath(), ("<?xml version=\"1.0\"?>\n"
        + "<!DOCTYPE process SYSTEM \"dynamosystemresource:/atg/dtds/pdl/pdl_1.0.dtd\">\n"
        + "<process enabled=\"true\" modification-time=\"1\" colour=\"red\"/>").getBytes());
    PDLParser.parseTest(f);
  }

  @Test
  public void betweenWithUnknownTargetKeepsTheUpperBoundOfTheMessage() throws Exception {
    // Operands are the subject's age, the constant lower bound 18, and the message's max as the
    // upper bound.
    ExpressionFilterImpl between = new ExpressionFilterImpl(ExpressionFilterImpl.IS_BETWEEN, new Expression[] {
        new SubjectPropertyExpression(new String[] {"age"}), new ConstantExpression(18),
        new MessagePropertyExpression(new String[] {"max"})});
    // The context has no subject but a message map with max=30. The filter cannot decide, so it
    // returns a residual expression: the message value 30 is substituted, and subject:age stays
    // open, giving (isBetween subject:age 18 30).
    ProcessExecutionContextImpl context = new ProcessExecutionContextImpl(true, null, null, "atg.dps.PageVisit",
        Collections.singletonMap("max", 30), null, null, null, null);
    assertEquals("(isBetween subject:age 18 30)", between.test(context).toString());
  }
}
