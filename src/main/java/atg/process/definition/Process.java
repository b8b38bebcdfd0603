package atg.process.definition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//
// Process
// Object representation of a process, as stored in PDL.  This includes the
// information specified in <process>..</process> tags.
//
//------------------------------------------------------------------------------

public class Process extends Element
{
  //-------------------------------------
  /**
   *  Version ID.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/definition/Process.java#2 $$Change: 651448 $";

  //-------------------------------------
  static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";
  /** Resource bundle **/
  private static java.util.ResourceBundle sResourceBundle =
    java.util.ResourceBundle.getBundle(MY_RESOURCE_NAME,
                                       atg.service.dynamo.LangLicense.
                                       getLicensedDefault());

  //-------------------------------------
  // This is true if the process is enabled.
  boolean mEnabled;

  // The process's modification time
  long mModificationTime;

  // The process's creation time
  long mCreationTime;

  // The process's author
  String mAuthor;

  // The name of the person who last modified this process.
  String mLastModifiedBy;

  // If this is true, that means this process was created using the
  // administration tools, which means that it still needs some work
  // in order to be executed
  boolean mModifiedByServer;

  // A list of all segments contained by this process
  List mSegments = null;

  // A map containing all segments; segment names are the keys
  Map mSegmentMap = null;

  // The original PDL blob used to read this Process
  byte [] mPDL;

  //-------------------------------------
  // Constructor
  //
  // @param pEnabled is the "enabled" state of this process
  // @param pModificationTime is this process's modification time
  // @param pCreationTime is this process's creation time
  // @param pAuthor is the process's author
  // @param pLastModifiedBy is the name of the person who last modified this process
  // @param pModifiedByServer is a flag indicating whether this process was
  //        constructing using the administration tools
  //---------------------------------------- 
  public Process(boolean pEnabled, long pModificationTime, long pCreationTime,
                 String pAuthor, String pLastModifiedBy, boolean pModifiedByServer)
  {
    // Segments and the PDL blob are not set here. A new Process has no segments and getPDL()
    // returns null until setPDL is called.
    super();
    setEnabled(pEnabled);
    setModificationTime(pModificationTime);
    setCreationTime(pCreationTime);
    setAuthor(pAuthor);
    setLastModifiedBy(pLastModifiedBy);
    setModifiedByServer(pModifiedByServer);
  }

  //-------------------------------------
  // PROPERTY METHODS
  //-------------------------------------

  //---------------------------------------- 
  // Property: Enabled
  //---------------------------------------- 
  public boolean isEnabled() {
    return mEnabled;
  }
  public void setEnabled(boolean pEnabled) {
    mEnabled = pEnabled;
  }

  //---------------------------------------- 
  // Property: Modification Time
  //---------------------------------------- 
  public long getModificationTime() {
    return mModificationTime;
  }
  public void setModificationTime(long pModificationTime) {
    mModificationTime = pModificationTime;
  }

  //---------------------------------------- 
  // Property: Author
  //---------------------------------------- 
  public void setAuthor(String pAuthor) {
    mAuthor = pAuthor;
  }
  public String getAuthor() {
    return mAuthor;
  }

  //---------------------------------------- 
  // Property: Last modified by
  //---------------------------------------- 
  public void setLastModifiedBy(String pLastModifiedBy) {
    mLastModifiedBy = pLastModifiedBy;
  }
  public String getLastModifiedBy() {
    return mLastModifiedBy;
  }

  //---------------------------------------- 
  // Property: Modified by server
  //---------------------------------------- 
  public boolean isModifiedByServer() {
    return mModifiedByServer;
  }
  public void setModifiedByServer(boolean pModifiedByServer) {
    mModifiedByServer = pModifiedByServer;
  }

  //-------------------------------------
  // Property: creationTime
  //-------------------------------------
  
  // Set creationTime
  public void setCreationTime(long pCreationTime) {
    mCreationTime = pCreationTime;
  }
  
  // Get creationTime
  public long getCreationTime() {
    return mCreationTime;
  }

  //-------------------------------------
  // Add a new segment to this process
  // @param pSegment is a Segment object
  //-------------------------------------
  public void addSegment(Segment pSegment) {
    // The list and map are created together, so checking one for null is enough to know the other
    // exists. Any other code creating either one must create both.
    if (mSegments == null) {
      mSegments = new ArrayList();
      mSegmentMap = new HashMap();
    }
    // The list keeps insertion order for index access, and the map is keyed by segment name.
    // Adding a second segment with the same name keeps both in the list, but the map then finds
    // only the later one.
    mSegments.add(pSegment);
    mSegmentMap.put(pSegment.getName(), pSegment);
  }

  //-------------------------------------
  // Get the number of segments that make up this process
  // @return the number of segments
  //-------------------------------------
  public int getNumSegments() {
    // A process with no segments added reports 0 rather than failing.
    if (mSegments == null)
      return 0;
    return mSegments.size();
  }

  //-------------------------------------
  // Get one of the process's segments
  // @param pIndex is the index of the segment to return
  // @return the segment with the specified index.  0 through getNumSegments()-1
  //-------------------------------------
  public Segment getSegment(int pIndex) {
    // Returns null when no segment was ever added. Otherwise an index outside 0 through
    // getNumSegments()-1 makes ArrayList.get throw IndexOutOfBoundsException.
    if (mSegments == null)
      return null;
    return (Segment)mSegments.get(pIndex);
  }

  //-------------------------------------
  // Get a segment by name
  // @param pSegmentName is the name of the segment to get
  // @return the Segment
  //-------------------------------------
  public Segment getSegment(String pSegmentName) {
    // Returns null both when no segments exist and when the name is unknown.
    if (mSegmentMap == null)
      return null;
    return (Segment)mSegmentMap.get(pSegmentName);
  }

  //-------------------------------------
  // Get the PDL blob describing this process
  //-------------------------------------
  public byte[] getPDL() {
    return mPDL;
  }

  //-------------------------------------
  // Set the PDL blob describing this process
  //-------------------------------------
  public void setPDL(byte [] pPDL) {
    // The array is stored by reference, not copied, so later changes to the caller's array show
    // through getPDL().
    mPDL = pPDL;
  }

  //-------------------------------------
  // FOR DEBUGGING
  //-------------------------------------

  //---------------------------------------- 
  public String toString() {
    // Lists the segments after the header, separated by blank lines, using each segment's own
    // toString().
    StringBuffer buf = new StringBuffer();
    buf.append("Process enabled=");
    buf.append(isEnabled());
    buf.append(" modificationTime=");
    buf.append(getModificationTime());
    int numSegments = getNumSegments();
    for (int i = 0; i < numSegments; i++) {
      buf.append("\n\n");
      buf.append(getSegment(i));
    }
    return buf.toString();
  }

  //-------------------------------------
  // This is an impossible method, since Process is not a valid PDL
  // element.  It doesn't do anything, it is just required to conform
  // with Element's abstract API.
  //-------------------------------------
  public Element copy() {
    // Always returns null, so code that copies elements generically must not be given a Process.
    return null;
  }

  //-------------------------------------
  // This is an impossible method, since Process is not a valid PDL
  // element.  It doesn't do anything, it is just required to conform
  // with Element's abstract API.
  //-------------------------------------
  public String toString(String pIndent) {
    // The indent is ignored, and output is the same as toString().
    return toString();
  }

}
