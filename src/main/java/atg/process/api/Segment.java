package atg.process.api;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** 
 * This class encapsulates the structure of a Segment.  A Segment holds a
 * top-level Branch, a priority, migration settings and an optional list of
 * MigrateFrom versions.  It also keeps a registry of the BranchElements
 * contained in its branches.
 */

public class Segment 
  
{
  //---------------------------------------------------------------------------
  // constants
  //---------------------------------------------------------------------------

  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/api/Segment.java#2 $$Change: 651448 $";

  /**
   * Resource key for the message thrown when a negative MigrateFrom version is added.
   */
  private static final String INVALID_MIGRATE_FROM = "segmentInvalidMigrateFrom";
  
  //---------------------------------------------------------------------------
  // property: SegmentName
  //---------------------------------------------------------------------------

  private String mSegmentName;

  /**
   * @return the name of the Segment.
   */
  public String getSegmentName () 
  { return mSegmentName; }

  /**
   * Set the name of the Segment.
   */
  public void setSegmentName (String pSegmentName) 
  { mSegmentName = pSegmentName; }

  //---------------------------------------------------------------------------
  // property: Branch
  //---------------------------------------------------------------------------

  private Branch mBranch;

  /**
   * @return the top-level branch for the segment.
   */
  public Branch getBranch () 
  { return mBranch; }

  /**
   * Set the top-level branch for the segment.
   */
  public void setBranch (Branch pBranch) 
  {
    // The old branch is taken apart while mBranch still points at it. It loses its top-level flag,
    // it and its elements leave the registry, and its context is cleared, since
    // clearSegmentContext works on mBranch.
    if (mBranch != null) { 
      mBranch.setTopLevelBranch (false); 
      removeBranch (mBranch);
      clearSegmentContext ();
    }
    mBranch = pBranch;
    // The new branch is registered before the context is refreshed, and refreshSegmentContext
    // reads mBranch, so the assignment above must come first. Passing null just detaches the old
    // branch.
    if (mBranch != null) { 
      pBranch.setTopLevelBranch (true); 
      addBranch (pBranch);
      refreshSegmentContext ();
    }
  } 

  //---------------------------------------------------------------------------
  // property: Priority
  //---------------------------------------------------------------------------
  
  private int mPriority = -1;

  /**
   * @return the priority of the segment.
   */
  public int getPriority () 
  { return mPriority; }

  /**
   * Set the priority of the segment.
   */
  public void setPriority (int pPriority) 
  { mPriority = pPriority; }

  //---------------------------------------------------------------------------
  // property: RetainAfterStop
  //---------------------------------------------------------------------------

  private boolean mRetainAfterStop = false;

  /**
   * @return whether subjects in this segment should be retained after 
   * a stop action has occurred
   */
  public boolean getRetainAfterStop () 
  { return mRetainAfterStop; }

  /**
   * Set whether subjects in this segment should be retained after 
   * a stop action has occurred.
   */
  public void setRetainAfterStop (boolean pRetainAfterStop) 
  { mRetainAfterStop = pRetainAfterStop; }

  //---------------------------------------------------------------------------
  // property: MigrateSubjects
  //---------------------------------------------------------------------------
  
  private boolean mMigrateSubjects = true;

  /**
   * Set whether matching subjects in the Segment should be 
   * migrated to this Segment.
   */
  public void setMigrateSubjects (boolean pMigrateSubjects) 
  { mMigrateSubjects = pMigrateSubjects; }

  /**
   * @return whether subjects in the Segment should be migrated to this
   * Segment.
   */
  public boolean getMigrateSubjects ()
  { return mMigrateSubjects; }

  //---------------------------------------------------------------------------
  // property: ForceMigration
  //---------------------------------------------------------------------------
  
  private boolean mForceMigration = false;

  /**
   * Set whether or not full migrations should be allowed.  Setting this
   * property clears the list of MigrateFrom versions; adding a MigrateFrom
   * version afterwards resets it to false.
   */
  public void setForceMigration (boolean pForceMigration)
  { 
    // Any call, with true or false, empties the MigrateFrom list. addMigrateFrom in turn clears
    // the force flag, so after either call a forced migration and a list of versions never
    // coexist.
    mForceMigration = pForceMigration; 
    mMigrateFrom.clear (); 
  }

  /**
   * @return whether the Segment supports full migrations.
   */
  public boolean isForceMigration ()
  { return mForceMigration; }

  //---------------------------------------------------------------------------
  // properties: migrateFrom
  //---------------------------------------------------------------------------

  private List mMigrateFrom = new ArrayList (1);

  /**
   * Constructor for Segment.
   */
  public Segment ()
  { super (); }

  /**
   * Constructor for Segment that takes the Segment's name.
   */
  public Segment (String pSegmentName)
  { super (); 
    mSegmentName = pSegmentName; }

  /**
   * @return the MigrateFrom version at index <code>pIndex</code>, or 
   * -1 if the version is not known.
   */
  public long getMigrateFrom (int pIndex)
  { 
    // An index outside 0..getMigrateFromCount()-1 throws IndexOutOfBoundsException from the list.
    Long val = (Long) mMigrateFrom.get (pIndex); 
    if (val == null) { return -1L; }
    return val.longValue (); 
  }

