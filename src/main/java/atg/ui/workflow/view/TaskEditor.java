/*
 * Extends the workflow expression detail editor with task settings kept as attributes of the
 * edited expression: an assignable flag, a task subject chosen from the workflow scope's asset
 * names, and an ACL held as a string. setContentPanelExpression loads these into the widgets bound
 * by getContentPanel, and commitContentPanel writes them back. setAccessRights converts the ACL
 * string through the workflow client, edits it in an ACL dialog and stores the result in
 * mACLString until the next commit.
 */
package atg.ui.workflow.view;

import atg.ui.common.DevCheckBox;
import atg.ui.common.DevComboBox;
import atg.ui.common.DevOptionPane;
import atg.ui.common.UIUtilities;
import atg.ui.expreditor.Expression;
import atg.ui.security.acl.ClientACLEditable;
import atg.ui.security.acl.GenericACLDialog;
import atg.ui.seqeditor.model.TraversalInfo;
import atg.ui.seqeditor.model.expression.ExpressionNode;
import atg.ui.workflow.common.WorkflowResources;
import atg.ui.workflow.editor.WorkflowEditor;
import atg.ui.workflow.editor.WorkflowEditorTaskContext;
import atg.ui.workflow.expression.AttributesExpression;
import atg.ui.workflow.model.WorkflowScope;
import atg.ui.workflow.rmi.WorkflowClient;
import atg.workflow.WorkflowException;
import atg.xcl.XclContext;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;

public
class TaskEditor
extends WorkflowExpressionDetailEditor
{

  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/view/TaskEditor.java#2 $$Change: 651448 $";

  //-------------------------------------
  private String          mACLString;
  private DevCheckBox     mAssignableCheckBox;
  private DevComboBox      mTaskSubjectCombo;

  //-------------------------------------
  // From WorkflowExpressionDetailEditor
  //-------------------------------------
  public Component
  getContentPanel (XclContext  pContext)
  {
    mAssignableCheckBox =
    (DevCheckBox)pContext.getElement ("AssignableCheckBox");
    mTaskSubjectCombo =
      (DevComboBox)pContext.getElement ("TaskSubjectCombo");
    return super.getContentPanel (pContext);
  }

  public void
  setContentPanelExpression(Expression  pExpression)
  {
    super.setContentPanelExpression (pExpression);
    AttributesExpression  expr =
      getAttributesExpression();
    // The ACL string is only held here and reaches the expression again on commit, so changes made
    // through setAccessRights take effect only if the panel is committed.
    mACLString =
      (String)expr.getAttribute ("atg.workflow.acl");
    Boolean bVal =
      (Boolean) expr.getAttribute("atg.workflow.assignable");

    // A missing assignable attribute leaves the check box in its current state rather than
    // clearing it.
    if (bVal != null) {
    mAssignableCheckBox.setSelected (bVal);
    }
    
    // Entry 0 is always the localized placeholder for no subject, so asset names start at index 1.
    ArrayList subjects = new ArrayList();
    subjects.add(WorkflowResources.getString("unspecifiedTaskSubject"));
    int cursel = 0;

    String currentSubject = (String) expr.getAttribute("atg.workflow.taskSubject");
    
    ExpressionNode exprNode = getExpressionNode();
    TraversalInfo info =
      exprNode != null ? exprNode.getTraversalInfo() : null;
    
    WorkflowScope scope =
      (info instanceof WorkflowScope ? (WorkflowScope)info : null);
    
    // Without a workflow scope the combo holds only the placeholder.
    if (scope != null) {
      String[] assetNames = scope.getAssetScope().listAssetNames();
      for(int i=0;i<assetNames.length; i++)
      {
        String subj = assetNames[i];
        subjects.add(subj);
        // The +1 skips the placeholder. For example, asset names [orders, users] with the current
        // subject users match at i=1 and select index 2. A null or unmatched subject keeps index
        // 0, and if a name repeats, the last match wins.
        if (subj!=null && subj.equals(currentSubject))
        {
          cursel=i+1;
        }
      }
    }
    
    mTaskSubjectCombo.setModel
      (new DefaultComboBoxModel (subjects.toArray()));
    mTaskSubjectCombo.setSelectedIndex(cursel);
  }

  public boolean
  commitContentPanel()
  {
    if (!super.commitContentPanel()) {
      return false;
    }

    AttributesExpression  expr =
    getAttributesExpression();
    expr.setAttribute ("atg.workflow.acl", mACLString);
    expr.setAttribute ("atg.workflow.assignable",
        mAssignableCheckBox.isSelected() ? Boolean.TRUE :
          Boolean.FALSE);

    String subject = null;
    // Index 0 is the placeholder, so choosing it commits a null subject and clears the attribute.
    if( mTaskSubjectCombo != null && mTaskSubjectCombo.getSelectedIndex()!=0)
    {
      subject=mTaskSubjectCombo.getSelectedString();
    }
    expr.setAttribute("atg.workflow.taskSubject", subject);
    
    return true;
  }

  public void
  setAccessRights()
  {
    WorkflowEditorTaskContext  editor =
      ((WorkflowEditor)getSequenceEditor()).getWorkflowEditorTask();
    WorkflowClient             client =
      editor.getWorkflowTaskContext().getWorkflowClient();
    ClientACLEditable          aclState = null;

    try {
      // On a conversion error the dialog is not shown and mACLString stays unchanged.
      aclState =
        client.convertStringToTaskACLState (mACLString);
    }
    catch (WorkflowException e) {
      e.printStackTrace();

      return;
    }

    // Pass the name from the name field into the ACL state.
    aclState.setDisplayName (getNameField().getText().trim());

    GenericACLDialog dialog =
      new GenericACLDialog
      (UIUtilities.getFrameAncestor (this), aclState, false);

    dialog.setDefaultRightState (new Integer (0));
    dialog.show();

    // Only an OK result re-encodes the edited state. Cancelling keeps the old mACLString, and an
    // encoding error reports the message and also keeps it.
    if (dialog.isOk()) {
      try {
        mACLString = client.convertTaskACLStateToString (aclState);
      }
      catch (WorkflowException e) {
        e.printStackTrace();
        DevOptionPane.showMessageDialog (UIUtilities.getFrameAncestor (this), e.toString(), null, JOptionPane.ERROR_MESSAGE);
        return;
      }
    }
  }

}
