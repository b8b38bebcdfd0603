package atg.workflow;

/** Lets the tests of atg.workflow.process use the shared workflow fixture. */
public class WorkflowFixtureAccess {
  public static void start() throws Exception { WorkflowFixture.start(); }

  public static Object resolve(String pName) { return WorkflowFixture.sNucleus.resolveName(pName); }

  public static String startedDocument(String pWorkspace) throws Exception { return WorkflowFixture.startedDocument(pWorkspace); }
}
