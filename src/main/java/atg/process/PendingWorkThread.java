package atg.process;

import atg.core.util.ResourceUtils;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This class encapsulates a thread that takes work from
 * the pending operation queue and completes it.
 */

class PendingWorkThread
  extends Thread
{
  //---------------------------------------
  /** Standard CLASS_VERSION string */

  public static final String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/ProcessManagerService.java#2 $$Change: 651448 $";

  //-----------------------------------
  // Resource names
  //-----------------------------------

  /** Resource bundle name */
  static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";

  /** My resources */
  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(MY_RESOURCE_NAME, Locale.getDefault());

  //-----------------------------------
  // instance variables
  //-----------------------------------

  /**
   * The process manager
   */

  ProcessManagerService mProcessManager;
  
  //-----------------------------------
  // constructor
  //-----------------------------------

  /**
   * Ctor
   *
   * @param pProcessManager the process manager service
   */

  public PendingWorkThread (ProcessManagerService pProcessManager)
  {
    mProcessManager = pProcessManager;
  }

  //-----------------------------------
  // run
  //-----------------------------------

  /**
   * Operates in a loop calling
   * {@link ProcessManagerService#nextPendingOperation}
   * to get the next item in the queue, then calling
   * {@link PendingOperation#complete} to finish
   * the pending operation.
   * We use the flag in the process manager service
   * to know when to stop processing.
   */

  public void run ()
  {
    // The running flag is checked once per operation, so a stop is noticed only after the current
    // operation has been taken and completed.
    while (mProcessManager.isRunning ()) {
      PendingOperation operation = mProcessManager.nextPendingOperation ();

      try {
        // Any failure other than ThreadDeath is logged together with the operation, and the loop
        // moves on, so one failing operation does not stop the thread.
        operation.complete ();
      }
      catch (Throwable e) {
        if (e instanceof ThreadDeath) {
          if (mProcessManager.isLoggingError ()) {
            mProcessManager.logError (ResourceUtils.getMsgResource("processManagerServicePendingWorkThreadDeath", 
                                                                   MY_RESOURCE_NAME, 
                                                                   sResourceBundle));
          }

          // ThreadDeath is logged and then rethrown so that the thread actually terminates.
          throw (ThreadDeath)e;
        }

        // log the failure and keep getting work

        if (mProcessManager.isLoggingError ()) {
          Object[] args = { operation };
          mProcessManager.logError (ResourceUtils.getMsgResource("processManagerServiceCompletePendingOperationError",
                                                                 MY_RESOURCE_NAME, sResourceBundle, args), e);
        }
      }
    }
  }
}
