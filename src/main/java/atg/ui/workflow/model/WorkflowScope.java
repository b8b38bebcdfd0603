package atg.ui.workflow.model;

import atg.ui.process.model.ProcessScope;
import atg.ui.seqeditor.model.TraversalInfo;

//----------------------------------------------------------------------------------------

/**
 *
 * TraversalInfo used for workflows.
 *
 */
public class WorkflowScope extends ProcessScope {
  
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/model/WorkflowScope.java#2 $ $Change: 651448 $";
    
  /**
   * List of assets available in this scope.
   */
  private AssetScope mAssetScope;
  
  //----------------------------------------
  
  /**
   * Construct a workflow scope.
   */
  public WorkflowScope() {
    super();
    // Every new scope starts with no declared assets.
    mAssetScope = new AssetScope();
  }
  
  //----------------------------------------
  
  /**
   * Get the asset scope.
   */
  public AssetScope getAssetScope() {
    return mAssetScope;
  }
  
  //----------
  
  /**
   * Set the asset scope.
   */
  public void setAssetScope(AssetScope pAssetScope) {
    mAssetScope = pAssetScope;
  }
  
  //----------
  
  /**
   * Back-propagate information.
   */
  public void merge(TraversalInfo pInfo) {
    // The superclass merge always runs. Info that is not a WorkflowScope adds no assets.
    super.merge(pInfo);

    // We need a WorkflowScope to do a proper merge
    if (!(pInfo instanceof WorkflowScope)) {
      return;
    }
    
    WorkflowScope scope = (WorkflowScope)pInfo;
    // Union: assets declared on any parallel branch are visible after the branches join. This
    // scope's own set is extended in place.
    mAssetScope = mAssetScope.withParallelScope(scope.getAssetScope());
  }
  
  //----------
  
  /**
   * Create a clone of this WorkflowScope.
   */
  public TraversalInfo createClone() {
    WorkflowScope clone = (WorkflowScope)super.createClone();
    
    if (clone != null) {
      // Gives the clone its own asset set, so assets declared on one branch do not appear in the
      // scope of another.
      clone.setAssetScope(getAssetScope().createClone());
    }
        
    return clone;
  }
}
