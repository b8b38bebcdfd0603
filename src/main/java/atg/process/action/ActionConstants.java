package atg.process.action;

/**
 * Constants used by the process scheduling and process actions packages.
 * These constants define policies that control how processes are
 * scheduled for execution, and how errors thrown by actions are handled.
 */
public interface ActionConstants {
  /**
   * Execution policies and error responses are separate sets of ints that both start at 0, so an
   * int alone doesn't say which kind it is. An ActionException holds ERROR_RESPONSE_DEFAULT (0)
   * until a constructor or setErrorResponse sets another value.
   */
  public static final String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/process/action/ActionConstants.java#2 $" +
      "$Change: 651448 $";
  /**
   * Enable Action instances to specify that they should be executed in the context
   * of a single subject.  
   */
  public static final int EXECUTION_POLICY_INDIVIDUAL = 0;

  /**
   * Enable Action instances to specify that they should be executed in the context
   * of multiple subjects.
   */
  public static final int EXECUTION_POLICY_COLLECTIVE = 1;

  /**
   * The default action error response.
   */
  public static final int ERROR_RESPONSE_DEFAULT = 0;

  /**
   * When this error response is specified by an {@link ActionException},
   * the process that originally encountered the error will be allowed to continue
   * executing its flow chart.
   */
  public static final int ERROR_RESPONSE_CONTINUE = 1;

  /**
   * Enable deleting the process instance.
   * @see #ERROR_RESPONSE_CONTINUE
   */
  public static final int ERROR_RESPONSE_DELETE = 2;

  /**
   * Enable rescheduling the process instance.
   * @see #ERROR_RESPONSE_CONTINUE
   */
  public static final int ERROR_RESPONSE_RETRY = 3;

  /**
   * Indicates that the process instance has been deleted.
   * @see #ERROR_RESPONSE_DELETE
   */
  public static final int ERROR_RESPONSE_INSTANCE_DELETED = 4;
}
