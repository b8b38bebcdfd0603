package atg.markers.bp;

import atg.markers.MarkerEventMessage;

import java.sql.Timestamp;

/**
 *
 * This is an JMS message indicating a business process stage of a business
 * process instance associated with a particular marked item.
 *
 */
public class BusinessProcessEventMessage
  extends MarkerEventMessage
{
  //-------------------------------------
  /**
   * Class version string
   */
  public static String  CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/markers/bp/BusinessProcessEventMessage.java#2 $$Change: 651448 $";

  /**
   * Key to the name of the business process.
   */
  protected String mBusinessProcessName;

  /**
   * Sets the key to the name of the business process.
   */
  public void setBusinessProcessName(
    String pBusinessProcessName)
  {
    // This holds the name the event belongs to; it is the same name under which the configuration
    // is registered.
    mBusinessProcessName = pBusinessProcessName;
  }

  /**
   * Gets the key to the name of the business process.
   */
  public String getBusinessProcessName()
  {
    return mBusinessProcessName;
  }


  //-------------------------------------
  /**
   * Description of the business process stage. If the business process has
   * completed its process, then this will hold the completed state.
   */
  protected String mBusinessProcessStage;

  /**
   * Sets the Description of the business process stage. If the business process has
   * completed its process, then this will hold the completed state.
   */
  public void setBusinessProcessStage(
    String pBusinessProcessStage)
  {
    // When the process has completed, this holds the completed state rather than an intermediate
    // stage.
    mBusinessProcessStage = pBusinessProcessStage;
  }

  /**
   * Gets the Description of the business process stage. If the business process has
   * completed its process, then this will hold the completed state.
   */
  public String getBusinessProcessStage()
  {
    return mBusinessProcessStage;
  }

  //-------------------------------------
  /**
   * The stage id of the process.
   */
  protected int mBusinessProcessStageSequence;

  /**
   * Sets The stage id of the process.
   */
  public void setBusinessProcessStageSequence(
    int pBusinessProcessStageSequence)
  {
    // This is a primitive int, so it reads 0 if it was never set.
    mBusinessProcessStageSequence = pBusinessProcessStageSequence;
  }

  /**
   * Gets The stage id of the process.
   */
  public int getBusinessProcessStageSequence()
  {
    return mBusinessProcessStageSequence;
  }

  //-------------------------------------
  /**
   * When this instance of the business process started.
   */
  protected Timestamp mProcessStartTime;

  /**
   * Sets When this instance of the business process started.
   */
  public void setProcessStartTime(
    Timestamp pProcessStartTime)
  {
    // The Timestamp is stored by reference. Later changes to the caller's object show through this
    // message.
    mProcessStartTime = pProcessStartTime;
  }

  /**
   * Gets When this instance of the business process started.
   */
  public Timestamp getProcessStartTime()
  {
    return mProcessStartTime;
  }

  //-------------------------------------
  /**
   * Whether the creation of the marker is pending the
   * commit of an outer transaction
   */
  protected boolean mTransient;

  /**
   * Describes whether the marker being currently added
   * is transient or not
   */
  public void setTransient(
    boolean pTransient)
  {
    // True means the marker's creation still depends on an outer transaction committing.
    mTransient = pTransient;
  }

  /**
   * Gets whether the marker currently being added
   * is transient or not
   */
  public boolean isTransient()
  {
    return mTransient;
  }

}
