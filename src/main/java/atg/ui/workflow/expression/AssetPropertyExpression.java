/*
 * Sequence expression whose type comes from its element named "repository-asset-property" when
 * that element exists, and from the base sequence otherwise.
 */
package atg.ui.workflow.expression;

import atg.ui.expreditor.ChoiceExpression;
import atg.ui.expreditor.ExpressionType;
import atg.ui.expreditor.SequenceExpression;

public class AssetPropertyExpression extends SequenceExpression
{
  //-------------------------------------
  // Member variables
  //-------------------------------------

  public static String  CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/expression/AssetPropertyExpression.java#2 $ $Change: 651448 $";

  public AssetPropertyExpression()
  {
  }

  //-------------------------------------
  // Member functions
  //-------------------------------------
  public ExpressionType getType()
  {
    // getElement can return null when the sequence has no such element, and then the base
    // behaviour is used; coerceType follows the same rule, so type queries and coercions agree.
    ChoiceExpression assetPropertyChoice = (ChoiceExpression)getElement("repository-asset-property");
    return (assetPropertyChoice != null) ? assetPropertyChoice.getType() : super.getType();
  }


  public ExpressionType coerceType(ExpressionType pType)
  {
    ChoiceExpression assetPropertyChoice = (ChoiceExpression)getElement("repository-asset-property");
    return (assetPropertyChoice != null) ? assetPropertyChoice.coerceType(pType) : super.coerceType(pType);
  }

}
