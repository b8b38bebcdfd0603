/*
 * Token expression whose value is the id of the process expression node held by its context. The
 * id is read on every call rather than stored, so the value always follows the node the context
 * currently holds.
 */
package atg.ui.workflow.expression;

import atg.ui.expreditor.TokenExpression;
import atg.ui.process.expression.ProcessExpressionContext;
import atg.ui.process.model.ProcessExpressionNode;

/**
 * ElementIdExpression is an terminal expression which
 * represents the unique ID of a unique expression node.
 */
public class ElementIdExpression extends TokenExpression
{
  //-----------------------------------------------------------------------------
  // Member variables
  //-----------------------------------------------------------------------------
  public static String  CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/expression/ElementIdExpression.java#2 $$Change: 651448 $";

  //-----------------------------------------------------------------------------
  // Constructor
  //-----------------------------------------------------------------------------
  public ElementIdExpression()
  {
  }

  //-----------------------------------------------------------------------------
  // Member methods
  //-----------------------------------------------------------------------------
  public Object getValue()
  {
    ProcessExpressionContext context = (ProcessExpressionContext) getContext();
    ProcessExpressionNode node = context.getProcessExpressionNode();
    return node.getId();
  }

  public String getText()
  {
    // The id is cast to String, so the displayed text is the id itself; getValue needs a
    // ProcessExpressionContext with a node set.
    return (String) getValue();
  }
}
