package atg.process;

import atg.process.action.Action;
import atg.repository.RepositoryItem;

import javax.jms.ObjectMessage;

/**
 * ProcessMonitor is an interface for classes
 * that monitor and notify process components of
 * significant events in the process execution
 * lifecycle
 *
 * @see ProcessManagerService
 */
public interface ProcessMonitor {
  /**
   * The class version string.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/ProcessMonitor.java#2 $$Change: 651448 $";

  /**
   * Called when a JMS message is received.
   * @param pMessageListName name of the JMS message list (queue)
   * @param pMessage the JMS message to process
   */
  void notifyReceiveMessage (String pMessageListName, ObjectMessage pMessage);

  /**
   * Called when an action is executed on behalf
   * of the given process execution context.
   * @param pManager the ProcessManagerService who invoked the method
   * @param pProcessContext the process execution context to be monitored
   * @param pAction the action being executed
   */
  void notifyExecuteAction (ProcessManagerService pManager, 
			    ProcessExecutionContext pProcessContext,
                            Action pAction);

  /**
   * Called when an action is executed on behalf
   * of the given process execution contexts.
   * @param pManager the ProcessManagerService who invoked the method
   * @param pProcessContexts the process execution contexts to be monitored
   * @param pAction the action being executed
   */
  void notifyExecuteAction (ProcessManagerService pManager, 
			    ProcessExecutionContext[] pProcessContexts,
                            Action pAction);

  /**
   * Called when a new state is set for the given process.
   * @param pManager the ProcessManagerService who invoked the method
   * @param pItem the given process item
   * @param pOldState the process's old state
   * @param pNewState the process's new state
   */
  void notifySetState (ProcessManagerService pManager, 
                       RepositoryItem pItem, String pOldState, 
                       String pNewState);
}
