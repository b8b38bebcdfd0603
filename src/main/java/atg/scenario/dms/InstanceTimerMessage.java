package atg.scenario.dms;

import atg.service.scheduler.Schedule;

/**
 * This class defines a timer message for an instance timer. 
 **/

public class InstanceTimerMessage extends TimerMessage
{
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/dms/InstanceTimerMessage.java#2 $$Change: 651448 $";

  String mScenarioInstanceId;
  /**
   * Defaults to false. The five-argument constructor therefore builds a message that
   * isSegmentStart reports as a segment end.
   */
  boolean mSegmentStart = false;

  public InstanceTimerMessage(String pScenarioName,
                              String pSegmentName,
                              String pState,
                              Schedule pSchedule,
                              String pScenarioInstanceId)
  {
    super ( pScenarioName, pSegmentName, pState, pSchedule );
    // Runs after the base constructor, so the scenario, segment, state and schedule are already
    // set when this setter is called.
    setScenarioInstanceId( pScenarioInstanceId );
  }

  /**
   * Delegates to the five-argument constructor first, then sets the flag, so the value passed here
   * overrides the false default.
   */
  public InstanceTimerMessage(String pScenarioName,
                              String pSegmentName,
                              String pState,
                              Schedule pSchedule,
                              String pScenarioInstanceId,
                              boolean pSegmentStart)
  {
    this ( pScenarioName, pSegmentName, pState, pSchedule, pScenarioInstanceId );
    setSegmentStart( pSegmentStart );
  }

  /**
   * Returns the scenario instance id that this message is for.
   * 
   * @return the scenario instance id.
   *
   * @see #setScenarioInstanceId
   */
  public String getScenarioInstanceId()
  {
    return mScenarioInstanceId;
  }

  /**
   * Sets the scenario instance id that this message is for.
   * 
   * @param pId the scenario instance id.
   *
   * @see #getScenarioInstanceId
   */
  public void setScenarioInstanceId(String pId)
  {
    mScenarioInstanceId = pId;
  }

  /**
   * Returns whether this message is for the start of a segment.
   * @return <code>true</code> if the message is for a segment start,
   * and <code>false</code> if for a segment end.
   *
   * @see #setSegmentStart
   */
  public boolean isSegmentStart()
  {
    return mSegmentStart;
  }

  /**
   * Sets whether this message is for the start of a segment.
   * @param pSegmentStart if <code>true</code> indicates a segment start,
   * and <code>false</code> indicates a segment end.
   *
   * @see #isSegmentStart
   */
  public void setSegmentStart(boolean pSegmentStart)
  {
    mSegmentStart = pSegmentStart;
  }

  public String toString()
  {
    // ",start" is appended only for segment-start messages. End messages carry no marker, so the
    // two forms differ only by that suffix.
    return "InstanceTimerMessage[" + 
            getScenarioInstanceId() + "," + 
            getScenarioName() + "," + 
            getSegmentName() + "," +
            getState() + "," +
            getSchedule() + 
             (isSegmentStart() ? ",start" : "") +
             "]";
  }
}
