package atg.ui.workflow.model;

import atg.repository.RepositoryItem;
import atg.vfs.VirtualFile;

//----------------------------------------------------------------------------------------

/**
 *
 * Asset declaration, used to declare which assets are available
 * at different places within a workflow.
 *
 */
public class AssetDeclaration {
  
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/model/AssetDeclaration.java#2 $ $Change: 651448 $";
  
  /**
   * Type code for repository.
   */
  public static final int REPOSITORY_ASSET = 0;
  
  /**
   * Type code for virtual file system.
   */
  public static final int VIRTUAL_FILE_ASSET = 1;
  
  //----------------------------------------
  
  /**
   * Asset name.
   */
  private String mName;
  
  /**
   * Asset type.
   */
  private int mType;
  
  /**
   * Source information.
   */
  private String mSource;
  
  /**
   * SourceType information.
   */
  private String mSourceType;
  
  //----------------------------------------
  
  /**
   * Construct an asset declaration with a given name, type,
   * source and source type.
   */
  public AssetDeclaration(String pName, int pType, 
                          String pSource, String pSourceType) {
    
    // Values are stored unchecked, so any of them may be null; WorkflowExpressionNode rejects
    // empty names and missing sources when it validates the declaring node.
    mName = pName;
    mType = pType;
    mSource = pSource;
    mSourceType = pSourceType;
  }
  
  //----------------------------------------
  
  /**
   * Return asset name.
   */
  public String getName() {
    return mName;
  }
  
  //----------
  
  /**
   * Return asset type.
   */
  public int getType() {
    return mType;
  }
  
  //----------
  
  /**
   * Return source information.
   */
  public String getSource() {
    return mSource;
  }
  
  //----------
  
  /**
   * Return sourceType information.
   */
  public String getSourceType() {
    return mSourceType;
  }
  
  //----------
  
  /**
   * Return a Java class for the asset type.
   */
  public Class getTypeClass() {

    Class cl = null;
    
    // Any type code other than the two constants falls through, so the result is null and callers
    // must allow for that.
    if (mType == REPOSITORY_ASSET) {
      cl = RepositoryItem.class;
    }
    else if (mType == VIRTUAL_FILE_ASSET) {
      cl = VirtualFile.class;
    }

    return cl;
  }
}
