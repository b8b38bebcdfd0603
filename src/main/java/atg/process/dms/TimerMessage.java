package atg.process.dms;

import atg.service.scheduler.Schedule;

import java.io.Serializable;

/**
 * Base class for process timer messages. This is used internally by
 * ATG Process Framework. It is not intended for public use.
 */
public abstract class TimerMessage implements Serializable {

  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/dms/TimerMessage.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Property: processName
  String mProcessName;
  
  /** The processName for which this timer was registered; if this is part of
   * a segment timer group then this is the process name of the group's containing
   * process.
   **/
  public String getProcessName() { return mProcessName; }
  /**
   * For a segment timer group, this holds the name of the group's containing process.
   */
  public void setProcessName(String pProcessName) 
    { mProcessName = pProcessName; }
  
  //-------------------------------------
  // Property: segmentName
  String mSegmentName;
  
  /** The segmentName of the segment to which this timer pertains, or null.
   **/
  public String getSegmentName() { return mSegmentName; }
  /**
   * May be null when the timer is not tied to a segment.
   */
  public void setSegmentName(String pSegmentName) 
    { mSegmentName = pSegmentName; }
  
  //-------------------------------------
  // Property: state
  String mState;
  
  /** The state within the segment to which this timer message applies,
   * i.e., START or END.
   **/
  public String getState() { return mState; }
  /**
   * State is a free string. Nothing here checks it against start or end.
   */
  public void setState(String pState) 
    { mState = pState; }
  
  //-------------------------------------
  // Property: schedule
  Schedule mSchedule;
  
  /** Optionally, the schedule that you can use to reschedule the timer;
   * if this is a one-time event, returns null. This is used by internal
   * process services and not part of the public API.
   **/
  public Schedule getSchedule() { return mSchedule; }
  /**
   * A null schedule marks a one-time timer. A non-null schedule is expected to be bookmarked
   * already, so the receiver can reschedule from it without changing it.
   */
  public void setSchedule(Schedule pSchedule) 
    { mSchedule = pSchedule; }
  
  //-------------------------------------
  /** Constructor for message. 
   * @param pProcessName process name for which this is a timer
   * @param pSegmentName segment name within the above process
   * @param pState state (start|end) to which this timer applies.
   * @param pSchedule the schedule that you can use to reschedule the timer;
   *   if this is a one-time event, use null.
   **/  
  public TimerMessage(String pProcessName, 
                      String pSegmentName, 
                      String pState, 
                      Schedule pSchedule) {
    // All four fields are set through the setters. Subclass constructors call this first and only
    // then set their own ids.
    setProcessName(pProcessName);
    setSegmentName(pSegmentName);
    setState(pState);
    setSchedule(pSchedule);
  }
}
