package atg.process;

import atg.repository.RepositoryItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class represents information about a process for use by segments while executing.
 *
 */

public class ProcessInfo implements ProcessConstants
{
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/ProcessInfo.java#2 $$Change: 651448 $";


  /**
   * Creates a new ProcessInfo with the specified information.
   * @param pProcessName
   * @param pProcessStatus
   * @param pModificationTime
   * @param pPDLModificationTime
   * @param pCreationTime
   * @param pAuthor
   * @param pLastModifiedBy
   * @param pStateMachineVersion
   * @param pMigrationInfos
   * @param pProcessInfoItem
   */
  public ProcessInfo(String     pProcessName,
                     int    pProcessStatus,
                     long   pModificationTime,
                     long   pPDLModificationTime,
                     long   pCreationTime,
                     String pAuthor,
                     String pLastModifiedBy,
                     int    pStateMachineVersion,
                     Set   pMigrationInfos,
                     RepositoryItem pProcessInfoItem)
  {
    // This form leaves the process definition null.
    this(pProcessName, pProcessStatus, pModificationTime, pPDLModificationTime, pCreationTime,
         pAuthor, pLastModifiedBy, pStateMachineVersion, pMigrationInfos, null, pProcessInfoItem);
  }

  /**
   * Creates a new ProcessInfo with the specified information.
   * @param pProcessName
   * @param pProcessStatus
   * @param pModificationTime
   * @param pPDLModificationTime
   * @param pCreationTime
   * @param pAuthor
   * @param pLastModifiedBy
   * @param pStateMachineVersion
   * @param pProcess
   * @param pProcessInfoItem
   */
  public ProcessInfo(String     pProcessName,
                     int    pProcessStatus,
                     long   pModificationTime,
                     long   pPDLModificationTime,
                     long   pCreationTime,
                     String pAuthor,
                     String pLastModifiedBy,
                     int    pStateMachineVersion,
                     atg.process.definition.Process pProcess,
                     RepositoryItem pProcessInfoItem)
  {
    // This form leaves the migration infos and their id map null.
    this(pProcessName, pProcessStatus, pModificationTime, pPDLModificationTime, pCreationTime,
         pAuthor, pLastModifiedBy, pStateMachineVersion, null, pProcess, pProcessInfoItem);
  }

  /**
   * Creates a new ProcessInfo with the specified information.
   * @param pProcessName
   * @param pProcessStatus
   * @param pModificationTime
   * @param pPDLModificationTime
   * @param pCreationTime
   * @param pAuthor
   * @param pLastModifiedBy
   * @param pStateMachineVersion
   * @param pMigrationInfos
   * @param pProcess
   * @param pProcessInfoItem
   */
  public ProcessInfo(String     pProcessName,
                     int    pProcessStatus,
                     long   pModificationTime,
                     long   pPDLModificationTime,
                     long   pCreationTime,
                     String pAuthor,
                     String pLastModifiedBy,
                     int    pStateMachineVersion,
                     Set   pMigrationInfos,
                     atg.process.definition.Process pProcess,
                     RepositoryItem pProcessInfoItem)
  {
    setProcessName(pProcessName);
    setProcessStatus(pProcessStatus);
    setModificationTime(pModificationTime);
    setPDLModificationTime(pPDLModificationTime);
    setCreationTime(pCreationTime);
    setAuthor(pAuthor);
    setLastModifiedBy(pLastModifiedBy);
    setStateMachineVersion(pStateMachineVersion);
    // Passing null here leaves both migration collections null. A non-null set fills them through
    // addMigrationInfo.
    setMigrationInfos(pMigrationInfos);
    // The process definition and the migration infos are independent; either one may be null.
    setProcess(pProcess);
    setProcessInfoItem(pProcessInfoItem);
  }

  //----------------------------------------------------------------------------------------------
  // Process Info
  //----------------------------------------------------------------------------------------------

  /**
   * Gets the name of this ProcessInfo.
   * @return the name
   */
  public String getProcessName() { return mProcessName; }

  /**
   * Sets the name of this ProcessInfo.
   * @param pProcessName the name to set
   */
  public void setProcessName(String pProcessName) { mProcessName = pProcessName; }

  /**
   * ProcessInfo name.
   */
  String mProcessName;

  //----------------------------------------------------------------------------------------------

  /**
   * Gets the process status of this ProcessInfo.
   * @return the status
   */
  public int  getProcessStatus()
  {
    return mProcessStatus;
  }

  /**
   * Sets the process status of this ProcessInfo.
   * @param pProcessStatus the status to set
   */
  public void setProcessStatus(int pProcessStatus)
  {
    mProcessStatus = pProcessStatus;
  }

  /**
   * Process status.
   */
  int mProcessStatus = ProcessManager.DISABLED;

