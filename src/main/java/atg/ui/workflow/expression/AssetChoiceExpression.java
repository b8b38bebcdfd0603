/*
 * Offers the names of assets declared in the workflow context's asset scope as the choices of a
 * pull-down expression. refreshAssetChoices rebuilds the choice list on initialize and on each
 * refresh, keeping the previously selected asset by name. validate rejects a selection whose name
 * has left the scope, and buildNode writes the selected asset's class onto the parent DOM element.
 * The shared INVALID_TOKEN construct marks the placeholder shown when no asset is declared, and
 * each method compares a choice's construct with it by identity before casting the choice to
 * AssetTokenExpression.
 */
package atg.ui.workflow.expression;

import atg.ui.expreditor.ChoiceExpression;
import atg.ui.expreditor.ClassType;
import atg.ui.expreditor.Expression;
import atg.ui.expreditor.ExpressionType;
import atg.ui.expreditor.ExpressionValidationException;
import atg.ui.expreditor.InvalidTokenExpression;
import atg.ui.expreditor.RefreshableExpression;
import atg.ui.expreditor.TokenConstruct;
import atg.ui.expreditor.ValidateableExpression;
import atg.ui.expreditor.dom.DocumentBuilder;
import atg.ui.expreditor.dom.DocumentParser;
import atg.ui.expreditor.dom.NodeTemplate;
import atg.ui.workflow.common.WorkflowResources;
import atg.ui.workflow.model.AssetDeclaration;
import atg.ui.workflow.model.AssetScope;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * AssetChoiceExpression implements an expression whose choices are the names of assets
 * which are declared in the process model.
 * A new AssetChoiceExpression will always automatically choose the first asset
 * which was declared in the process model.
 */
public class AssetChoiceExpression extends ChoiceExpression
  implements RefreshableExpression, ValidateableExpression, NodeTemplate
{
  //-----------------------------------------------------------------------------
  // Member variables
  //-----------------------------------------------------------------------------
  public static String  CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/expression/AssetChoiceExpression.java#2 $ $Change: 651448 $";

  /**
   * Shared by every instance and subclass; a choice counts as the placeholder only when it holds
   * this exact construct object.
   */
  protected static TokenConstruct INVALID_TOKEN = new TokenConstruct();

  static
  {
    // Runs once when the class loads, so the placeholder's text and expression class are set
    // before any refresh creates a placeholder from it.
    INVALID_TOKEN.setDescription(WorkflowResources.getString("noMatchingAsset"));
    INVALID_TOKEN.setExpressionClass(InvalidTokenExpression.class);
  }

  //-----------------------------------------------------------------------------
  // Member functions
  //-----------------------------------------------------------------------------
  public void initialize()
  {
    // The base setup runs first; the choice list is then built from the asset scope of the current
    // context.
    super.initialize();
    refreshAssetChoices();
  }

  /**
   * Same rebuild as initialization: the selected asset stays selected while its name is still
   * declared, otherwise the first choice is selected.
   */
  public void refresh()
  {
    refreshAssetChoices();
  }

  /**
   * Checks if the current asset name is still defined in the process.
   **/
  public void validate() throws ExpressionValidationException
  {
    // A missing choice or the placeholder fails at once; a real choice fails only when a scope
    // exists and lacks its name, so a null scope passes.
    if ((getCurrentChoice() != null) && (getCurrentChoice().getConstruct() != INVALID_TOKEN))
    {
      String asset = (String)((AssetTokenExpression)getCurrentChoice()).getValue();
      WorkflowExpressionContext ctx = (WorkflowExpressionContext)getContext();
      AssetScope scope = ctx.getAssetScope();
      if ((scope != null) && !scope.containsAssetName(asset))
        throw new ExpressionValidationException(WorkflowResources.getString("undefinedAsset"));
    }
    else
      throw new ExpressionValidationException(WorkflowResources.getString("invalidAssetChoice"));
  }

  /**
   * Refresh the elements in the choice expression.
   */
  protected void refreshAssetChoices()
  {
    // get original asset name
    String currentAsset = null;
    // The selected name is captured before the elements are replaced, so it can be found again in
    // the new list.
    if ((getCurrentChoice() != null) && (getCurrentChoice().getConstruct() != INVALID_TOKEN))
      currentAsset = (String)((AssetTokenExpression)getCurrentChoice()).getValue();

    // retrieve assets from process model
    WorkflowExpressionContext ctx = (WorkflowExpressionContext)getContext();
    AssetScope scope = (ctx != null) ? ctx.getAssetScope() : null;
    AssetDeclaration[] assets = (scope != null) ? scope.listAssets() : null;

    int choiceIndex = -1;

    Expression[] tokens;
    // With no context, no scope or no declarations, the list becomes a single placeholder, which
    // validate rejects.
    if ((assets == null) || (assets.length == 0))
    {
      tokens = new Expression[1];
      tokens[0] = INVALID_TOKEN.createExpression(ctx);
    }
    else
    {
      tokens = new Expression[assets.length];

      for (int i=0; i<assets.length; i++)
      {
        String name = assets[i].getName();
        Class cl = assets[i].getTypeClass();
        // A declaration without a class gets ExpressionType.NONE; the asset name serves as both
        // the token name and its description.
        ExpressionType type = (cl == null) ? ExpressionType.NONE : new ClassType(cl);
        tokens[i] = new AssetTokenExpression(name, name,
                                             type,
                                             assets[i].getSource(),
                                             assets[i].getSourceType());
        // Example: selection "order" and declarations [cart, order, user] give choiceIndex 1; if
        // "order" is gone the index stays -1 and falls back to 0.
        if ((currentAsset != null) && currentAsset.equals(name))
          choiceIndex = i;
      }
    }

    setElements(tokens);
    setChoiceIndex(choiceIndex != -1 ? choiceIndex : 0);
  }

  public Node buildNode(Node pNode, DocumentBuilder pBuilder)
  {
    // Update the type attribute of the parent node with the current asset type (if available)
    if ((getCurrentChoice() != null) && (getCurrentChoice().getConstruct() != INVALID_TOKEN))
    {
      AssetTokenExpression ate = (AssetTokenExpression)getCurrentChoice();
      String assetName = (String) ate.getValue();

      WorkflowExpressionContext ctx = (WorkflowExpressionContext)getContext();
      AssetScope scope = (ctx != null) ? ctx.getAssetScope() : null;
      AssetDeclaration decl = (scope != null) ? scope.getAssetByName(assetName) : null;
      Class typeClass = (decl != null) ? decl.getTypeClass() : null;

      // The type attribute goes on the parent of the node being built, which must be an Element,
      // and is written only when both that parent and the declaration's class are found.
      Node variablePropertyNode = (pNode != null) ? pNode.getParentNode() : null;

      // Write type attribute
      if ((variablePropertyNode != null) && (typeClass != null))
      {
        ((Element)variablePropertyNode).setAttribute("type", typeClass.getName());
      }
    }

    return pNode;
   }

  /**
   * Does nothing.
   */
  public Node parseNode(Node pNode, DocumentParser pParser)
  {
    // Returns the node unchanged; the type attribute written by buildNode is not read back.
    return pNode;
  }
}
