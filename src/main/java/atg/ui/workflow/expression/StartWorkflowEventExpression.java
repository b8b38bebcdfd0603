/*
 * Declares a sequence expression type whose behavior all comes from SequenceExpression; it adds
 * only a version string constant.
 */
package atg.ui.workflow.expression;

import atg.ui.expreditor.SequenceExpression;

public class StartWorkflowEventExpression extends SequenceExpression {

    public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/expression/StartWorkflowEventExpression.java#2 $$Change: 651448 $";
}