  //----------------------------------------------------------------------------------------------

  /**
   * Gets the date/time the process was last modified.
   * @return the date/time
   */
  public long getModificationTime() { return mModificationTime; }

  /**
   * Sets the date/time the process was last modified.
   * @param pModificationTime the date/time to set
   */
  public void setModificationTime(long pModificationTime) { mModificationTime = pModificationTime; }

  /**
   * Modification date/time.
   */
  long mModificationTime;

  //----------------------------------------------------------------------------------------------

  /**
   * Gets the PDL modification time.
   * @return mPDLModificationTime
   */
  public long getPDLModificationTime()
  {
    return mPDLModificationTime;
  }

  //-------------------------------------

  /**
   * Sets the PDL modification time.
   * @param pPDLModificationTime the mPDLModificationTime to set
   */
  public void setPDLModificationTime(long pPDLModificationTime)
  {
    mPDLModificationTime = pPDLModificationTime;
  }

  /**
   * PDL modification date/time.
   */
  long mPDLModificationTime;

  //----------------------------------------------------------------------------------------------

  /**
   * Sets the date/time we created this ProcessInfo.
   * @param pCreationTime the creation date/time for this ProcessInfo
   */
  public void setCreationTime(long pCreationTime) { mCreationTime = pCreationTime; }

  /**
   * Gets the date/time we created this ProcessInfo.
   * @return the creation date/time
   */
  public long getCreationTime() { return mCreationTime; }

  /**
   * Creation date/time.
   */
  long mCreationTime;

  //----------------------------------------------------------------------------------------------

  /**
   * Sets the author of this ProcessInfo.
   * @param pAuthor the author to set
   */
  public void   setAuthor(String pAuthor)     { mAuthor = pAuthor;               }

  /**
   * Gets the author of this ProcessInfo.
   * @return the author
   */
  public String getAuthor()                   { return mAuthor;                  }

  /**
   * Process author.
   */
  String   mAuthor;

  //----------------------------------------------------------------------------------------------

  /**
   * Sets the last modifier of this ProcessInfo.
   * @param pLastModifiedBy the last modifier to set
   */
  public void   setLastModifiedBy(String pLastModifiedBy)     { mLastModifiedBy = pLastModifiedBy;               }

  /**
   * Gets the last modifier of this ProcessInfo.
   * @return the last modifier
   */
  public String getLastModifiedBy()                   { return mLastModifiedBy;                  }

  /**
   * Process last modifier.
   */
  String   mLastModifiedBy;

  //----------------------------------------------------------------------------------------------

  /**
   * Gets the state machine version number.
   * @return version
   */
  public int getStateMachineVersion()
  {
    return mStateMachineVersion;
  }

  /**
   * Sets the state machine version number.
   * @param pVersion
   */
  public void setStateMachineVersion(int pVersion)
  {
    mStateMachineVersion = pVersion;
  }

  /**
   * State Machine version number.
   */
  int mStateMachineVersion;

  //----------------------------------------------------------------------------------------------

  /**
   * Gets the list of active migration infos.
   * @return the active migration infos
   */
  public Set getMigrationInfos()
  {
    // This returns the held set itself, or null when none has been added. Changes should go
    // through the add and remove methods so the id map stays in step.
    return mMigrationInfos;
  }

  /**
   * Sets the list of active migration infos.
   * @param pMigrationInfos the new migration info list to copy from.
   */
  public void setMigrationInfos(Set pMigrationInfos)
  {
    // Only null resets the collections. A non-null set is added to whatever is already held, so
    // entries from earlier calls remain.
    if (pMigrationInfos == null) {
      mMigrationInfos = null;
      mMigrationInfoMap = null;
    }
    else {
      Iterator iter = pMigrationInfos.iterator();
      while (iter.hasNext()) {
        RepositoryItem migrationInfo = (RepositoryItem) iter.next();
        // Each element must be a non-null RepositoryItem, or the cast or the id lookup in
        // addMigrationInfo fails.
        addMigrationInfo(migrationInfo);
      }
    }
  }

  /**
   * Adds a MigrationInfo item to this ProcessInfo.
   * @param pMigrationInfo The MigrationInfo item to add
   */
  public void addMigrationInfo(RepositoryItem pMigrationInfo)
  {
    if (mMigrationInfos == null)
    {
      // The set and the id map are always created together and nulled together, so when one is
      // non-null the other is too.
      mMigrationInfos = new HashSet();
      mMigrationInfoMap = new HashMap();
    }
    mMigrationInfos.add(pMigrationInfo);
    // A duplicate item leaves the set unchanged and overwrites the map entry for the same
    // repository id.
    mMigrationInfoMap.put(pMigrationInfo.getRepositoryId(), pMigrationInfo);
  }

