package atg.ui.workflow.expression;

import atg.ui.expreditor.TokenExpression;
import atg.ui.process.expression.ProcessExpressionContext;
import atg.ui.process.model.ProcessExpressionNode;
import atg.ui.process.model.SegmentNode;

import javax.swing.tree.TreeNode;

/**
 * Expression used by the Personalization Workflow Editor to access the surrounding segment name.
 * This expression extends TokenExpression. 
 *
 */

public class SegmentNameExpression extends TokenExpression {

    public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/expression/SegmentNameExpression.java#2 $$Change: 651448 $";

    /**
	 * Returns the value of this rule
	 */
	public Object getValue() {
		// The context must be a ProcessExpressionContext, or this cast throws ClassCastException.
		ProcessExpressionContext context = (ProcessExpressionContext) getContext();
		ProcessExpressionNode node = context.getProcessExpressionNode();

		// Look for the segment node
		for (TreeNode parent = node.getParent();
				parent != null;
				parent = parent.getParent()) {
			if (parent instanceof SegmentNode) {
				return ((SegmentNode) parent).getSegmentName();
			}
		}

		// Return null if the segment node is not found
		return null;
	}

    /**
     * Returns the text representation of this expression.
     */
    public String getText() {
        // Null when no segment encloses this expression.
        return (String) getValue();
    }
}
