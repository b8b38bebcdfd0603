package atg.ui.workflow.expression;

import atg.ui.process.expression.ProcessExpressionContext;
import atg.ui.process.model.ProcessExpressionNode;
import atg.ui.seqeditor.model.TraversalInfo;
import atg.ui.workflow.model.AssetScope;
import atg.ui.workflow.model.WorkflowExpressionNode;
import atg.ui.workflow.model.WorkflowScope;

/**
 * This carries the selected VFS path between the VFS choice and the file type choice of one
 * workflow expression.
 */
public class WorkflowExpressionContext extends ProcessExpressionContext {

    public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/expression/WorkflowExpressionContext.java#2 $ $Change: 651448 $";

  // currently selected VFS path
  private String mAssetVFSPath;
  
  
  /**
   * Constructor, takes in the workflow expression node for this context
   */
  public WorkflowExpressionContext (WorkflowExpressionNode pNode) {
    super(pNode);
  }

  
  /**
   * Sets the currently selected VFS path.  Also notifies the property
   * change listeners that this value has changed
   */
  public void setAssetVFSPath (String pAssetVFSPath) {
    mAssetVFSPath = pAssetVFSPath;
    // Both old and new values are null, so listeners must read the path from getAssetVFSPath.
    firePropertyChange("assetVFSPath", null, null);
  }


  /**
   * Retrieves the currently selected VFS path
   */
  public String getAssetVFSPath () {
    return mAssetVFSPath;
  }


  /**
   * Finds the AssetScope associated with the current traversal info
   * object.
   */
public AssetScope getAssetScope () {
  
  // first get the process expression node
  ProcessExpressionNode exprNode = getProcessExpressionNode();
  // Returns null when there is no expression node, its traversal info is not a WorkflowScope, or
  // the scope has no asset scope.
  TraversalInfo info = (exprNode != null) ? 
	  														   exprNode.getTraversalInfo() : null;
  
  WorkflowScope scope = (info instanceof WorkflowScope) ? 
    														(WorkflowScope) info : null;

    // the asset scope should be associated with this traversal info object.
     AssetScope scope2 = (scope != null) ? scope.getAssetScope() : null;

    return scope2;
  }
}