  /**
   * Removes a MigrationInfo item from this ProcessInfo.
   * @param pMigrationInfo The MigrationInfo item to remove
   */
  public void removeMigrationInfo(RepositoryItem pMigrationInfo)
  {
    if (mMigrationInfos != null)
    {
      mMigrationInfos.remove(pMigrationInfo);
      // The map entry is removed by the item's own id, so the item must be non-null.
      mMigrationInfoMap.remove(pMigrationInfo.getRepositoryId());
    }
  }

  /**
   * Removes a MigrationInfo item (locating by the item id) from this ProcessInfo.
   * @param pMigrationInfoId The MigrationInfo item id to remove
   */
  public void removeMigrationInfo(String pMigrationInfoId)
  {
    // An unknown id, or no migration infos at all, does nothing.
    if (mMigrationInfoMap != null)
    {
      RepositoryItem migrationInfo = (RepositoryItem)mMigrationInfoMap.get(pMigrationInfoId);
      if (migrationInfo != null)
        removeMigrationInfo(migrationInfo);
    }
  }

  /**
   * The list of active migration infos.
   */
  Set mMigrationInfos = null;

  /**
   * The map of active migration infos.
   */
  Map mMigrationInfoMap;

  //----------------------------------------------------------------------------------------------

  /**
   * Gets the process definition.
   * @return the process definition
   */
  public atg.process.definition.Process getProcess()
  {
    return mProcess;
  }

  /**
   * Sets the process definition.
   * @param pProcess process definition.
   */
  public void setProcess(atg.process.definition.Process pProcess)
  {
    mProcess = pProcess;
  }

  /**
   * Process definition.
   */
  atg.process.definition.Process mProcess;

  //----------------------------------------------------------------------------------------------

  /**
   * Gets the ProcessInfoItem.
   * @return mProcessInfoItem
   */
  public RepositoryItem getProcessInfoItem () { return mProcessInfoItem; }

  /**
   * Sets the ProcessInfoItem.
   * @param pProcessInfoItem the ProcessInfoItem
   */
  public void setProcessInfoItem (RepositoryItem pProcessInfoItem)
  {
    mProcessInfoItem = pProcessInfoItem;
  }

  /**
   * ProcessInfoItem.
   */
  RepositoryItem mProcessInfoItem = null;

  //----------------------------------------------------------------------------------------------

  /**
   * Gets whether this ProcessInfoItem has errors.
   * @return mHasErrors a boolean
   */
  public boolean getHasErrors() { return mHasErrors; }

  /**
   * Sets whether this ProcessInfoItem has errors.
   * @param pHasErrors a boolean
   */
  public void setHasErrors(boolean pHasErrors) { mHasErrors = pHasErrors; }

  /**
   * Whether this ProcessInfoItem has errors.
   */
  boolean mHasErrors = false;

  //----------------------------------------------------------------------------------------------

  /**
   * Adds a SegmentInfo instance to this ProcessInfo
   * @param pSegmentInfo the segment info to add
   */
  public void addSegmentInfo(SegmentInfo pSegmentInfo) {
    // The list accepts duplicates, but the map keeps one entry per segment name; a later info with
    // the same name replaces the earlier one in the map only.
    mSegmentInfos.add(pSegmentInfo);
    mSegmentInfoMap.put(pSegmentInfo.getSegmentName(), pSegmentInfo);
  }

  /** Removes a SegmentInfo instance from this ProcessInfo.
   * @param pSegmentInfo the segment info to remove
   * @return true if the item was removed
   */
  public boolean removeSegmentInfo(SegmentInfo pSegmentInfo) {
    // The list drops only the first equal entry. The map entry for the name is removed whether or
    // not the list held it, and the return value reflects the list alone.
    boolean removed = mSegmentInfos.remove(pSegmentInfo);
    mSegmentInfoMap.remove(pSegmentInfo.getSegmentName());
    return removed;
  }

  /**
   * Returns an array of SegmentInfo objects for this ProcessInfo.
   * @return the segment infos
   */
  public SegmentInfo[] getSegmentInfos() {
    // This returns null rather than an empty array when there are no segments, so callers must
    // check for null.
    if (mSegmentInfos.size() == 0) return null;
    else {
      return (SegmentInfo[]) mSegmentInfos.toArray(new SegmentInfo[0]);
    }
  }

  public SegmentInfo getSegmentInfo(String pSegmentName) {
    // This returns null for an unknown segment name.
    return (SegmentInfo) mSegmentInfoMap.get(pSegmentName);
  }

  /**
   * List of SegmentInfo objects.
   */
  List mSegmentInfos = new ArrayList();

  /**
   * Map of SegmentInfo objects.
   */
  Map mSegmentInfoMap = new HashMap();
  }
