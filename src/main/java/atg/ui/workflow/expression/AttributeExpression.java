/*
 * Literal expression with no added behaviour; AttributesExpression uses one to convert each
 * attribute value.
 */
package atg.ui.workflow.expression;

import atg.ui.expreditor.LiteralExpression;

public class AttributeExpression  extends LiteralExpression
{
  public static String  CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/expression/AttributeExpression.java#2 $$Change: 651448 $";
}
