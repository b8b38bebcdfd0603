package atg.process;

/**
 * Describes a process segment that is currently waiting, together with
 * the ProcessElementInfo entries of the waiting elements.
 *
 **/

public class ProcessWaitState {
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/ProcessWaitState.java#2 $$Change: 651448 $";


  //-------------------------------------
  // Properties
  //-------------------------------------
  String mProcessName;
  public String getProcessName() {
    return mProcessName; 
  }
  public void setProcessName(String pProcessName) {
    mProcessName = pProcessName;
  }

  //-------------------------------------
  String mSegmentName;
  public String getSegmentName() {
    return mSegmentName; 
  }
  public void setSegmentName(String pSegmentName) {
    mSegmentName = pSegmentName;
  }

  //-------------------------------------
  ProcessElementInfo[] mElementInfos;
  /**
   * The array itself is returned, so changes made through it show in this object.
   */
  public ProcessElementInfo[] getElementInfos() {
    return mElementInfos; 
  }
  public void setElementInfos(ProcessElementInfo[] pElementInfos) {
    mElementInfos = pElementInfos;
  }
    
  //-------------------------------------
  // Constructors
  //-------------------------------------
  /**
   *  Default Constructor
   **/
  public ProcessWaitState() {
  }

  /**
   *  Convenience Constructor
   **/
  public ProcessWaitState(String pProcessName, 
                          String pSegmentName,
                          ProcessElementInfo[] pElementInfos) {
    setProcessName(pProcessName);
    setSegmentName(pSegmentName);
    setElementInfos(pElementInfos);
  }

  
  //-------------------------------------
  // Public Methods
  //-------------------------------------
  /**
   * Return a String representation of this ProcessWaitState.
   **/
  public String toString() {
    // Every entry must be non-null; a null array, as the default constructor leaves it,
    // prints no entries. Entries are joined by commas, so two entries print as "elements=[a,b]]".
    StringBuffer buf = new StringBuffer();
    buf.append("ProcessWaitState[process=");
    buf.append(getProcessName());
    buf.append(" ,segment=");
    buf.append(getSegmentName());
    buf.append(" ,elements=[");
    for (int i=0; mElementInfos != null && i<mElementInfos.length; i++) {
      if (i > 0) {
        buf.append(',');
      }
      buf.append(mElementInfos[i].toString());
    }
    buf.append("]]");
    return buf.toString();
  }

}
