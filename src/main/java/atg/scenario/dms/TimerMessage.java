package atg.scenario.dms;

import atg.service.scheduler.Schedule;

import java.io.Serializable;

/**
 * This class defines the base class for all timer message types. Different
 * types of timer messages may be generated based on the type of the timer and
 * the type of messaging system used.
 */

public abstract class TimerMessage implements Serializable
{
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/dms/TimerMessage.java#2 $$Change: 651448 $";

  String mScenarioName;
  String mSegmentName;
  String mState;
  /**
   * The message is Serializable and this field is not transient, so the Schedule given must itself
   * be serializable or writing the message fails.
   */
  Schedule mSchedule;

  public TimerMessage(String pScenarioName,
                      String pSegmentName,
                      String pState,
                      Schedule pSchedule)
  {
    // Fields are set through the overridable setters. A subclass override would run here, before
    // that subclass's own fields are initialized, so it must not rely on them.
    setScenarioName( pScenarioName );
    setSegmentName( pSegmentName );
    setState( pState );
    setSchedule( pSchedule );
  }

  /**
   * Returns the name of the scenario that this message is for.
   * @return the name of the scenario.
   * @see #setScenarioName
   */
  public String getScenarioName()
  {
    return mScenarioName;
  }

  /**
   * Sets the name of the scenario that this message is for.
   * @param pScenarioName the name of the scenario.
   * @see #getScenarioName
   */
  public void setScenarioName(String pScenarioName)
  {
    mScenarioName = pScenarioName;
  }

  /**
   * Returns the name of the segment that this message is for.
   * @return the name of the segment.
   * @see #setSegmentName
   */
  public String getSegmentName()
  {
    return mSegmentName;
  }

  /**
   * Sets the name of the segment that this message is for.
   * @param pSegmentName the name of the segment.
   * @see #getSegmentName
   */
  public void setSegmentName(String pSegmentName)
  {
    mSegmentName = pSegmentName;
  }

  /**
   * Returns the state that this message is for.
   * @return the state that this message is for.
   * @see #setState
   */
  public String getState()
  {
    return mState;
  }

  /**
   * Sets the state that this message is for.
   * @param pState the state that this message is for.
   * @see #getState
   */
  public void setState(String pState)
  {
    mState = pState;
  }
   
  /**
   * Returns the schedule of the timer sending the message.
   * @return the schedule associated with the timer.
   * @see #setSchedule
   */
  public Schedule getSchedule()
  {
    return mSchedule;
  }

  /**
   * Sets the schedule of the timer that generated this message.
   * @param pSchedule the schedule associated with the timer.
   * @see #getSchedule
   */
  public void setSchedule(Schedule pSchedule)
  {
    mSchedule = pSchedule;
  }
}
