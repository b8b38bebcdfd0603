package atg.workflow;

/**
 * Describes a file asset which is manipulated by this workflow.
 * A FileAssetDescriptor describes a file type or named file used or produced
 * by this workflow.
 */
public class FileAssetDescriptor
  extends AssetDescriptor
{
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/FileAssetDescriptor.java#2 $$Change: 651448 $";


  //-------------------------------------
  // member variables
  //-------------------------------------

  String mVFSPath;
  /**
   * Both the path and the type may be null. The path is set only when the asset names a fixed
   * file.
   */
  String mFileType;

  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Constructs a FileAssetDescriptor with the given parent WorkflowDescriptor,
   * given name, and the specified pVFSPath and pFileType.
   * @param pWorkflow the WorkflowDescriptor containing this asset
   * @param pName a descriptive name for this asset
   * @param pVFSPath the path of the file in the VFS
   * @param pFileType the type of file
   */
  public FileAssetDescriptor(WorkflowDescriptor pWorkflow,
                             String pName,
                             String pVFSPath,
                             String pFileType)
  {
    // The workflow and name go to AssetDescriptor. The required flag stays false until setRequired
    // is called.
    super(pWorkflow, pName);
    mVFSPath = pVFSPath;
    mFileType = pFileType;
  }

  //-------------------------------------
  // property: VFSPath
  //-------------------------------------

  /**
   * Returns the VFSPath for this file asset.  The VFSPath is an optional path
   * to a fixed file.
   *
   * @beaninfo description: The VFSPath for this file asset, if fixed
   */
  public String getVFSPath() {
    return mVFSPath;
  }

  /**
   * Sets the VFSPath
   * @see #getVFSPath
   */
  public void setVFSPath(String pVFSPath) {
    mVFSPath = pVFSPath;
  }

  //-------------------------------------
  // property: FileType
  //-------------------------------------

  /**
   * Gets the type of this file.
   * @beaninfo description: The file type for this asset
   */
  public String getFileType() {
    return mFileType;
  }

  /**
   * Sets the FileType property
   * @see #getFileType
   */
  public void setFileType(String pFileType) {
    mFileType = pFileType;
  }

  //-------------------------------------
  // overloaded java.lang.Object methods
  //-------------------------------------

  /**
   * Returns a debugging view of this asset descriptor
   */
  public String toString() {
    // Unset path or type prints as "null". The ", required" marker appears only when the required
    // flag is true.
    return new StringBuffer()
      .append("[FileAssetDescriptor: name=").append(getName())
      .append(", vfsPath=")                  .append(getVFSPath())
      .append(", fileType=")                 .append(getFileType())
      .append(getRequired() ? ", required" : "")
      .append(']')
      .toString();
  }
}
