package atg.process.registry;

import atg.service.registry.Descriptor;

import java.io.Serializable;
import java.util.Iterator;

//--------------------------------------------------------------------------------------------
/**
 * Process service descriptor, containing information about the XML metadata documents.
 * 
 * @see ProcessMetaTranslator
 */
public class ProcessDescriptor
  implements Descriptor, Serializable
{
  //-----------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION =
  "$Id: //product/DSS/version/10.0.3/Java/atg/process/registry/ProcessDescriptor.java#2 $$Change: 651448 $";

  /**
   * Fixed so that instances serialized with this class stay readable after the class changes.
   */
  static final long serialVersionUID = -3037590245176937448L;

  //-----------------------------------
  // PROPERTIES

  private String mID;

  //-----------------------------------
  /**
   * Process enabled status
   */

  private boolean mEnabled;
 
  //-----------------------------------
  /**
   * the last-modified time as epoch time
   */

  private long mLastModified;

  //-----------------------------------
  /**
   * the creation time as epoch time
   */

  private long mCreationTime;

  //-----------------------------------
  /**
   * The author of the process
   */

  private String mAuthor;

  //-----------------------------------
  /**
   * The user who last modified process
   */

  private String mLastModifiedBy;

  //-----------------------------------
  /**
   * Readonly subprocess
   */

  private boolean mReadonly;

  //-----------------------------------
  // CONSTRUCTORS
  //-----------------------------------

  public ProcessDescriptor(String pID, boolean pEnabled, long pModified, long pCreated, String pAuthor, String pLastModifiedBy, boolean pReadonly)
  {
    // Values are stored as given, with no checks. When built by ProcessMetaTranslator, the ID is
    // the document path, and the times are 0 for a missing attribute or -1 for one that is not a
    // number.
    mID = pID;
    mEnabled = pEnabled;
    mLastModified = pModified;
    mCreationTime = pCreated;
    mAuthor = pAuthor;
    mLastModifiedBy = pLastModifiedBy;
    mReadonly = pReadonly;
  }

  //-----------------------------------
  // PUBLIC METHODS

  /**
   * This descriptor doesn't have any other keys.
   */
  public Iterator getKeys() { return null; }


  /**
   * This descriptor doesn't have any other keys.
   */

  public String getValue(String pKey) { return null; }

  //-------------------------------------

  public String getID() { return mID; }

  //-------------------------------------

  public boolean isEnabled() { return mEnabled; }

  //-------------------------------------
  
  public boolean isReadonly() { return mReadonly; }
  
  //-------------------------------------

  public long getProcessModificationTime() { return mLastModified; }

  //-------------------------------------

  public long getProcessCreationTime() { return mCreationTime; }

  //-------------------------------------

  public String getProcessAuthor() { return mAuthor; }

  //-------------------------------------

  public String getProcessLastModifiedBy() { return mLastModifiedBy; }

}
