/*
 * Adds a form URI text field to the workflow expression detail editor, stored as the
 * "atg.workflow.formURI" attribute of the edited attributes expression. getContentPanel must run
 * first so the field is bound before an expression is loaded or committed.
 */
package atg.ui.workflow.view;

import atg.ui.common.DevTextField;
import atg.ui.expreditor.Expression;
import atg.ui.workflow.expression.AttributesExpression;
import atg.xcl.XclContext;

import java.awt.Component;

public class OutcomeEditor extends WorkflowExpressionDetailEditor
{
  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/view/OutcomeEditor.java#2 $$Change: 651448 $";

  //-------------------------------------
  private DevTextField    mURIField;


  //-------------------------------------
  // From WorkflowExpressionDetailEditor
  //-------------------------------------

  public Component
  getContentPanel (XclContext  pContext)
  {
    mURIField = (DevTextField)pContext.getElement ("URIField");

    return super.getContentPanel (pContext);
  }

  public void
  setContentPanelExpression (Expression  pExpression)
  {
    super.setContentPanelExpression (pExpression);

    String text =
      (String)getAttributesExpression().getAttribute ("atg.workflow.formURI");

    // With no stored URI the field keeps whatever text it already held.
    if (text != null) {
      mURIField.setText (text);
    }
  }

  public boolean
  commitContentPanel()
  {
    if (!super.commitContentPanel()) {
      return false;
    }

    AttributesExpression  expr =
      getAttributesExpression();

    String text = mURIField.getText().trim();

    // Input is trimmed first, so whitespace-only text counts as empty; an empty field clears an
    // existing URI by setting it to null and leaves an absent one untouched.
    if (text.length() > 0) {
      expr.setAttribute ("atg.workflow.formURI", text);
    }
    else if (expr.getAttribute ("atg.workflow.formURI") != null) {
      expr.setAttribute ("atg.workflow.formURI", null);
    }

    return true;
  }

}
