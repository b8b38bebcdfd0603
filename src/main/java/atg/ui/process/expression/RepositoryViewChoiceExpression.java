package atg.ui.process.expression;

import atg.ui.expreditor.ChoiceExpression;
import atg.ui.expreditor.Expression;
import atg.ui.expreditor.ExpressionChangeEvent;
import atg.ui.expreditor.ExpressionConstants;
import atg.ui.expreditor.InvalidTokenExpression;
import atg.ui.expreditor.TokenConstruct;
import atg.ui.expreditor.TokenExpression;
import atg.ui.repository.model.RepositoryClient;
import atg.ui.repository.model.RepositoryNode;
import atg.ui.repository.model.RepositoryViewNode;

//------------------------------------------------------------------------------
// Class RepositoryViewChoiceExpression
//------------------------------------------------------------------------------

/**
 *  An expression that provides a choice from a list of repository view names.
 *  <p>
 *  The repository is named by the "repositoryName" attribute of the
 *  construct. All of the contents of the choice are then based on the
 *  view configuration for the repository, and the repository's default
 *  view is selected if there is one.
 *  <p>
 *  If the repository is not found or returns no views, then there is a single
 *  invalid token choice configured.
 *
 **/

public class RepositoryViewChoiceExpression extends ChoiceExpression
{
  //-----------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/expression/RepositoryViewChoiceExpression.java#2 $$Change: 651448 $";



  //-----------------------------------
  // Class variables
  //-----------------------------------

  public static final String REPOSITORY_NAME_ATTR = "repositoryName";

  /**
   * Built once per class and shared. Each use creates a fresh expression from it with the current
   * context.
   */
  public static TokenConstruct INVALID_TOKEN;
  static {
    INVALID_TOKEN = new TokenConstruct();
    INVALID_TOKEN.setDescription(ExpressionConstants.RESOURCES.getString("noMatchingItemType"));
    INVALID_TOKEN.setExpressionClass(InvalidTokenExpression.class);
  }

  //-----------------------------------
  // public methods
  //-----------------------------------

  public void initialize()
  {
    super.initialize();

    RepositoryClient repositoryClient = ((ProcessExpressionContext)getContext()).getRepositoryClient();

    String repositoryName = (String)getConstruct().getAttribute(REPOSITORY_NAME_ATTR);

    // get info about the repository if we might possibly be interested
    RepositoryViewNode[] views = null;
    String defaultViewName = null;
    // A null repository name or an unknown repository leaves views null, which selects the single
    // invalid choice.
    if (repositoryName != null) {
      RepositoryNode  rep = repositoryClient.getRepository(repositoryName);
      if (rep != null) {
        views = rep.getViews();
        defaultViewName = rep.getDefaultView();
      }
    }

    // A repository with an empty view list is treated the same as a missing repository.
    if ((views == null) || (views.length == 0)) {
      setElements(new Expression[] { INVALID_TOKEN.createExpression(getContext()) } );
    }

    else {
      // create a token expression for each token
      Expression[] tokens = new TokenExpression[views.length];
      // Stays -1 when no view matches the default, including when the repository has no default
      // view.
      int defaultIndex = -1;
      for (int i = 0; i < views.length; i++) {
        // The name must be non-null, since equals is called on it below.
        String name = views[i].getName();
        TokenConstruct token = new TokenConstruct(name);
        token.setDescription(views[i].getDisplayName());
        tokens[i] = token.createExpression(getContext());

        // keep track of where the default view might be
        if (name.equals(defaultViewName))
          defaultIndex = i;
      }

      // The new elements replace any previous list before the choice index is adjusted.
      setElements(tokens);

      // see if we need to change the current choice
      if ((defaultIndex >= 0) && (defaultIndex != getChoiceIndex()))
        setChoiceIndex(defaultIndex);

      // otherwise, notify listeners manually
      else
        fireExpressionChanged(new ExpressionChangeEvent(this, this, 0));
    }
  }

  //-----------------------------------
}

// EOF
