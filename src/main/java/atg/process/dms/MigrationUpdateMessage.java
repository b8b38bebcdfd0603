package atg.process.dms;

import java.io.Serializable;
import java.util.List;

/**
 * This message is sent to indicate that a migration has been added,
 * updated, or deleted. It is used internally by ATG Process Framework
 * and not intended for public use.
 */
public class MigrationUpdateMessage implements Serializable {

  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/dms/MigrationUpdateMessage.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Property: migrationInfoId
  String mMigrationInfoId;
  
  /** The id of the migration info item that was changed.
   **/
  public String getMigrationInfoId() { return mMigrationInfoId; }
  /**
   * No check is made that the id is non-null or names an existing migration item.
   */
  public void setMigrationInfoId(String pMigrationInfoId) 
    { mMigrationInfoId = pMigrationInfoId; }

  //-------------------------------------
  // Property: processName
  String mProcessName;
  
  /** The name of the process that is being migrated.
   **/
  public String getProcessName() { return mProcessName; }
  public void setProcessName(String pProcessName) 
    { mProcessName = pProcessName; }
  
  //-------------------------------------
  // Property: segmentNames
  List mSegmentNames;
  
  /** The names of the segment that are subject to migration.
   **/
  public List getSegmentNames() { return mSegmentNames; }
  /**
   * The list is stored by reference, not copied. Its elements must be serializable for this
   * message to serialize.
   */
  public void setSegmentNames(List pSegmentNames) 
    { mSegmentNames = pSegmentNames; }

  //-------------------------------------
  // Property: modificationTime
  long mModificationTime;
  
  /** The time this migration info message was created.
  **/
  public long getModificationTime() { return mModificationTime; }

  /** Sets the time this migration info message was created.
   **/
  public void setModificationTime(long pModificationTime) 
    { mModificationTime = pModificationTime; }

  //-------------------------------------
  public MigrationUpdateMessage(String pMigrationInfoId, 
                                String pProcessName, 
                                List pSegmentNames,
                                long pModificationTime) {
    // Fields are set through the setters, so any subclass override of a setter runs during
    // construction.
    setMigrationInfoId(pMigrationInfoId);
    setProcessName(pProcessName);
    setSegmentNames(pSegmentNames);
    // The timestamp is supplied by the caller. This message never stamps the time itself.
    setModificationTime(pModificationTime);
  }

  //-------------------------------------
  public String toString() {
    return "MigrationUpdateMessage[" + 
      getMigrationInfoId() + 
      "," + getProcessName() +
      "," + getSegmentNames() + 
      "," + getModificationTime() + "]";
  }
  
}
