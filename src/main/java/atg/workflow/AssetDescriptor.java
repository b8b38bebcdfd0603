package atg.workflow;

/**
 * An abstract parent class for descriptors of assets within workflows.
 * Assets are objects that are manipulated by workflow, such as repository items
 * and files.
 */
public abstract class AssetDescriptor
  extends ElementDescriptor
{
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/AssetDescriptor.java#2 $$Change: 651448 $";


  //-------------------------------------
  // member variables
  //-------------------------------------

  WorkflowDescriptor mWorkflow;
  /**
   * Starts at the Java default of false. No constructor sets it, so only setRequired changes it.
   */
  boolean mRequired;

  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Constructs an AssetDescriptor with the specified name.
   * @param pWorkflow the WorkflowDescriptor containing this asset
   * @param pName a name describing this item
   */
  public AssetDescriptor(WorkflowDescriptor pWorkflow, String pName) {
    super(pName);
    // There is no setter, so the containing workflow is fixed at construction, and a null passed
    // here stays null.
    mWorkflow = pWorkflow;
  }

  //-------------------------------------
  // property: Workflow
  //-------------------------------------

  /**
   * Gets the WorkflowDescriptor containing this asset type.
   * @beaninfo description: The WorkflowDescriptor containing this asset type
   */
  public WorkflowDescriptor getWorkflow() {
    return mWorkflow;
  }

  //-------------------------------------
  // property: Required
  //-------------------------------------

  /**
   * Gets the required constraint for this asset type.  Defaults to false.
   * @beaninfo description: The required constraint for this asset type
   */
  public boolean getRequired() {
    return mRequired;
  }

  /**
   * Sets the required constraint for this asset type.
   * @see #getRequired
   */
  public void setRequired(boolean pRequired) {
    mRequired = pRequired;
  }
}
