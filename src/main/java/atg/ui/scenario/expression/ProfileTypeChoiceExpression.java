package atg.ui.scenario.expression;

import atg.ui.expreditor.ChoiceExpression;
import atg.ui.expreditor.Expression;
import atg.ui.expreditor.ExpressionChangeEvent;
import atg.ui.expreditor.ExpressionContext;
import atg.ui.expreditor.ExpressionType;
import atg.ui.expreditor.ExpressionValidationException;
import atg.ui.expreditor.InvalidTokenExpression;
import atg.ui.expreditor.TerminalExpression;
import atg.ui.expreditor.TokenConstruct;
import atg.ui.expreditor.ValidateableExpression;
import atg.ui.expreditor.targeting.TargetingExpressionContext;
import atg.ui.process.expression.ProcessExpressionContext;
import atg.ui.repository.model.RepositoryNode;
import atg.ui.repository.model.RepositoryViewNode;
import atg.ui.scenario.common.ScenarioResources;
import atg.ui.scenario.model.ScenarioSegmentNode;
import atg.ui.seqeditor.model.BranchNode;
import atg.ui.seqeditor.model.expression.ExpressionNode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.TreeNode;

/**
 * ChoiceExpression for profile type.<p>
 *
 * Each element of this choice corresponds to a profile type view:
 * the default profile type first, followed by the views defined
 * beneath it.
 * 
 */
