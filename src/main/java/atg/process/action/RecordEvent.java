/*
 * Records the whole process execution context into the dataset named by the inherited dataset
 * parameter, using RecordAction's recorder lookup.
 */
package atg.process.action;

import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.reporting.dataset.Recorder;

public class RecordEvent
  extends RecordAction
{
  //---------------------------------------------------------------------------
  // class variables
  
  /**
   * Class version string 
   */
  public static String CLASS_VERSION = 
   "$Id: //product/DSS/version/10.0.3/Java/atg/process/action/RecordEvent.java#2 $$Change: 651448 $";


  //---------------------------------------------------------------------------
  // RecordAction methods
  //---------------------------------------------------------------------------

  /**
   * Record the passed in context.
   */
  protected void executeAction( ProcessExecutionContext pContext )
    throws ProcessException
  {
    Recorder recorder = getRecorder( pContext );
    // The context object itself is the recorded message, unlike RecordAuditTrail, which wraps
    // selected fields; if getRecorder throws, nothing is recorded.
    recorder.record( pContext );
  }


  //---------------------------------------------------------------------------
  //Object methods
  //---------------------------------------------------------------------------

  /**
   * Returns the name of this action
   */
  public String getActionName(){
    // RecordAction.configure puts this name into its missing-recorder-manager error message.
    return "recordEvent";
  }


} // class RecordEvent
