package atg.ui.workflow.expression;

import atg.ui.expreditor.ChoiceExpression;
import atg.ui.expreditor.TerminalExpression;

/**
 * A choice expression that keeps track of the currently selected
 * VFS from the list of choices.  The selection is used by subsequent
 * expressions to determine the list of asset types.
 *
 *
 */

public class VFSChoiceExpression extends ChoiceExpression {

    public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/expression/VFSChoiceExpression.java#2 $ $Change: 651448 $";

  /**
   * Called when the expression is initialized.  Updates the
   * internal reference into the workflow context so that the
   * currently selected VFS path is know
   */
  public void initialize () {
    // updateVFS runs after super, so it publishes whatever choice exists once initialization is
    // done.
    super.initialize();
    updateVFS();
  }


  /**
   * Called when a new choice is selected.  Updates the
   * internal reference into the workflow context so that the
   * currently selected VFS path is know
   */
  public void setChoiceIndex (int i) {
    super.setChoiceIndex(i);
    // Each selection change reaches the context, which fires "assetVFSPath" to listeners such as
    // the file type choice.
    updateVFS();
  }


  /**
   * Updates the internal reference into the workflow context
   * so that the currently selected VFS is known
   */
  private void updateVFS () {
    ((WorkflowExpressionContext) getContext()).setAssetVFSPath(getSelectedVFS());
  }


  /**
   * Returns the currently selected VFS path
   */
  public String getSelectedVFS () {
    // get the current choice expression
    TerminalExpression choice = (TerminalExpression) getCurrentChoice();

    // return the string representing the selected VFS path
    if (choice != null)
      return (String) choice.getValue();
    // With no choice, null is published as the path; the file type choice does nothing for a null
    // path.
    return null;
  }
}
