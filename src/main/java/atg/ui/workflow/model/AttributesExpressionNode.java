package atg.ui.workflow.model;

import atg.ui.expreditor.Construct;
import atg.ui.process.model.ProcessExpressionNode;
import atg.ui.process.task.ProcessTaskContext;
import atg.ui.workflow.expression.AttributesExpression;

//----------------------------------------------------------------------------------------

/**
 *
 * Node for an expression with an "attribute-list" element.
 *
 * @see atg.ui.expreditor.Construct
 * @see atg.ui.workflow.expression.AttributesExpression
 */
public class AttributesExpressionNode extends ProcessExpressionNode {

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/model/AttributesExpressionNode.java#2 $$Change: 651448 $";
  
  /**
   * Construct a node of a given element type with a 
   * given construct type.
   */
  public AttributesExpressionNode(ProcessTaskContext pTask,
                                  String pElementType,
                                  Construct pConstruct) {
    // Subclass constructors call setAttribute right after this, so the construct must already
    // provide the "attribute-list" element.
    super(pTask, pElementType, pConstruct);
  }
    
  //----------------------------------------

  /**
   * Set the value of a named attribute.
   */
  public void setAttribute(String pName, Object pValue) {
    ((AttributesExpression)getExpression().getElement(
         "attribute-list")).setAttribute(pName, pValue);
  }

  //----------

  /**
   * Return the value of a given attribute.
   */
  public Object getAttribute(String pName) {
    // Assumes the expression has an "attribute-list" element that is an AttributesExpression; any
    // other type fails the cast at runtime.
    return
      ((AttributesExpression)getExpression().getElement(
         "attribute-list")).getAttribute(pName);
  }
}
