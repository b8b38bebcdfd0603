package atg.workflow;

import atg.nucleus.dms.DASMessage;
import atg.userdirectory.User;

/**
 *
 * WorkflowMessage is an abstract superclass for messages which may be sent
 * by a WorkflowMessageSource.  It provides storage for the message ID,
 * the subject, the addressed process and segment, and the directory user.
 * @see WorkflowMessageSource
 **/
public abstract class WorkflowMessage
  extends DASMessage
{
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/WorkflowMessage.java#2 $$Change: 651448 $";

  /**
   * Generated ID for this message.  This is needed so that the source
   * can recognize failures that narrowly deal with this message to find
   * out what the error-handling policy for this message is.
   **/
  String mMessageId;

  /**
   * The unique identifier for the subject for which the workflow message
   * pertains.
   **/
  String mSubjectId;

  /**
   * The type of the subject for which the workflow message pertains.
   * This may be used by the message handlers or elsewhere to narrow
   * down the possibilities.
   **/
  String mSubjectType;

  /**
   * Name of the process to which this message is addressed. 
   */
  String mProcessName;

  /**
   * Name of the segment to which this message is addressed. 
   */
  String mSegmentName;

  /**
   * The directory user who caused the message.  This is needed by the workflow
   * engine to determine who is assigned to each task in the workflow.
   **/
  transient User mDirectoryUser;

  //------------------------------------------------------------------------

  public WorkflowMessage(String pSubjectId) {
    // Only the subject ID is set here. WorkflowMessageSource fills in the subject type, process,
    // segment, user and message ID just before firing, so until then those getters return null.
    mSubjectId = pSubjectId;
  }

  //------------------------------------------------------------------------

  /**
   * Set the ID of this message.  This method is called by
   * WorkflowMessageSource to give it an ID which it can use to
   * recognize any errors which fall under the scope of this message.
   **/
  public void setMessageId(String pMessageId) {
    // The ID is the key under which WorkflowMessageSource stores this message's error response and
    // failures. Changing it while the message is in flight has two effects: actionError ignores
    // later failures, because the new ID has no stored response, and the entry under the first ID
    // stays in the source's map.
    mMessageId = pMessageId;
  }

  /**
   * Get the ID of this message.  This method is called by
   * WorkflowMessageSource to find out the ID it assigned to this
   * message when firing it.
   **/
  public String getMessageId() {
    return mMessageId;
  }

  //------------------------------------------------------------------------

  /**
   * Set the ID of the subject for which the workflow message pertains.
   **/
  public void setSubjectId(String pSubjectId) {
    mSubjectId = pSubjectId;
  }

  /**
   * Get the ID of the subject for which the workflow message pertains.
   **/
  public String getSubjectId() {
    return mSubjectId;
  }

  //------------------------------------------------------------------------

  /**
   * Set the type of the subject for which the workflow message pertains.
   **/
  public void setSubjectType(String pSubjectType) {
    mSubjectType = pSubjectType;
  }

  /**
   * Get the type of the subject for which the workflow message pertains.
   **/
  public String getSubjectType() {
    return mSubjectType;
  }

  //------------------------------------------------------------------------

  /**
   * Set the name of the process to which this message is addressed.
   * This is a filter set when the message is fired.
   */
  public void setProcessName(String pProcessName) {
    mProcessName = pProcessName;
  }

  /**
   * Get the name of the process to which this message is addressed.
   * This is a filter set when the message is fired.
   */
  public String getProcessName() {
    return mProcessName;
  }

  //------------------------------------------------------------------------

  /**
   * Set the name of the segment to which this message is addressed.
   * This is a filter set when the message is fired.
   */
  public void setSegmentName(String pSegmentName) {
    mSegmentName = pSegmentName;
  }

  /**
   * Get the name of the segment to which this message is addressed.
   * This is a filter set when the message is fired.
   */
  public String getSegmentName() {
    return mSegmentName;
  }

  //------------------------------------------------------------------------

  /**
   * Set the directory user who caused the message.  This is needed
   * by the workflow engine to determine who is assigned for each task
   * in the resulting workflow.
   **/
  public void setDirectoryUser(User pUser) {
    mDirectoryUser = pUser;
  }

  /**
   * Get the directory user who caused the message.
   **/
  public User getDirectoryUser() {
    // mDirectoryUser is transient, so a copy of this message that was serialized and read back
    // returns null here, even if the sender set a user.
    return mDirectoryUser;
  }

  //---------------------------------------------------------------------

  /**
   * Return a String containing the properties of this object.
   * Subclasses should call super.toStringProperties() as part of
   * their own toStringProperties()
   * implementation.
   * @return the properties of this message as a string.
   **/

  protected String toStringProperties()
  {
    // Each value goes through string concatenation, so an unset property prints as null rather
    // than failing. The user is printed through its own toString.
    return "messageId="      + getMessageId() +
           ",subjectId="     + getSubjectId() +
           ",subjectType="   + getSubjectType() +
           ",processName="   + getProcessName() +
           ",segmentName="   + getSegmentName() +
           ",user="          + getDirectoryUser();
  }

}