  /**
   * @return the number of known MigrateFrom versions.
   */
  public int getMigrateFromCount ()
  { return mMigrateFrom.size (); }

  /**
   * Add another version to the list of MigrateFrom versions.
   * @param pProcessVersion
   * @throws atg.process.api.ProcessAPIException if pProcessVersion is < 0.
   */
  public void addMigrateFrom (long pProcessVersion)
    throws ProcessAPIException
  { 
    // Zero is accepted and only negative versions are rejected. Duplicates are kept, and the list
    // keeps insertion order.
    if (pProcessVersion < 0) {
      throw new ProcessAPIException (APIUtils.getResource(INVALID_MIGRATE_FROM, 
        new Long (pProcessVersion)));
    }
    mMigrateFrom.add (new Long (pProcessVersion));
    // Adding any version switches forced migration off.
    if (mForceMigration) { mForceMigration = false; }
  }

  /**
   * Remove the MigrateFrom version at index <code>pIndex</code>
   * @return the removed version, or -1 if no version could be 
   * located at that index.
   */
  public long removeMigrateFrom (int pIndex)
  { 
    // A bad index throws from the list, as in getMigrateFrom.
    Long val = (Long) mMigrateFrom.remove (pIndex); 
    if (val == null) { return -1L; }
    return val.longValue (); 
  }

  /**
   * Clear the list of MigrateFrom versions.
   */
  public void clearMigrateFrom ()
  { mMigrateFrom.clear (); }

  //---------------------------------------------------------------------------
  // refreshSegmentContext()
  //---------------------------------------------------------------------------
  
  /**
   * Update the context of the Segment with the correct context.
   */
  public void refreshSegmentContext ()
  {
    // Without a top-level branch there is nothing to refresh. Each refresh starts from a new empty
    // context, so nothing from an earlier refresh carries over.
    if (mBranch == null) { return; }
    SegmentContext context = new SegmentContext ();
    mBranch.refreshSegmentContext (context);
  }

  //---------------------------------------------------------------------------
  // clearSegmentContext()
  //---------------------------------------------------------------------------
  
  /**
   * Clear all contextual knowledge about the Segment.
   */
  void clearSegmentContext ()
  {
    if (mBranch == null) { return; }
    mBranch.clearSegmentContext ();
  }

  //---------------------------------------------------------------------------
  // parent container
  //---------------------------------------------------------------------------

  private ProcessDefinition mProcessDefinition;

  /**
   * @return the ProcessDefinition that contains the Segment.
   */
  public ProcessDefinition getProcessDefinition ()
  { return mProcessDefinition; }

  /**
   * Register the ProcessDefinition that contains this Segment.
   */
  void setProcessDefinition (ProcessDefinition pProcessDefinition)
  { mProcessDefinition = pProcessDefinition; }

  //---------------------------------------------------------------------------
  // branch element registry
  //---------------------------------------------------------------------------
  
  private List mBranchElements = new ArrayList ();

  /**
   * Add <code>pElement</code> to the Segment's internal registry of
   * BranchElements.  If pElement is a Fork, its branches are registered
   * as well.
   */
  void registerBranchElement (BranchElement pElement)
  {
    // The registry is a list, so registering an element twice leaves two entries, and
    // getBranchElements then returns it twice.
    if (pElement == null) { return; }
    mBranchElements.add (pElement);
    // A fork's branches go back through addBranch, which registers their elements in turn, so
    // forks nested to any depth are covered.
    if (pElement instanceof Fork) { registerFork((Fork) pElement); }
  }

  /**
   * Register the branches in pFork with the Segment.
   */
  void registerFork (Fork pFork)
  {
    if (pFork == null) { return; }
    for (int i=0; i<pFork.getBranchCount(); i++) {
      addBranch(pFork.getBranch(i));
    }
    // The otherwise branch is registered after the numbered branches, and addBranch ignores it
    // when null.
    addBranch(pFork.getOtherwiseBranch());
  }

  /**
   * Remove <code>pElement</code> from the registry.  If pElement is a fork,
   * its branches will also be removed.
   */
  void unregisterBranchElement (BranchElement pElement)
  { 
    if (pElement == null) { return; }
    // A fork's branches are unregistered only if the fork itself was in the registry. List.remove
    // drops just the first occurrence of an element registered twice.
    if (mBranchElements.remove (pElement) && pElement instanceof Fork) { 
      unregisterFork ((Fork) pElement); 
    }
  }

  /**
   * Unregister the branches in pFork from the Segment.
   */
  void unregisterFork (Fork pFork)
  {
    if (pFork == null) { return; }
    for (int i=0; i<pFork.getBranchCount(); i++) {
      removeBranch(pFork.getBranch(i));
    }
    removeBranch(pFork.getOtherwiseBranch());
  }

