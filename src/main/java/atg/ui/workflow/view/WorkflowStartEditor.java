/*
 * Adds a form URI field and an access-control list to the locale-aware detail editor for the
 * workflow start node. The URI and the ACL string are loaded after the base class has filled its
 * fields. On commit, the base class commits first, then the URI and ACL are written.
 * setAccessRights turns the held ACL string into editable state through the workflow client, shows
 * a dialog, and converts the result back on OK; the new string stays in mACLString until commit.
 */
package atg.ui.workflow.view;

import atg.ui.common.DevOptionPane;
import atg.ui.common.DevTextField;
import atg.ui.common.UIUtilities;
import atg.ui.expreditor.Expression;
import atg.ui.security.acl.ClientACLEditable;
import atg.ui.security.acl.GenericACLDialog;
import atg.ui.workflow.editor.WorkflowEditor;
import atg.ui.workflow.editor.WorkflowEditorTaskContext;
import atg.ui.workflow.expression.AttributesExpression;
import atg.ui.workflow.rmi.WorkflowClient;
import atg.workflow.WorkflowException;
import atg.xcl.XclContext;

import java.awt.Component;

import javax.swing.JOptionPane;

//--------------------------------------------------------------------------
/**
 * An editor for workflow start information displayed in a detail window.
 **/
public class WorkflowStartEditor
  extends WorkflowExpressionDetailEditor
{
  //-------------------------------------
  // static members
  //-------------------------------------

  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/view/WorkflowStartEditor.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member variables
  //-------------------------------------

  // The form URI text field
  private DevTextField mURIField;
  /**
   * ACL in string form, held between load, the rights dialog and commit; only commitContentPanel
   * writes it into the expression.
   */
  private String mACLString;

  //-------------------------------------
  // member functions
  //-------------------------------------

  /**
   * Returns the main UI component for this heading editor
   * @param pContext the context containing the XCL join
   */
  public Component getContentPanel(XclContext pContext)
  {
    // Read before calling the base class, which returns the panel that holds this field.
    mURIField = (DevTextField) pContext.getElement("URIField");
    return super.getContentPanel(pContext);
  }

  public void setContentPanelExpression(Expression pExpression)
  {
    super.setContentPanelExpression(pExpression);
    AttributesExpression expr = getAttributesExpression();

    String text = (String) expr.getAttribute("atg.workflow.formURI");
    if (text != null) {
      mURIField.setText(text);
    }

    mACLString = (String) expr.getAttribute("atg.workflow.acl");
  }

  /**
   * Overrides the base behavior, so pending locale edits kept by the base class are not cleared
   * here; the next setContentPanelExpression clears them.
   */
  public void abortContentPanel()
  {
  }

  public boolean commitContentPanel()
  {
    // Base-class edits are written before the start-specific attributes.
    if (!super.commitContentPanel()) {
      return false;
    }

    AttributesExpression expr = getAttributesExpression();
    String text = mURIField.getText().trim();
    if (text.length() > 0) {
      expr.setAttribute("atg.workflow.formURI", text);
    } else if (expr.getAttribute("atg.workflow.formURI") != null) {
      expr.setAttribute("atg.workflow.formURI", null);
    }
    // Written every time, including null when the expression had no ACL and the dialog was never
    // confirmed.
    expr.setAttribute("atg.workflow.acl", mACLString);

    return true;
  }

  public void activateDefaultEditor()
  {
    // Focus goes to the display name field, not the name field the base class uses.
    getDisplayNameField().requestFocus();
    getDisplayNameField().selectAll();
  }

  public void setAccessRights() {
    // Casts assume the sequence editor is a WorkflowEditor.
    WorkflowEditorTaskContext editor = ((WorkflowEditor) getSequenceEditor()).getWorkflowEditorTask();
    WorkflowClient client = editor.getWorkflowTaskContext().getWorkflowClient();

    ClientACLEditable aclState = null;
    try {
      // If conversion fails, the stack trace is printed and no dialog is shown.
      aclState = client.convertStringToWorkflowACLState(mACLString);
    } catch (WorkflowException e) {
      e.printStackTrace();
      return;
    }
    aclState.setDisplayName(editor.getItemPath());

    GenericACLDialog dialog = new GenericACLDialog(UIUtilities.getFrameAncestor(this), aclState, false);
    dialog.setDefaultRightState(new Integer(0));
    dialog.show();
    // On cancel, mACLString is left unchanged and the edited state is discarded.
    if (dialog.isOk()) {
      try {
        // Failure here shows an error dialog and keeps the previous string.
        mACLString = client.convertWorkflowACLStateToString(aclState);
      } catch (WorkflowException e) {
        e.printStackTrace();
        DevOptionPane.showMessageDialog(UIUtilities.getFrameAncestor(this), e.toString(), null, JOptionPane.ERROR_MESSAGE);
        return;
      }
    }
  }
}
