/*
 * Narrows the asset choice to repository assets and keeps the context's repository and item type
 * in step with the selection. Every choice change goes through setChoiceIndex, which pushes the
 * selected asset's source and source type into the TargetingExpressionContext. The rebuild in
 * refreshAssetChoices therefore also updates the context when it sets its index. validate adds a
 * check that the source and source type cached in the token still match the asset's declaration.
 */
package atg.ui.workflow.expression;

import atg.ui.expreditor.ClassType;
import atg.ui.expreditor.Expression;
import atg.ui.expreditor.ExpressionType;
import atg.ui.expreditor.ExpressionValidationException;
import atg.ui.expreditor.targeting.TargetingExpressionContext;
import atg.ui.workflow.common.WorkflowResources;
import atg.ui.workflow.model.AssetDeclaration;
import atg.ui.workflow.model.AssetScope;

public class RepositoryAssetChoiceExpression extends AssetChoiceExpression 
{

  public RepositoryAssetChoiceExpression()
  {
    super();

  }

  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/expression/RepositoryAssetChoiceExpression.java#2 $ $Change: 651448 $";

  /**
   * The base index is set first so the private getters read the newly selected token; the
   * placeholder pushes a null repository and item type.
   */
  public void setChoiceIndex(int i)
  {
    super.setChoiceIndex(i);
    updateRepositoryInfo();
  }

  public void validate() throws ExpressionValidationException
  {
    if ((getCurrentChoice() != null) && (getCurrentChoice().getConstruct() != INVALID_TOKEN))
    {
      AssetTokenExpression ate = (AssetTokenExpression)getCurrentChoice();

      String assetName = (String) ate.getValue();
      String assetSource = ate.getAssetSource();
      String assetSourceType = ate.getAssetSourceType();
      WorkflowExpressionContext ctx = (WorkflowExpressionContext)getContext();
      AssetScope scope = (ctx != null) ? ctx.getAssetScope() : null;
      if (scope != null)
      {
        AssetDeclaration decl = scope.getAssetByName(assetName);
        String source = (decl != null) ? decl.getSource() : null;
        String sourceType = (decl != null) ? decl.getSourceType() : null;
        // A missing name fails first; then, for example, a token cached with source "repoA" whose
        // declaration now says "repoB" fails as a mismatch. A null cached source or source type
        // skips that part of the comparison, and a null scope skips both checks.
        if (!scope.containsAssetName(assetName))
        {
          throw new ExpressionValidationException(WorkflowResources.getString("undefinedAsset"));
        }
        else if (((assetSource != null) && !assetSource.equals(source)) ||
                 ((assetSourceType != null) && (!assetSourceType.equals(sourceType))))
        {
          throw new ExpressionValidationException(WorkflowResources.getString("assetRepositoryInfoMismatch"));
        }
      }
    }
    else
    {
      throw new ExpressionValidationException(WorkflowResources.getString("invalidAssetChoice"));
    }
  }

  protected void refreshAssetChoices()
  {
    // get original asset name
    String currentAsset = null;
    if ((getCurrentChoice() != null) && (getCurrentChoice().getConstruct() != INVALID_TOKEN))
      currentAsset = (String)((AssetTokenExpression)getCurrentChoice()).getValue();

    // retrieve assets from process model
    WorkflowExpressionContext ctx = (WorkflowExpressionContext)getContext();
    AssetScope scope = (ctx != null) ? ctx.getAssetScope() : null;
    AssetDeclaration[] assets = (scope != null) ? scope.listAssets() : null;

    java.util.ArrayList tokenList = new java.util.ArrayList();

    int choiceIndex = -1;

    Expression[] tokens;
    // Declarations of other types are skipped, so the choice index counts only repository assets:
    // with [fileA, repoB, repoC] and repoC selected before, the index becomes 1.
    if (assets != null)
    {
      for (int i=0; i<assets.length; i++)
      {
        // only repository assets are offered
        if (assets[i].getType() == AssetDeclaration.REPOSITORY_ASSET)
        {
          String name = assets[i].getName();
          Class cl = assets[i].getTypeClass();
          ExpressionType type = (cl == null) ? ExpressionType.NONE : new ClassType(cl);
          // Descriptions get a possessive suffix, e.g. asset "order" is shown as "order's", while
          // the token name stays the plain asset name that validate looks up.
          tokenList.add(new AssetTokenExpression(name, name + "'s",
                                                 type,
                                                 assets[i].getSource(),
                                                 assets[i].getSourceType()));
          if ((currentAsset != null) && currentAsset.equals(name))
            choiceIndex = tokenList.size() - 1;
        }
      }
    }

    // With no repository assets, including a null scope, the list holds only the placeholder, and
    // the context then receives a null source and type.
    if (tokenList.size() == 0)
    {
      tokens = new Expression[1];
      tokens[0] = INVALID_TOKEN.createExpression(ctx);
    }
    else
    {
      // toArray yields Object[], so the tokens are copied into an Expression[] for setElements.
      Object[] objs = tokenList.toArray();
      tokens = new Expression[objs.length];
      System.arraycopy(objs, 0, tokens, 0, objs.length);
    }

    setElements(tokens);
    setChoiceIndex(choiceIndex != -1 ? choiceIndex : 0);
  }

  /**
   * Pushes the repository and item type of the current asset into the context.
   **/
  private void updateRepositoryInfo()
  {
    ((TargetingExpressionContext)getContext()).setItemRepository(getAssetSource());
    ((TargetingExpressionContext)getContext()).setItemType(getAssetSourceType());
  }

  private String getAssetSource()
  {
    if ((getCurrentChoice() != null) && (getCurrentChoice().getConstruct() != INVALID_TOKEN))
      return ((AssetTokenExpression)getCurrentChoice()).getAssetSource();
    else
      return null;
  }

  private String getAssetSourceType()
  {
    if ((getCurrentChoice() != null) && (getCurrentChoice().getConstruct() != INVALID_TOKEN))
      return ((AssetTokenExpression)getCurrentChoice()).getAssetSourceType();
    else
      return null;
  }
}
