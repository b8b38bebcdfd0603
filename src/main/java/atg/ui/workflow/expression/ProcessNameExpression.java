/*
 * Token expression whose value and text are the process name of the nearest ProcessRootNode above
 * its context's expression node.
 */
package atg.ui.workflow.expression;

import atg.ui.expreditor.TokenExpression;
import atg.ui.process.expression.ProcessExpressionContext;
import atg.ui.process.model.ProcessExpressionNode;
import atg.ui.process.model.ProcessRootNode;

import javax.swing.tree.TreeNode;

public class ProcessNameExpression extends TokenExpression
{
  //-----------------------------------------------------------------------------
  // Member variables
  //-----------------------------------------------------------------------------
  public static String  CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/expression/ProcessNameExpression.java#2 $$Change: 651448 $";

  public ProcessNameExpression()
  {
  }

  //-----------------------------------------------------------------------------
  // Member methods
  //-----------------------------------------------------------------------------
  public Object getValue()
  {
    ProcessExpressionContext context = (ProcessExpressionContext) getContext();
    ProcessExpressionNode node = context.getProcessExpressionNode();
    // walk up to the enclosing process root to find the process name
    TreeNode parent = node.getParent();
    // The walk starts at the node's parent, so the node itself is never tested; e.g. for node,
    // then branch, then root, the root's name is returned.
    while (parent != null)
    {
      if (parent instanceof ProcessRootNode)
        return ((ProcessRootNode) parent).getProcessName();
      parent = parent.getParent();
    }
    // Reached when no ancestor is a ProcessRootNode, including a node with no parent; getText then
    // returns null as well.
    return null;
  }

  public String getText()
  {
    return (String) getValue();
  }
}
