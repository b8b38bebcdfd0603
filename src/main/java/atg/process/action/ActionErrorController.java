package atg.process.action;

/**
 * An object responsible for responding to errors that occur during action execution.
 * The implementer is responsible for responding in whatever way it sees
 * fit. The possible responses are described by the ERROR_RESPONSE_* constants.
 */
public interface ActionErrorController extends ActionConstants {
  /**
   * The returned code is one of the ERROR_RESPONSE_* values inherited from ActionConstants. The
   * action's own requested response is available through the event's getActionException.
   */
  public static final String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/process/action/ActionErrorController.java#2 $$Change: 651448 $";

  /**
   * Handle an action error notification.
   * @param pEvent an ActionErrorEvent object containing information about the failing
   * action
   * @return an action error code constant: one of {@link #ERROR_RESPONSE_DEFAULT},
   * {@link #ERROR_RESPONSE_CONTINUE},
   * {@link #ERROR_RESPONSE_DELETE},
   * {@link #ERROR_RESPONSE_INSTANCE_DELETED}, or
   * {@link #ERROR_RESPONSE_RETRY}.
   */
  public int actionError(ActionErrorEvent pEvent);
}
