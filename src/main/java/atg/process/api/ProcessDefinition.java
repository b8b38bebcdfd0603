package atg.process.api;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** 
 * This class defines the structure for all process definitions.  A process
 * definition has a name, some bookkeeping properties and an ordered list
 * of Segments.
 */
public class ProcessDefinition
  extends AttributeContainer
{
  //---------------------------------------------------------------------------
  // constants
  //---------------------------------------------------------------------------

  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/api/ProcessDefinition.java#2 $$Change: 651448 $";

  /**
   * Resource key for the message of the ProcessAPIException thrown when a null Segment is passed
   * to either addSegment method.
   */
  static private final String NULL_SEGMENT = "processDefinitionNullSegment";

  //---------------------------------------------------------------------------
  // property: Name
  //---------------------------------------------------------------------------

  private String mName;

  /**
   * Set the name of the process.
   */
  public void setName (String pName) 
  { mName = pName; }

  /**
   * @return the name of the process.
   */
  public String getName () 
  { return mName; }

  //---------------------------------------------------------------------------
  // property: ReadOnly
  //---------------------------------------------------------------------------

  private boolean mReadOnly;

  /**
   * Set whether or not the process is read-only.
   */
  public void setReadOnly (boolean pReadOnly) 
  { mReadOnly = pReadOnly; }

  /**
   * @return whether or not the process is read-only.
   */
  public boolean isReadOnly () 
  { return mReadOnly; }

  //---------------------------------------------------------------------------
  // property: Enabled
  //---------------------------------------------------------------------------

  private boolean mEnabled = true;

  /**
   * Set whether or not the process is enabled.
   */
  public void setEnabled (boolean pEnabled) 
  { mEnabled = pEnabled; }

  /**
   * @return whether or not the process is enabled.
   */
  public boolean isEnabled () 
  { return mEnabled; }

  //---------------------------------------------------------------------------
  // property: ModificationTime
  //---------------------------------------------------------------------------

  private long mModificationTime = -1L;

  /**
   * Set the modification time.
   */
  public void setModificationTime (long pModificationTime) 
  { mModificationTime = pModificationTime; }

  /**
   * @return the modification time for the process.  This value will be -1
   * if it has not been set.
   */
  public long getModificationTime () 
  { return mModificationTime; }

  //---------------------------------------------------------------------------
  // property: Author
  //---------------------------------------------------------------------------
  
  private String mAuthor;
  
  /**
   * Set the Process's author.
   * @param pAuthor
   */
  public void setAuthor(String pAuthor)
  { mAuthor = pAuthor; }
  
  /**
   * @return the Process's author.
   */
  public String getAuthor()
  { return mAuthor; }

  //---------------------------------------------------------------------------
  // property: Last Modified By
  //---------------------------------------------------------------------------
  
  private String mLastModifiedBy;

  /**
   * Set the username who last modified the process.
   */
  public void setLastModifiedBy (String pLastModifiedBy) 
  { mLastModifiedBy = pLastModifiedBy; }

  /**
   * @return the username who last modified the process.
   */
  public String getLastModifiedBy () 
  { return mLastModifiedBy; }

  //---------------------------------------------------------------------------
  // property: modified by server
  //---------------------------------------------------------------------------
  
  private boolean mModifiedByServer;

  /**
   * @return if the process was modified by the server.
   */
  public boolean isModifiedByServer () 
  { return mModifiedByServer; }

  /**
   * Set if the process was modified by the server.
   */
  public void setModifiedByServer (boolean pModifiedByServer) 
  { mModifiedByServer = pModifiedByServer; }

  //---------------------------------------------------------------------------
  // property: creationTime
  //---------------------------------------------------------------------------
  
  private long mCreationTime = -1L;

  /**
   * @return the creation time of this process definition.
   */
  public long getCreationTime ()
  { return mCreationTime; }

  /**
   * set the creation time of this process definition.
   */
  public void setCreationTime (long pCreationTime)
  { mCreationTime = pCreationTime; }

// --------------------------------------------------------------------------
// Segment Methods
// --------------------------------------------------------------------------

  //---------------------------------------------------------------------------
  // property: segments
  //---------------------------------------------------------------------------

  private List mSegments = new ArrayList(3);

  /**
   *  Constructor for ProcessDefinition
   */
  public ProcessDefinition () 
  { super (); }

  /**
   *  Constructor for ProcessDefinition that takes the Process's name.
   */
  public ProcessDefinition (String pName) 
  { super ();
    mName = pName; }

  /**
   * Add pSegment to the end of the segment list.
   * @throws ProcessAPIException - if pSegment is null
   */
  public void addSegment (Segment pSegment) 
    throws ProcessAPIException
  {
    // Rejecting null keeps the segment list free of nulls. removeSegment, getSegment,
    // clearSegments and printTree rely on this, since they call methods on each entry without
    // checking. The same Segment, or two Segments with the same name, may still be added, and name
    // lookups then see only the first match.
    if (pSegment == null) {
      throw new ProcessAPIException(APIUtils.getResource(NULL_SEGMENT));
    }
    // The back-reference is set only after the add succeeds.
    mSegments.add (pSegment);
    pSegment.setProcessDefinition (this);
  }

  /**
   * Insert pSegment into the Segment list at position pIndex.
   * @see #addSegment(Segment)
   */
  public void addSegment (int pIndex, Segment pSegment) 
    throws ProcessAPIException
  {
    // Same null rule as addSegment(Segment).
    if (pSegment == null) {
      throw new ProcessAPIException(APIUtils.getResource(NULL_SEGMENT));
    }
    // pIndex must lie in 0..getSegmentCount(), and inserting at getSegmentCount() appends. Any
    // other index makes the list throw IndexOutOfBoundsException before the segment's
    // back-reference is touched.
    mSegments.add(pIndex, pSegment);
    pSegment.setProcessDefinition (this);
  } 

  /**
   * Remove the segment with name pSegmentName from the Process.
   * @return the Segment that was removed, or <code>null</code> if no
   * Segment could be found with that name.
   */
  public Segment removeSegment (String pSegmentName)
  {
    // A null name matches nothing, not even a segment whose own name is null.
    if (pSegmentName == null) {
      return null;
    }
    Iterator iter = mSegments.iterator ();
    while (iter.hasNext ()) {
      Segment segment = (Segment) iter.next ();
      if (pSegmentName.equals (segment.getSegmentName ())) {
        // Removing through the iterator avoids ConcurrentModificationException. Only the first
        // segment with this name is removed, and later ones with the same name stay.
        iter.remove();
        // Detach the removed segment so it no longer reports this process as its parent.
        segment.setProcessDefinition(null);
        return segment;
      }
    }
    return null;
  }

  /**
   * Remove the Segment at index <code>pIndex</code> from the Process.
   * @return the removed Segment.
   */
  public Segment removeSegment (int pIndex)
  { 
    // An index outside 0..getSegmentCount()-1 throws IndexOutOfBoundsException from the list.
    Segment segment = (Segment) mSegments.remove (pIndex); 
    if (segment != null) { segment.setProcessDefinition(null); }
    return segment;
  }

  /**
   * @return the number of Segments in the Process.
   */
  public int getSegmentCount ()
  { return mSegments.size (); }

  /**
   * @return the Segment at index <code>pIndex</code>
   */
  public Segment getSegment (int pIndex) 
  { return (Segment) mSegments.get (pIndex); }

  /**
   * @return the Segment with name <code>pSegmentName</code>, or 
   * <code>null</code> if no segment with that name could be found.
   */
  public Segment getSegment (String pSegmentName)
  {
    // A null name never matches, even a segment whose name is null.
    if (pSegmentName == null) {
      return null;
    }
    for (Iterator iter = mSegments.iterator (); iter.hasNext (); ) {
      Segment segment = (Segment) iter.next ();
      if (pSegmentName.equals(segment.getSegmentName())) {
        return segment;
      }
    }
    return null;
  }

  /**
   * Remove all Segments from the Process definition.
   */
  public void clearSegments ()
  {
    // Every back-reference is cleared before the list is emptied, so no removed segment keeps
    // pointing at this process.
    for (Iterator iter = mSegments.iterator (); iter.hasNext (); ) {
      Segment segment = (Segment) iter.next ();
      segment.setProcessDefinition(null);
    }
    mSegments.clear ();
  }

  //-----------------------------------------------------------------------------
  // equals()
  //-----------------------------------------------------------------------------

  /**
   * @return true iff the properties of the target Object matches the 
   * properties of this object.
   */
  public boolean equals (Object pOther)
  {
    if (pOther == this) { return true; }
    if (!(pOther instanceof ProcessDefinition)) { return false; }
    ProcessDefinition other = (ProcessDefinition) pOther;

    // The read-only flag is not part of equality. Segment lists are compared in order, so the same
    // segments in a different order are not equal.
    String otherName = other.mName;
    boolean otherEnabled = other.mEnabled;
    long otherModificationTime = other.mModificationTime;
    long otherCreationTime = other.mCreationTime;
    String otherAuthor = other.mAuthor;
    String otherLastModifiedBy = other.mLastModifiedBy;
    boolean otherModifiedByServer = other.mModifiedByServer;
    List otherSegments = other.mSegments;

    return 
      (otherName == null ? mName == null : otherName.equals(mName)) &&
      otherEnabled == mEnabled &&
      otherModificationTime == mModificationTime &&
      otherCreationTime == mCreationTime &&    
      (otherAuthor == null ? mAuthor == null : (otherAuthor.equals (mAuthor))) &&
      (otherLastModifiedBy == null ? mLastModifiedBy == null :
       (otherLastModifiedBy.equals (mLastModifiedBy))) &&
      otherModifiedByServer == mModifiedByServer &&
      otherSegments.equals (mSegments);
  }

  //-----------------------------------------------------------------------------
  // hashCode()
  //-----------------------------------------------------------------------------

  /**
   * @return a hash code for this object.
   */
  public int hashCode ()
  {
    // Only fields that equals compares contribute, so equal definitions hash alike.
    int hash = 37;
    if (mName != null) { hash += mName.hashCode (); }
    // Enabled and modifiedByServer toggle the same bit, so with both set their effect cancels out.
    if (mEnabled) { hash ^= 2; }
    // The compound assignment narrows the long sum back to int, keeping its low 32 bits. For
    // example, a modification time of 1000 adds 7000. The unset value -1 contributes nothing.
    if (mModificationTime != -1) { hash += 7 * mModificationTime; }
    if (mCreationTime != -1) { hash += 7 * mCreationTime; }
    if (mAuthor != null) { hash += mAuthor.hashCode (); }
    if (mLastModifiedBy != null) { hash += mLastModifiedBy.hashCode (); }
    if (mModifiedByServer) { hash ^= 2; }
    // The list hash depends on segment order, matching the ordered comparison in equals.
    hash += mSegments.hashCode ();
    return hash;
  }

  //-----------------------------------------------------------------------------
  // toString()
  //-----------------------------------------------------------------------------

  /**
   * @return a string representation of this object.
   */
  public String toString ()
  {
    StringBuffer sb = new StringBuffer ();
    sb.append ("Process [");
    sb.append ("name=" + mName);
    sb.append (", enabled=" + mEnabled);
    sb.append (", modificationTime=" + mModificationTime);
    sb.append (", creationTime=" + mCreationTime);
    sb.append (", author=" + mAuthor);
    sb.append (", lastModifiedBy=" + mLastModifiedBy);
    sb.append (", modifiedByServer=" + mModifiedByServer);
    sb.append (", segment count=" + mSegments.size ());
    sb.append ("]");
    return sb.toString ();
  }
  
  //-----------------------------------------------------------------------------
  // printTree()
  //-----------------------------------------------------------------------------

  /**
   * dumps the contents of this object to a string, formatted as a tree 
   * with indentation.
   */
  public String printTree ()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("ProcessDefinition: "+ mName +" ->");
    for (Iterator iter=mSegments.iterator(); iter.hasNext(); )
    {
      Segment segment = (Segment) iter.next();
      // Each segment's tree starts on its own line, indented one space under the process name.
      sb.append("\n");
      sb.append(segment.printTree(" "));
    }
    return sb.toString();
  }
  
}  // end of class
