package atg.ui.workflow.model;

import atg.ui.expreditor.Construct;
import atg.ui.process.expression.ProcessExpressionContext;
import atg.ui.process.model.ProcessExpressionNode;
import atg.ui.process.model.SegmentNode;
import atg.ui.process.task.ProcessTaskContext;
import atg.ui.seqeditor.model.TraversalInfo;
import atg.ui.workflow.common.WorkflowResources;
import atg.ui.workflow.expression.AssetDeclarationVisitor;
import atg.ui.workflow.expression.WorkflowExpressionContext;

import java.util.Collection;
import java.util.Vector;

//----------------------------------------------------------------------------------------

/**
 *
 * Represents an expression in the workflow.
 *
 */
public class WorkflowExpressionNode extends ProcessExpressionNode {
  
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/model/WorkflowExpressionNode.java#2 $ $Change: 651448 $";
  
  /**
   * Default workflow scope for computing asset visibility
   */
  private static WorkflowScope DEFAULT_SCOPE =  new WorkflowScope();
  
  //----------------------------------------
  
  /**
   * Construct an expression node for a given element type and construct.
   */
  public WorkflowExpressionNode(ProcessTaskContext pTask, 
                                String pElementType, Construct pConstruct) {
    super(pTask, pElementType, pConstruct);
  }
  
  //----------------------------------------
  
  /**
   * Create an expression context.
   */
  protected ProcessExpressionContext createExpressionContext() {
    return new WorkflowExpressionContext(this);
  }
      
  //----------------------------------------

  /**
   * Do validation of this node, checking asset scopes and
   * general validation.
   */
  protected Collection doValidate(TraversalInfo pTraversalInfo) {
    
    // Use the super class validation, but also check for
    // asset declarations
    Collection exceptions = super.doValidate(pTraversalInfo);
    
    // Assumes validation is driven with a WorkflowScope; any other TraversalInfo fails the cast.
    WorkflowScope scope = (WorkflowScope)pTraversalInfo;
    
    String constructName = getExpression().getConstruct().getName();
    
    // A null construct name is treated as empty so the comparison below cannot throw.
    if (constructName == null) constructName = "";
    
    // Check for new asset declarations and verify scope
    if (constructName.equals("action-element")) {
      // Only "action-element" expressions can declare assets, and the visitor returns null when
      // the action declares none.
      AssetDeclaration asset = AssetDeclarationVisitor.findAssetDeclaration(getExpression());
      
      if (asset != null) {
        Exception e = null;
          
        // Assets can only be declared directly within a segment
        if ((getParent() != null) && !(SegmentNode.class.isAssignableFrom(getParent().getClass()))) {
          // A node with no parent passes this check. Otherwise the parent must be a SegmentNode or
          // a subclass, so declarations inside a branch are rejected.
          e = new Exception(WorkflowResources.getString("cantDeclareAssetOnBranch"));
        }              
          
        // Asset name, source and sourceType can't be empty
        else if (asset.getName().trim().length() == 0 ||
                 asset.getSource() == null ||
                 asset.getSourceType() == null) {
          // The checks are ordered and only the first failure is reported, so a declaration on a
          // branch is never also reported as a duplicate.
          e = new Exception(WorkflowResources.getString("invalidAssetDeclaration"));

        }
          
        // Asset shouldn't already exist in scope
        else if (scope.getAssetScope().containsAsset(asset)) {
          // The scope includes assets added earlier in this same traversal, so a second
          // declaration with the same name fails here.
          e = new Exception(WorkflowResources.getString("duplicateAssetDefined"));
        }
          
        // Did asset declaration fail?
        if (e != null) {
          if (exceptions == null) {
            exceptions = new Vector();
          }
          
          // Yes, add to list of exceptions
          exceptions.add(e);
        }
        // No? Then just add the asset to workflow's asset scope
        else {
          // Only valid declarations enter the scope, so later nodes, such as task subjects, can
          // see them.
          scope.getAssetScope().addAsset(asset);
        }
      }
    }
    
    return exceptions;
  }
  
  //----------------------------------------
  
  /**
   * Get access to the workflow scope for this node.
   */
  public WorkflowScope getWorkflowScope() {
    TraversalInfo info = getTraversalInfo();
    
    // Outside a validation traversal this returns the shared default scope, never null.
    return (info instanceof WorkflowScope) ?
      (WorkflowScope)info : DEFAULT_SCOPE;
  }
}
