package atg.process.action;

import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;

import java.util.Map;

/**
 * An <CODE>Action</CODE> performs some action on a collection of
 * data (accessible through a ProcessExecutionContext) and then returns; it 
 * "doesn't know about" conditional processing, flow charts, etc.
 */
public interface Action {
  /**
   * Actions here are set up through configure and initialize before execute; initialize stores the
   * parameter expressions that execute later reads, and ActionImpl's default configure throws
   * UnsupportedOperationException. The array form of execute can try every context and report only
   * the failing ones inside one ActionException. Its error response, one of the ERROR_RESPONSE_*
   * values, is what an ActionErrorController receives through ActionErrorEvent.
   */
  public static final String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/process/action/Action.java#2 $" +
      "$Change: 651448 $";

  /**
   * Configure the action.  Some actions do not support the configure() method, 
   * and will throw an UnsupportedOperationException if it is called.  The
   * type of the configuration object is action specific.  For instance, the
   * {@link DeleteSubject} action requires a configuration of type
   * {@link DeleteSubjectConfiguration}.
   * @param pConfiguration an object used to configure the action.
   * @exception ProcessException thrown if an error occurs while configuring the action
   * @exception UnsupportedOperationException thrown if the action does
   * not support the configure operation
   */
  public void configure(Object pConfiguration) throws ProcessException, 
                                                      UnsupportedOperationException;

  /**
   * This method allows an action to be configured with the parameter expressions
   * it is to use.
   * The type-safe parameter storage and retrieval functions should be used during
   * initialization, and the resulting type-safe references should be used at execution time.
   * @param pParameters a Map of property expressions
   * @exception ProcessException if the given parameters cannot be interpreted
   * according to the rules of the Action type.
   */
  public void initialize(Map pParameters) throws ProcessException;
  
  /**
   * Executes the action in the context of the given pContext.
   *
   * @param pContext the ProcessExecutionContext in which the action should execute
   * @exception ActionException if execution of the action fails
   */
  public void execute(ProcessExecutionContext pContext) throws ActionException;

  /**
   * Executes the action in the context of the given pContexts. This method
   * allows an action's implementation to optimize its execution by batching 
   * its operations over multiple process instances.
   *
   * @param pContexts An array of ProcessExecutionContexts; the action is executed
   * for each
   * @exception ActionException Execution of the action might have failed for some or
   * all of the given pContext values
   */
  public void execute(ProcessExecutionContext[] pContexts) throws ActionException;
}