  /**  
   * Attach <code>pBranch</code> to this Segment and register all of its
   * BranchElements.
   */
  void addBranch (Branch pBranch)
  {
    if (pBranch == null) { return; }
    // The branch is tied to this segment before its elements are registered.
    pBranch.setSegment (this);
    for (int i=0; i<pBranch.getBranchElementCount(); i++) {
      BranchElement element = pBranch.getBranchElement(i);
      registerBranchElement(element);
    }

  }

  /**
   * @see #addBranch
   */
  void removeBranch (Branch pBranch)
  {
    if (pBranch == null) { return; }
    pBranch.setSegment (null);
    for (int i=0; i<pBranch.getBranchElementCount(); i++) {
      BranchElement element = pBranch.getBranchElement(i);
      unregisterBranchElement(element);
    }
  }

  /**
   * @return the BranchElement(s) in the Segment with tag <code>pTag</code>,
   * or <code>null</code> if no elements with that tag could be found.
   */
  public List getBranchElements (String pTag)
  {
    if (pTag == null) {
      return null;
    }
    // The result stays null until a match is found, so no match yields null rather than an empty
    // list. Matches come back in registration order.
    List ret = null;
    for (Iterator iter = mBranchElements.iterator (); iter.hasNext (); ) {
      BranchElement element = (BranchElement) iter.next ();
      if (pTag.equals (element.getTag ())) {
        if (ret == null) { ret = new ArrayList (); }
        ret.add (element);
      }
    }
    return ret;
  }

  /**
   * @return the first BranchElement with tag <code>pTag</code>, or
   * <code>null</code> if none could be found or pTag is null.
   */
  public BranchElement getBranchElement (String pTag)
  {
    if (pTag == null) {
      return null;
    }
    // The first match in registration order wins.
    for (Iterator iter = mBranchElements.iterator (); iter.hasNext (); ) {
      BranchElement element = (BranchElement) iter.next ();
      if (pTag.equals (element.getTag ())) {
        return element;
      }
    }
    return null;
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
    if (!(pOther instanceof Segment)) { return false; }
    Segment other = (Segment) pOther;

    boolean otherRetainAfterStop = other.mRetainAfterStop;
    boolean otherMigrateSubjects = other.mMigrateSubjects;
    int otherPriority = other.mPriority;
    Branch otherBranch = other.mBranch;
    List otherMigrateFrom = other.mMigrateFrom;
    String otherName = other.mSegmentName;

    return 
      // name
      (otherName == null ? mSegmentName == null : otherName.equals (mSegmentName)) &&
      // priority
      otherPriority == mPriority &&
      // retainAfterStop
      otherRetainAfterStop == mRetainAfterStop &&
      // migrateSubjects
      otherMigrateSubjects == mMigrateSubjects && other.mForceMigration == mForceMigration &&
      // migrateFrom
      (otherMigrateFrom == null ? mMigrateFrom == null : otherMigrateFrom.equals (mMigrateFrom)) &&
      // branch
      (otherBranch == null ? mBranch == null : otherBranch.equals (mBranch));
      
  }

  //-----------------------------------------------------------------------------
  // hashCode()
  //-----------------------------------------------------------------------------

  /**
   * @return a hash code for this object.
   */
  public int hashCode ()
  {
    int hash = 31;
    if (mSegmentName != null) { hash += mSegmentName.hashCode (); }
    // The three flags toggle the same bit, so any two of them set cancel out.
    if (mRetainAfterStop) { hash ^= 2; }
    if (mMigrateSubjects) { hash ^= 2; }
    if (mForceMigration) { hash ^= 2; }
    // Adding one makes the default priority -1 contribute nothing, while a priority of 4 adds 5.
    hash += mPriority + 1;
    if (mBranch != null) { hash += mBranch.hashCode (); }
    if (mMigrateFrom != null) { hash += mMigrateFrom.hashCode (); }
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
    sb.append ("Segment [");
    sb.append ("segmentName=" + mSegmentName);
    sb.append (", retainAfterStop=" + mRetainAfterStop);
    sb.append (", migrateSubjects=" + mMigrateSubjects);
    sb.append (", priority=" + mPriority);
    sb.append (", forceMigration=" + mForceMigration);
    sb.append (", migrateFrom=");
    if (mMigrateFrom == null) { sb.append ("null"); }
    else {
      sb.append ("[");
      for (Iterator iter = mMigrateFrom.iterator (); iter.hasNext (); ) {
        Long migrateFrom = (Long) iter.next ();
        sb.append (migrateFrom.toString ());
        if (iter.hasNext ()) { sb.append (", "); }
      }
      sb.append ("]");
    }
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
  { return printTree(""); }

  /**
   * dumps the contents of this object to a string, formatted as a tree 
   * with indentation.
   * @param pIndent - the text to indent with
   */
  public String printTree (String pIndent) 
  {
  StringBuffer sb = new StringBuffer();
    sb.append(pIndent);
    sb.append("Segment: "+mSegmentName+" ->");
    if( mBranch != null )
    {
      sb.append("\n");
      // The indent grows by one space for each level below the segment.
      sb.append(mBranch.printTree(pIndent+" "));
    }
    return sb.toString();
  }
  
}   // end of class