public class ProfileTypeChoiceExpression
extends ChoiceExpression
implements PropertyChangeListener,
           ValidateableExpression {

  //---------------------------------------
  // Class constants
  //---------------------------------------

  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/expression/ProfileTypeChoiceExpression.java#2 $$Change: 651448 $";

  // Profile Type invalid token
  static TokenConstruct INVALID_TOKEN = new TokenConstruct();
  static {
    // This placeholder is used when no default profile view is found, so the choice never has zero
    // elements.
    INVALID_TOKEN.setDescription(ScenarioResources.getString("noProfileTypesDefined"));
    INVALID_TOKEN.setExpressionClass(InvalidTokenExpression.class);
  }

  //---------------------------------------
  // Bean methods
  //---------------------------------------

  //---------------------------------------
  /**
   * Set our context.  We subscribe to changes to this context and refresh
   * the profile types when it changes.
   */
  public void setContext (ExpressionContext pCtx) {
    super.setContext(pCtx);

    TargetingExpressionContext ctx = (TargetingExpressionContext)pCtx;
    // The context must be a TargetingExpressionContext. Every call registers this object again as
    // a listener.
    ctx.addPropertyChangeListener(this);
  }

  //---------------------------------------
  /**
   * Initialize the element list
   */
  public void initialize () {

    super.initialize();

    // This runs after the parent's initialize because refreshProfileTypes replaces all elements.
    refreshProfileTypes();
  }

  //---------------------------------------
  /**
   * Advertise my coerceability.
   */
  public ExpressionType coerceType (ExpressionType pType) {
    //
    // Handle validation errors at coercion time: an expression that
    // fails validation is reported as not coercable.
    try {
      // A failed validation makes this choice report no coercable type, so a single-element or
      // misplaced choice is rejected.
      validate();
    }
    catch (ExpressionValidationException exc) {
      // A validation error occurred.
      // Suppress coercability
      return null;
    }

    return super.coerceType(pType);
  }

  //---------------------------------------
  /**
   * Return the name of the currently selected profile type.
   */
  public String getCurrentProfileType() {

    // Index 0 is the default profile type and -1 means no selection; both return null. Only views
    // under the default return a name.
    if (getChoiceIndex() <= 0) {
      return null;
    } else {
      // Non-default elements are token expressions whose value is the view name.
      return (String)((TerminalExpression)getCurrentChoice()).getValue();
    }
  }

  //---------------------------------------
  //
  // Protected methods
  //
  //---------------------------------------

  //---------------------------------------
  /**
   * Refresh this object's elements to match the available profile types.
   */
  protected void refreshProfileTypes() {

    List tokens = new ArrayList();

    ProcessExpressionContext ctx = (ProcessExpressionContext)getContext();

    //
    // Get the list of views defined on the profileRepository
    // by descending the tree hierarchically.
    //
    RepositoryViewNode defaultView = findDefaultProfileView(ctx);

    // Without a default view, only INVALID_TOKEN is offered, and validate then fails because there
    // is one element.
    if (defaultView != null) {
      List viewList = new ArrayList();
      findProfileViews(defaultView, viewList);

      // Sort the views for entry in tokens
      Collections.sort(viewList,
                       new Comparator() {
                         public final static String CLASS_VERSION = 
                           "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/expression/ProfileTypeChoiceExpression.java#2 $$Change: 651448 $";

                         // Sorts by display name, falling back to the view name, ignoring case;
                         // for example "gold" comes before "Silver".
                         public int compare (Object o1, Object o2) {
                           RepositoryViewNode view1 = (RepositoryViewNode)o1;
                           String name1 = view1.getDisplayName();
                           if (name1 == null) name1 = view1.getName();

                           RepositoryViewNode view2 = (RepositoryViewNode)o2;
                           String name2 = view2.getDisplayName();
                           if (name2 == null) name2 = view2.getName();

                           return name1.compareToIgnoreCase(name2);
                         }
                       });

      // Put the default profile type first
      viewList.add(0, defaultView);

      // Turn the views into expressions
      Iterator i = viewList.iterator();
      // The default view was inserted at index 0 after sorting, so index 0 is always the default
      // type.
      while (i.hasNext()) {
        RepositoryViewNode view = (RepositoryViewNode)i.next();
        String name = view.getName();
        // The token name is the view name, which getCurrentProfileType returns. The description
        // uses the display name when one is set.
        TokenConstruct tc = new TokenConstruct(name);
        String displayName = view.getDisplayName();
        tc.setDescription(displayName != null ? displayName : name);
        tokens.add(tc.createExpression(getContext()));
      }
    } // end: default profile type found

    else {
      // Make sure we have at least one expression
      tokens.add(INVALID_TOKEN.createExpression(getContext()));
    }

    // All earlier elements are replaced; listeners are told afterwards through the change event.
    setElements((Expression[]) tokens.toArray(new Expression[tokens.size()]));

    // Send out an event to alert listeners to our adjusted elements.
    fireExpressionChanged(new ExpressionChangeEvent(this, this, 0));
  }

  //--------------------------------------------
  /**
   * Finds the RepositoryViewNode which corresponds to the default profile type
   * for the keyed repository.
   */
  private static RepositoryViewNode findDefaultProfileView (ProcessExpressionContext pCtx) {
    // A null context, a missing default type name, a missing profile repository or no matching
    // view all return null.
    if (pCtx == null) return null;

    //
    // Get the default profile type name
    //
    String defaultProfileTypeName = pCtx.getRepositoryClient().getDefaultProfileType();
    if (defaultProfileTypeName == null) return null;

    //
    // Search the context profile repository for a view which corresponds
    // to this name
    //
    RepositoryNode repository = pCtx.getRepositoryClient().getProfileRepository();
    if (repository == null) return null;

    RepositoryViewNode[] views = repository.getViews();
    for (int i = 0; i < views.length; i++) {
      String name = views[i].getName();
      // The match is exact and case-sensitive against the view name.
      if (name != null && name.equals(defaultProfileTypeName)) {
        return views[i];
      } // end: view name matched
    } // end: loop through each view

    return null;
  }

  //--------------------------------------------
  /**
   * Finds the RepositoryViewNodes which are defined under the keyed root, recursively.
   */
  private static void findProfileViews (RepositoryViewNode pView, List pViewList) {

    // Depth-first: each view is added before its own descendants, so the whole subtree under the
    // default is collected.
    RepositoryViewNode[] views = pView.getViews();
    if (views == null) return;

    for (int i = 0; i < views.length; i++) {
      pViewList.add(views[i]);
      findProfileViews(views[i], pViewList);
    } // end: loop through each view
  }

  //---------------------------------------
  // Listener Methods
  //---------------------------------------

  //---------------------------------------
  /**
   * Handle property change events by refreshing the choice list.
   */
  public void propertyChange (PropertyChangeEvent pEvent) {
    // The list is rebuilt on any property change, whichever property changed.
    refreshProfileTypes();
  }

  //---------------------------------------
  //
  // ValidateableExpression methods
  //
  //---------------------------------------

  //--------------------------------------------
  /**
   * Validates this expression, throwing an exception if any problems exist.<p>
   * A ProfileTypeChoiceExpression is only valid if it offers more than one
   * element, is the only profile type element of its segment and is not
   * placed beneath a branch.
   */
  public void validate()
  throws ExpressionValidationException
  {
    // See if we match our expression node
    ExpressionNode node = ((ProcessExpressionContext)getContext()).getProcessExpressionNode();
    TreeNode parentNode = node.getParent();

    // Perform default validation
    if (getNumElements() <= 1) {
      // We have no usable elements in our expression
      // Can't be valid
      throw new ExpressionValidationException(ScenarioResources.getString("noMultiProfileTypes"));
    }

    // See if we have other profile type elements.
    if (parentNode instanceof ScenarioSegmentNode) {
      ScenarioSegmentNode segmentNode = (ScenarioSegmentNode)parentNode;
      ExpressionNode expNode = segmentNode.getProfileTypeExpressionNode();
      // A segment takes a single profile type node. A different registered node makes this one
      // invalid; a null registration passes.
      if (expNode != null && expNode != node) {
        // We are not a match
        // Not valid
        throw new ExpressionValidationException(ScenarioResources.getString("noExtraProfileTypeElements"));
      }
    }

    // Make sure we aren't underneath one of the branches
    else if (parentNode instanceof BranchNode) {
      // Any branch parent is rejected; parents that are neither segments nor branches pass.
      throw new ExpressionValidationException(ScenarioResources.getString("noProfileTypeOnBranch"));
    }
  }
}
