package atg.process.dms;

import atg.process.ProcessUtils;
import atg.service.scheduler.Schedule;

/**
 * This is a timer message for processes. Its semantics differ from
 * MESSAGE_TYPE_TIMER_INSTANCE in that this timer message applies to a 
 * client-defined batch of Process instances. This is used internally by
 * ATG Process Framework. It is not intended for public use.
 */
public class BatchTimerMessage extends TimerMessage {

  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/dms/BatchTimerMessage.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Property: processInstanceIds
  String[] mProcessInstanceIds;
  
  /** The given process-instance-ids to which this timer message pertains.
   **/
  public String[] getProcessInstanceIds() { return mProcessInstanceIds; }
  /**
   * The array is stored by reference, not copied, so later changes the caller makes to it show
   * through this message.
   */
  public void setProcessInstanceIds(String[] pIds) 
    { mProcessInstanceIds = pIds; }
  
  //-------------------------------------
  /** Constructor for batch-time-message. Assumes when creating this message
   *  that the schedule has already been bookmarked such that when this
   *  message is processed a new schedule can be generated without requiring
   *  any further modification.
   * @param pProcessName process name for which this is a timer
   * @param pSegmentName segment name within the above process
   * @param pState state (start|end) to which this timer applies.
   * @param pSchedule the schedule that you can use to reschedule the timer;
   *   if this is a one-time event, use null.
   * @param pProcessInstanceIds process-instance-ids for which this timer applies.
   **/  
  public BatchTimerMessage(String pProcessName, 
                           String pSegmentName, 
                           String pState, 
                           Schedule pSchedule,
                           String[] pProcessInstanceIds) {
    // Process name, segment, state and schedule are held by TimerMessage. This class adds only the
    // batch of instance ids.
    super(pProcessName, pSegmentName, pState, pSchedule);
    setProcessInstanceIds(pProcessInstanceIds);
  }

  //-------------------------------------
  public String toString() {
    // The ids come first, formatted by ProcessUtils.toString. The inherited timer fields follow in
    // the order process, segment, state, schedule.
    return "BatchTimerMessage[" + 
      ProcessUtils.toString(getProcessInstanceIds()) + 
      "," + getProcessName() +
      "," + getSegmentName() + 
      "," + getState() + 
      "," + getSchedule() + "]";
  }
  
}
