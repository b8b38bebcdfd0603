package atg.scenario.action;

/**
 * Constants used by the Scenario Manager.
 */
public interface ActionConstants {

  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/action/ActionConstants.java#2 $$Change: 651448 $";

  /**
   * When the scenario engine executes an action, it can execute it in either
   * individual mode (only a single process is being processed by this action)
   * or collective mode (multiple processes are being executed collectively
   * at once by this action).  Scenario action implementations can tell the 
   * Scenario engine whether collective processing is even allowed for that
   * specific action subclass
   */
  public static final int EXECUTION_POLICY_INDIVIDUAL = 0;
  /**
   * Individual is 0 and collective is 1.
   */
  public static final int EXECUTION_POLICY_COLLECTIVE = 1;

  /**
   * When an action throws an exception, by default, the profile is sent to the
   * Scenario Error Queue.  However, actions can indicate other defaults
   */
  public static final int ERROR_RESPONSE_DEFAULT = 0;
  /**
   * ActionWrapperFactory maps each error response to a process error response. A new value here
   * needs a case there too, or it is reported as the default response.
   */
  public static final int ERROR_RESPONSE_CONTINUE = 1;
  public static final int ERROR_RESPONSE_DELETE = 2;

}
