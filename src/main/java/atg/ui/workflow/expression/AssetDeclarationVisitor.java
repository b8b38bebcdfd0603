package atg.ui.workflow.expression;

import atg.ui.expreditor.ChoiceExpression;
import atg.ui.expreditor.DefaultExpressionVisitor;
import atg.ui.expreditor.Expression;
import atg.ui.expreditor.TerminalExpression;
import atg.ui.workflow.model.AssetDeclaration;

/**
 * AssetDeclarationVisitor is an expression visitor which helps find asset
 * declaration information in an expression tree. This visitor expects to be
 * passing through a tree in "post-order", which means that the children
 * of a particular node are traversed before that node is. In this way, cached
 * information is populated so that the visit() calls for ChoiceExpressions
 * can pickup asset information to make a declaration construct.
 */


public class AssetDeclarationVisitor extends DefaultExpressionVisitor
{
  //-------------------------------------
  // Member variables
  //-------------------------------------

  public static String  CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/expression/AssetDeclarationVisitor.java#2 $ $Change: 651448 $";

  /**
   * The name of the asset being visited.
   */
  private String mName;

  /**
   * The type of the asset being visited.
   */
  private int mType;

  /**
   * The location of the asset being visited.
   */
  private String mSource;

  /**
   * The item or file type of the asset being visited.
   */
  private String mSourceType;
  //-------------------------------------
  // Public static utility methods
  //-------------------------------------

  /**
   * Takes the given expression node and treats it as an asset
   * expression node. Recurses down the tree and uses a visitor
   * to pull out all the information required for a skeletal AssetDeclaration.
   */
  public static AssetDeclaration findAssetDeclaration(Expression pExpression)
  {
    // Returns null when the tree holds no non-empty "asset-placeholder-name" value.
    AssetDeclarationVisitor visitor = new AssetDeclarationVisitor();
    pExpression.accept(visitor, null);
    return visitor.getAssetDeclaration();
  }

  //-------------------------------------
  // Constructors
  //-------------------------------------

  public AssetDeclarationVisitor()
  {
    // this rather hackish piece of code populates an AssetDeclaration
    // instance in pieces as it traverses an asset expression.
    // This visitor expects to be passing through a tree in "Post Order",
    // which means that the children of a particular node are traversed
    // before that node is.
    mName = null;
    mType = AssetDeclaration.REPOSITORY_ASSET; // default using repository
    mSource = null;
    mSourceType = null;
  }

  //-------------------------------------
  // Member methods
  //-------------------------------------

  /**
   * Terminal expressions which are traversed will be checked
   * for construct names which may hold asset declaration information.
   */
  public boolean visit(TerminalExpression pExpression, Object pParam)
  {
    String id = pExpression.getConstruct().getName();

    // Only the placeholder-name terminal sets the name; a later match overwrites an earlier one.
    // Always returns true so traversal continues.
    if ((id != null) && id.equals("asset-placeholder-name"))
      mName = (String)pExpression.getValue();
      // note that we ignore asset-placeholder-type. This should be obsolete
    return true;
  }

  /**
   * ChoiceExpressions will be traversed and each of their tokens will
   * accept the same visitor and thus accumulating asset information.
   */
  public boolean visit(ChoiceExpression pExpression, Object pParam)
  {
    String id = pExpression.getConstruct().getName();

    // A choice whose construct has no name contributes nothing but is still traversed.
    if (id != null)
    {
      // if the element was generated from a pull-down then we will have
      // an asset-placeholder declaration
      Expression expr = pExpression.getCurrentChoice();
      Object value = null;
      // When the current choice is not a terminal, the value stays null and any matched field
      // below is set to null.
      if (expr instanceof TerminalExpression)
        value = ((TerminalExpression)expr).getValue();
      // Whichever path choice is visited last decides both the source and the asset type (0
      // repository, 1 VFS).
      if (id.equals("asset-repository-path"))
      {
        mSource = (String)value;
        mType = AssetDeclaration.REPOSITORY_ASSET; // repository asset
      }
      else if (id.equals("asset-vfs-path"))
      {
        mSource = (String)value;
        mType = AssetDeclaration.VIRTUAL_FILE_ASSET; // virtual file system asset
      }
      else if (id.equals("asset-vfs-file-type") || id.equals("asset-repository-item-type"))
        mSourceType = (String)value;
    }

    // Lets the base visitor pass this same visitor on to the choice's tokens, so they add to the
    // collected fields.
    return super.visit(pExpression, pParam);
  }

  /**
   * Returns an AssetDeclaration object based on the information
   * which was collected during the traversal.
   */
  public AssetDeclaration getAssetDeclaration()
  {
    AssetDeclaration asset = null;

    // Without a path choice, the type stays at the constructor default of 0.
    if (mName != null && mName.length() > 0)
      asset = new AssetDeclaration(mName, mType, mSource, mSourceType);

    return asset;
  }
}
