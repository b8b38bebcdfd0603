package atg.ui.workflow.expression;

import atg.ui.expreditor.ExpressionType;
import atg.ui.expreditor.TokenConstruct;
import atg.ui.expreditor.TokenExpression;

/**
 * AssetTokenExpression represents the name of an asset in an asset choice
 * expression.  The value of this expression is the String name of the asset
 * and it's expression type is the declared type of the asset.
 */
public class AssetTokenExpression extends TokenExpression
{
  //-----------------------------------------------------------------------------
  // Member variables
  //-----------------------------------------------------------------------------
  public static String  CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/expression/AssetTokenExpression.java#2 $ $Change: 651448 $";

  /**
   * Returned by getType in place of any type from the token itself. It may be ExpressionType.NONE.
   */
  private ExpressionType mAssetType;
  private String mAssetSource;
  private String mAssetSourceType;

  //-----------------------------------------------------------------------------
  // Constructor
  //-----------------------------------------------------------------------------
  public AssetTokenExpression(String pName, String pDescription,
                              ExpressionType pAssetType,
                              String pAssetSource,
                              String pAssetSourceType)
  {
    mAssetType = pAssetType;
    mAssetSource = pAssetSource;
    mAssetSourceType = pAssetSourceType;
    // Each token gets its own construct, so none is ever identical to the shared INVALID_TOKEN.
    TokenConstruct construct = new TokenConstruct(pName);
    construct.setDescription(pDescription);
    setConstruct(construct);
  }

  //-----------------------------------------------------------------------------
  // Member methods
  //-----------------------------------------------------------------------------
  public ExpressionType getType()
  {
    return mAssetType;
  }

  /**
   * Source and source type are kept exactly as given. RepositoryAssetChoiceExpression.validate
   * compares them against the current declaration.
   */
  public String getAssetSource()
  {
    return mAssetSource;
  }

  public String getAssetSourceType()
  {
    return mAssetSourceType;
  }
}
