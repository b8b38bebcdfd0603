package atg.process.dms;

import atg.service.scheduler.Schedule;

/**
 * This is a timer message for processes. Its semantics differ from
 * MESSAGE_TYPE_TIMER_BATCH in that this timer message applies to an
 * instance of a process. This is used internally by ATG Process Framework.
 * It is not intended for public use. 
 */
public class InstanceTimerMessage extends TimerMessage {

  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/dms/InstanceTimerMessage.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Property: processInstanceId
  String mProcessInstanceId;
  
  /** The given process-instance-id to which this timer message pertains.
   **/
  public String getProcessInstanceId() { return mProcessInstanceId; }
  /**
   * Holds a single id. BatchTimerMessage carries an array when a timer covers several instances.
   */
  public void setProcessInstanceId(String pId) 
    { mProcessInstanceId = pId; }
  
  //-------------------------------------
  // Property: segmentStart
  boolean mSegmentStart = false;

  /**
   * segmentStart defaults to false. Only the six-argument constructor or this setter turn it on.
   */
  public boolean isSegmentStart() { return mSegmentStart; }
  public void setSegmentStart(boolean pSegmentStart) 
    { mSegmentStart = pSegmentStart; }

  //-------------------------------------
  /** Constructor for instance-timer-message. Assumes when creating this message
   *  that the schedule has already been bookmarked such that when this
   *  message is processed a new schedule can be generated without requiring
   *  any further modification.
   * @param pProcessName process name for which this is a timer
   * @param pSegmentName segment name within the above process
   * @param pState state (start|end) to which this timer applies.
   * @param pSchedule the schedule that you can use to reschedule the timer;
   *   if this is a one-time event, use null.
   * @param pProcessInstanceId process-instance-id for which this timer
   *   applies.
   **/  
  public InstanceTimerMessage(String pProcessName, 
                              String pSegmentName, 
                              String pState, 
                              Schedule pSchedule,
                              String pProcessInstanceId) {
    super(pProcessName, pSegmentName, pState, pSchedule);
    setProcessInstanceId(pProcessInstanceId);
  }

  /**
   * Delegates to the five-argument constructor first, so segmentStart is set after the timer
   * fields and the instance id.
   */
  public InstanceTimerMessage(String pProcessName, 
                              String pSegmentName, 
                              String pState, 
                              Schedule pSchedule,
                              String pProcessInstanceId,
                              boolean pSegmentStart) {
    this(pProcessName, pSegmentName, pState, pSchedule, pProcessInstanceId);
    setSegmentStart(pSegmentStart);
  }

  //-------------------------------------
  public String toString() {
    // ",start" is appended only when segmentStart is true. Two messages that differ only in the
    // flag therefore print differently, and a false flag prints the same as the five-argument
    // form.
    return "InstanceTimerMessage[" + 
      getProcessInstanceId() + 
      "," + getProcessName() +
      "," + getSegmentName() + 
      "," + getState() + 
      "," + getSchedule() +
      (isSegmentStart() ? ",start" : "") + 
      "]";
  }
  
}
