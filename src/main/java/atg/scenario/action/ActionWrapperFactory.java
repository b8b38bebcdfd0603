package atg.scenario.action;

/**
 * Static helpers that convert scenario actions, error responses, exceptions and failure infos into
 * their process forms.
 */
public class ActionWrapperFactory {

  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/action/ActionWrapperFactory.java#2 $$Change: 651448 $";

  /**
   * Create a ProcessWrapperAction wrapping the given scenario action, or
   * null if the scenario action is null.
   */
  public static atg.process.action.Action createProcessAction(Action pScenarioAction) {
    if (pScenarioAction == null)
      return null;
    return new ProcessWrapperAction(pScenarioAction);
  }

  /**
   * Method to convert from a scenario action error response into a process
   * action error response.
   */
  public static int getProcessActionErrorResponse(int pScenarioErrorResponse) {
    // Any unrecognized scenario value is reported to the process side as the default response (0).
    switch (pScenarioErrorResponse) {
      case ActionConstants.ERROR_RESPONSE_CONTINUE:
        return atg.process.action.ActionConstants.ERROR_RESPONSE_CONTINUE; // process continue response
      case ActionConstants.ERROR_RESPONSE_DELETE:
        return atg.process.action.ActionConstants.ERROR_RESPONSE_DELETE; // process delete response
      case ActionConstants.ERROR_RESPONSE_DEFAULT:
      default:
        return atg.process.action.ActionConstants.ERROR_RESPONSE_DEFAULT; // process default response
    }
  }

  /**
   * Method to convert from a process action error response into a scenario
   * action error response.
   */
  public static int getScenarioActionErrorResponse(int pProcessErrorResponse) {
    // Any unrecognized process value becomes ERROR_RESPONSE_DEFAULT, so a round trip of an unknown
    // value does not keep it.
    switch (pProcessErrorResponse) {
      case atg.process.action.ActionConstants.ERROR_RESPONSE_CONTINUE: // process continue response
        return ActionConstants.ERROR_RESPONSE_CONTINUE;
      case atg.process.action.ActionConstants.ERROR_RESPONSE_DELETE: // process delete response
        return ActionConstants.ERROR_RESPONSE_DELETE;
      case atg.process.action.ActionConstants.ERROR_RESPONSE_DEFAULT: // process default response
      default:
        return ActionConstants.ERROR_RESPONSE_DEFAULT;
    }
  }

  /**
   * Create a process ActionException that wraps the given scenario
   * ActionException, or null if it is null.
   */
  public static atg.process.action.ActionException createProcessActionException(ActionException pScenarioActionException) {
    if (pScenarioActionException == null)
      return null;
    return new ProcessWrapperActionException(pScenarioActionException);
  }

  /**
   * Method to wrap a scenario FailedActionInfo as a process FailedActionInfo.
   */
  public static atg.process.action.FailedActionInfo createProcessFailedActionInfo(FailedActionInfo pScenarioFailedActionInfo) {
    if (pScenarioFailedActionInfo == null)
      return null;
    return new ProcessWrapperFailedActionInfo(pScenarioFailedActionInfo);
  }

  /**
   * Method to wrap an array of scenario FailedActionInfo's as process FailedActionInfo's.
   */
  public static atg.process.action.FailedActionInfo[] createProcessFailedActionInfos(FailedActionInfo[] pScenarioFailedActionInfos) {
    if (pScenarioFailedActionInfos == null)
      return null;

    // The result has the same length and order as the input. A null element stays null, because
    // createProcessFailedActionInfo returns null for null.
    atg.process.action.FailedActionInfo[] processFailedActionInfos = new atg.process.action.FailedActionInfo[pScenarioFailedActionInfos.length]; 
    for (int i=0; i<pScenarioFailedActionInfos.length; i++) {
      processFailedActionInfos[i] = createProcessFailedActionInfo(pScenarioFailedActionInfos[i]);
    }
    return processFailedActionInfos;
  }
}
