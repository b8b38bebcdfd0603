package atg.scenario.dms;

import atg.process.ProcessUtils;
import atg.service.scheduler.Schedule;

/**
 * This class defines a timer message for a batch timer. 
 **/

public class BatchTimerMessage extends TimerMessage
{
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/dms/BatchTimerMessage.java#2 $$Change: 651448 $";

  /**
   * Holds the array passed in, not a copy, so later changes to the caller's array show up here and
   * in toString.
   */
  String[] mScenarioInstanceIds;

  public BatchTimerMessage(String pScenarioName,
                           String pSegmentName,
                           String pState,
                           Schedule pSchedule,
                           String[] pScenarioInstanceIds)
  {
    super ( pScenarioName, pSegmentName, pState, pSchedule );
    // Goes through the setter, so an override of setScenarioInstanceIds in a subclass also applies
    // during construction.
    setScenarioInstanceIds( pScenarioInstanceIds );
  }

  /**
   * Gets the ids of the scenario instances handled by this message. 
   **/
  public String[] getScenarioInstanceIds() 
  { 
    return mScenarioInstanceIds; 
  }
  /**
   * Sets the ids of the scenario instances handled by this message. 
   **/
  public void setScenarioInstanceIds(String[] pIds) 
  { 
    mScenarioInstanceIds = pIds; 
  }
  
  public String toString()
  {
    return "BatchTimerMessage[" + 
            ProcessUtils.toString(getScenarioInstanceIds()) + "," + 
            getScenarioName() + "," + 
            getSegmentName() + "," +
            getState() + "," +
            getSchedule() + "]";
  }
}
