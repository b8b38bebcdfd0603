// Stand-in for the client framework's DefaultExpressionDetailEditor: edits the element's expression in an
// ExpressionPanel.
package atg.ui.seqeditor.view.expression;

import atg.ui.expreditor.ExpressionPanel;
import atg.ui.seqeditor.editor.SequenceEditor;
import atg.ui.seqeditor.model.expression.ExpressionNode;
import atg.xcl.XclContext;
import java.awt.Component;

public class DefaultExpressionDetailEditor extends ExpressionDetailEditor {
  private ExpressionPanel mPanel;
  public DefaultExpressionDetailEditor(SequenceEditor pEditor, ExpressionNode pNode) { super(pEditor, pNode); }
  public ExpressionPanel getExpressionPanel() { return mPanel; }
  public Component getContentPanel(XclContext pContext) {
    mPanel = new ExpressionPanel();
    mPanel.setExpression(getContentPanelExpression());
    return mPanel;
  }
  public boolean commitContentPanel() { mPanel.commit(); return true; }
}
