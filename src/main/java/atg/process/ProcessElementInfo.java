package atg.process;

import java.io.Serializable;

/**
 * This class represents a step, state or action element for a process segment.
 *
 */
public class ProcessElementInfo implements Serializable
{
  /**
   * The constant strings below are part of this class's public surface.
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/ProcessElementInfo.java#2 $$Change: 651448 $";

  public static final String INITIAL_ELEMENT_ID   = "0";
  /**
   * Status values are 0 and 1, which keeps them clear of the bits the shifted id hash uses in
   * hashCode.
   */
  public static final int    WAITING              = 0;
  public static final int    COMPLETED            = 1;

  /**************************************************************************************************
   * Create a new process element.
   */
  public ProcessElementInfo() {
  }

  /**************************************************************************************************
   * Create a process element with the given values.
   * @param pElementId the element to init the new element to
   * @param pElementStatus the status of the element
   */
  public ProcessElementInfo(String pElementId, int pElementStatus) {
    // The status is whatever the caller passes; the setter does not check it against WAITING and
    // COMPLETED.
    setElementId(pElementId);
    setElementStatus(pElementStatus);
  }

  //----------------------------------------------------------------------------------------------

  String mElementId;

  /**
   * Gets the id for the step, state or action element this instance represents.
   * @return the mElementId
   */
  public String getElementId() {
    return mElementId;
  }

  /**
   * Sets the id for the step, state or action element this instance represents.
   * @param pElementId the mElementId to set
   */
  public void setElementId(String pElementId) {
    mElementId = pElementId;
  }

  //----------------------------------------------------------------------------------------------

  int mElementStatus = WAITING;

  /**
   * Gets the status of the element.
   * @return the mElementStatus
   */
  public int getElementStatus() {
    return mElementStatus;
  }

  /**
   * Sets the status of the element.
   * @param pElementStatus the new element status
   */
  public void setElementStatus(int pElementStatus) {
    mElementStatus = pElementStatus;
  }

  //----------------------------------------------------------------------------------------------
  /**
   * Compares this instance with another.
   * @param pObject
   * @return true if they are the same
   */
  public boolean equals(Object pObject)
  {
    // A null argument fails this test, so equals(null) returns false.
    if ( ! (pObject instanceof ProcessElementInfo) ) {
      return false;
    }

    ProcessElementInfo other = (ProcessElementInfo) pObject;

    // Two infos are equal when both ids are null or equal and the statuses match.
    return (getElementId() == null ? other.getElementId() == null
                                   : getElementId().equals(other.getElementId())) &&
           getElementStatus() == other.getElementStatus();
  }

  //----------------------------------------------------------------------------------------------
  public int hashCode()
  {
    int hashCode = 0;

    if (getElementId() != null) {
      // The shift leaves bit 0 clear for the status. For example, an id hash of 5 becomes 10, then
      // 10 for WAITING or 11 for COMPLETED.
      hashCode = getElementId().hashCode()<<1;
    }
    // A null id contributes 0, so the hash is just the status.
    hashCode = hashCode | getElementStatus();

    return hashCode;
  }

  //----------------------------------------------------------------------------------------------
  /**
   * Creates a text representation.
   * @return A text representation
   */
  public String toString()
  {
    StringBuffer buf = new StringBuffer();

    buf.append("ProcessElementInfo[id=");
    buf.append(getElementId());
    buf.append(",status=");
    // Any status other than WAITING prints as "completed".
    buf.append(getElementStatus() == WAITING ? "waiting" : "completed");
    buf.append("]");

    return buf.toString();
  }

}
