// Stand-in for the client framework's ExpressionView: an expression element; closed it shows the
// expression's words, opened the detail editor (createDetailEditor, an ExpressionPanel by default).
package atg.ui.seqeditor.view.expression;

import atg.ui.seqeditor.editor.SequenceEditor;
import atg.ui.seqeditor.model.expression.ExpressionNode;
import atg.ui.seqeditor.view.DetailEditor;
import atg.ui.seqeditor.view.LabelPanel;
import atg.ui.seqeditor.view.OpenablePanel;
import atg.ui.seqeditor.view.SequenceableView;

public class ExpressionView extends OpenablePanel {
  public ExpressionView(SequenceEditor pEditor, ExpressionNode pNode) { super(pEditor, pNode); }
  public ExpressionNode getExpressionNode() { return (ExpressionNode) getSequenceableNode(); }
  protected SequenceableView createClosedView() { return new LabelPanel(getExpressionNode().getLabelString()); }
  protected DetailEditor createOpenedView() {
    ExpressionDetailEditor d = createDetailEditor();
    if (d != null && d.getExpressionNode() == null) {
      d.setSequenceEditor(getSequenceEditor());
      d.setExpressionNode(getExpressionNode());
    }
    return d;
  }
  protected ExpressionDetailEditor createDetailEditor() { return new DefaultExpressionDetailEditor(getSequenceEditor(), getExpressionNode()); }
}
