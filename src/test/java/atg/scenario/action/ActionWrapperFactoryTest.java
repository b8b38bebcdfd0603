/*
 * Runs a legacy scenario action through the process-action wrapper that ActionWrapperFactory
 * builds. The helper wraps a new Greet and initializes it with a constant greeting, and only then
 * is it executed. The test first runs it once and checks the greeting recorded in the static list.
 * It then makes the action fail on two contexts at once and expects one failed-action entry per
 * context.
 */
package atg.scenario.action;

import static org.junit.Assert.*;

import atg.nucleus.Nucleus;
import atg.process.ProcessExecutionContextImpl;
import atg.process.expression.ConstantExpression;
import atg.repository.MutableRepository;
import atg.repository.RepositoryItem;
import atg.scenario.ScenarioException;
import atg.scenario.ScenarioExecutionContext;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/** A legacy scenario action runs as a process action through ActionWrapperFactory; its failures come back wrapped. */
public class ActionWrapperFactoryTest {
  /** A legacy action: greets the profile, fails for the "nobody" greeting. */
  public static class Greet extends ActionImpl {
    /**
     * The list is static, so every Greet instance appends to it and entries stay for the whole
     * class loader; the test reads index 0 after its one successful run.
     */
    static List<String> sGreeted = new ArrayList<>();
    public void initialize(Map pParameters) throws ScenarioException {
      storeRequiredParameter(pParameters, "greeting", String.class);
    }
    protected void executeAction(ScenarioExecutionContext pContext) throws ScenarioException {
      String greeting = (String) getParameterValue("greeting", pContext);
      // The "nobody" greeting is the failure path that the test uses to get an ActionException
      // back from the wrapper.
      if (greeting.equals("nobody")) throw new ScenarioException("no one to greet");
      sGreeted.add(greeting + " " + pContext.getProfile().getRepositoryId());
    }
  }

  /**
   * Each call wraps a fresh Greet, so no parameter state carries over between calls. initialize
   * gets the greeting as a ConstantExpression and must run before execute.
   */
  static atg.process.action.Action wrapped(String pGreeting) throws Exception {
    atg.process.action.Action action = ActionWrapperFactory.createProcessAction(new Greet());
    Map params = new HashMap();
    params.put("greeting", new ConstantExpression(pGreeting));
    action.initialize(params);
    return action;
  }

  @Test
  public void legacyActionRunsThroughItsWrapper() throws Exception {
    Nucleus nucleus = Nucleus.startNucleus("config");
    MutableRepository profiles = (MutableRepository) nucleus.resolveName("/atg/userprofiling/ProfileAdapterRepository");
    RepositoryItem user = profiles.addItem(profiles.createItem("user"));
    ProcessExecutionContextImpl context =
      new ProcessExecutionContextImpl(true, null, user, "atg.dps.Login", null, null, null, nucleus, null);

    wrapped("hello").execute(context);
    assertEquals("hello " + user.getRepositoryId(), Greet.sGreeted.get(0));

    try {
      // The action fails once for each of the two contexts, so the single ActionException carries
      // two failed-action infos.
      wrapped("nobody").execute(new ProcessExecutionContextImpl[] {context, context});
      fail();
    }
    catch (atg.process.action.ActionException e) {
      assertEquals(2, e.getFailedActionInfos().length);
    }
  }
}
