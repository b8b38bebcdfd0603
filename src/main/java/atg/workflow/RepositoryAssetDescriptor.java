package atg.workflow;

/**
 * The descriptor for a type of repository asset.
 */
public class RepositoryAssetDescriptor
  extends AssetDescriptor
{
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/RepositoryAssetDescriptor.java#2 $$Change: 651448 $";


  /**
   * The repository path and item type are plain strings stored as given. Nothing here resolves
   * them against a repository.
   */
  String mRepositoryPath;
  String mItemType;

  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * @param pWorkflow the WorkflowDescriptor containing this asset
   * @param pName a descriptive name for this asset type
   * @param pRepositoryPath the path of the repository containing the item
   * @param pItemType the type of the item in the repository
   */
  public RepositoryAssetDescriptor(WorkflowDescriptor pWorkflow,
                                   String pName,
                                   String pRepositoryPath,
                                   String pItemType)
  {
    // The workflow and name go to AssetDescriptor. The required flag stays false until setRequired
    // is called.
    super(pWorkflow, pName);
    mRepositoryPath = pRepositoryPath;
    mItemType = pItemType;
  }

  //-------------------------------------
  // property: RepositoryPath
  //-------------------------------------

  /**
   * Returns the repository path of the repository for these assets.
   * @beaninfo description: repository path of the repository for these assets
   */
  public String getRepositoryPath() {
    return mRepositoryPath;
  }

  /**
   * Sets the RepositoryPath property
   * @see #getRepositoryPath
   */
  public void setRepositoryPath(String pRepositoryPath) {
    mRepositoryPath = pRepositoryPath;
  }

  //-------------------------------------
  // property: ItemType
  //-------------------------------------

  /**
   * Gets the repository item type of these assets.
   * @beaninfo description: The repository item type for this asset
   */
  public String getItemType() {
    return mItemType;
  }

  /**
   * Sets the ItemType property
   * @see #getItemType
   */
  public void setItemType(String pItemType) {
    mItemType = pItemType;
  }

  //-------------------------------------
  // overloaded java.lang.Object methods
  //-------------------------------------

  /**
   * Returns a debugging view of this asset descriptor
   */
  public String toString() {
    // An unset path or item type prints as "null". The ", required" marker appears only when the
    // flag is true.
    return new StringBuffer()
      .append("[RepositoryAssetDescriptor: name=")
      .append(getName())
      .append(", repositoryPath=")
      .append(getRepositoryPath())
      .append(", itemType=")                 .append(getItemType())
      .append(getRequired() ? ", required" : "")
      .append(']')
      .toString();
  }
}
