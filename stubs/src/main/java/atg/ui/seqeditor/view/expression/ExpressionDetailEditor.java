// Stand-in for the client framework's ExpressionDetailEditor: the open editor of an expression element.
// Subclasses supply the content (getContentPanel) and commit it (commitContentPanel); ok() commits and
// tells the model the node changed.
package atg.ui.seqeditor.view.expression;

import atg.ui.expreditor.Expression;
import atg.ui.seqeditor.editor.SequenceEditor;
import atg.ui.seqeditor.model.expression.ExpressionNode;
import atg.ui.seqeditor.view.DetailEditor;
import atg.xcl.XclContext;
import java.awt.BorderLayout;
import java.awt.Component;
import javax.swing.JPanel;

public class ExpressionDetailEditor extends JPanel implements DetailEditor, atg.xcl.XclObject {
  private XclContext mContext;
  private SequenceEditor mEditor;
  private ExpressionNode mNode;
  private Expression mContentPanelExpression;

  public ExpressionDetailEditor() { super(new BorderLayout()); }
  public ExpressionDetailEditor(SequenceEditor pEditor, ExpressionNode pNode) {
    this();
    setSequenceEditor(pEditor);
    setExpressionNode(pNode);
  }
  public SequenceEditor getSequenceEditor() { return mEditor; }
  public void setSequenceEditor(SequenceEditor pEditor) { mEditor = pEditor; }
  public ExpressionNode getExpressionNode() { return mNode; }
  public void setExpressionNode(ExpressionNode pNode) {
    mNode = pNode;
    if (mContext != null) {
      if (pNode != null) setContentPanelExpression(pNode.getExpression());
      return;
    }
    mContentPanelExpression = pNode == null ? null : pNode.getExpression();
    removeAll();
    Component c = getContentPanel(new XclContext());
    if (c != null) add(c, BorderLayout.CENTER);
  }
  /** Made by a template: the content comes from the template's context. */
  public void setContext(XclContext pContext) {
    mContext = pContext;
    removeAll();
    Component c = getContentPanel(pContext);
    if (c != null) add(c, BorderLayout.CENTER);
  }
  public Expression getContentPanelExpression() { return mContentPanelExpression; }
  public void setContentPanelExpression(Expression pExpression) { mContentPanelExpression = pExpression; }
  public Component getContentPanel(XclContext pContext) { return null; }
  public boolean commitContentPanel() { return true; }
  public void abortContentPanel() {}
  public void activateDefaultEditor() {}
  public void setAccessRights() {}
  public void ok() {
    if (!commitContentPanel() || mNode == null) return;
    if (mNode.getExpression() != null)
      mNode.getExpression().fireExpressionChanged(new atg.ui.expreditor.ExpressionChangeEvent(this, mNode.getExpression(), atg.ui.expreditor.ExpressionChangeEvent.VALUE_CHANGED));
    if (mEditor instanceof atg.ui.seqeditor.editor.SequenceEditorPanel)
      mEditor.doEdit(((atg.ui.seqeditor.editor.SequenceEditorPanel) mEditor).changeNode(mNode, mNode.getUserObject(), "Edit details"));
    else if (mEditor != null && mEditor.getModel() != null) mEditor.getModel().nodeChanged(mNode);
  }
  public void cancel() { abortContentPanel(); }
}
