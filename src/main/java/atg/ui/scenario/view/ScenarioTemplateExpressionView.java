package atg.ui.scenario.view;

import atg.ui.expreditor.ExpressionPanel;
import atg.ui.process.common.ProcessUtilities;
import atg.ui.process.editor.ProcessEditor;
import atg.ui.process.model.ProcessExpressionNode;
import atg.ui.process.model.ProcessRootNode;
import atg.ui.process.view.ProcessExpressionView;
import atg.ui.seqeditor.view.DetailEditor;
import atg.ui.seqeditor.view.expression.DefaultExpressionDetailEditor;

public class ScenarioTemplateExpressionView
    extends ProcessExpressionView {
  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/view/ScenarioTemplateExpressionView.java#2 $$Change: 651448 $";

  /**
   * Looked up once in the constructor. The cast requires the node's segment to sit directly under
   * a ProcessRootNode, otherwise it throws ClassCastException.
   */
  private ProcessRootNode mRootNode;

  public ScenarioTemplateExpressionView(ProcessEditor pEditor,
                        ProcessExpressionNode pNode) {
    super(pEditor, pNode);

    /**
     * The node is inside a process segment which is inside a root node
     **/

    mRootNode = (ProcessRootNode) (ProcessUtilities.getSegmentNode(pNode).getParent());
  }

  /**
   * Overridden so that we can set the external placeholders for
   * the expression node
   **/

  public DetailEditor createOpenedView() {
    // Relies on the superclass returning a DefaultExpressionDetailEditor.
    DefaultExpressionDetailEditor editor =
        (DefaultExpressionDetailEditor) super.createOpenedView();
    ExpressionPanel panel = editor.getExpressionPanel();

    /**
     * Scenario segments use external slots to identify placeholders
     * which live at the root node level
     **/

    panel.setAllowPlaceholders(true);
    // The root's placeholders are read each time an opened view is created. An editor already open
    // keeps the set it was given.
    panel.setExternalPlaceholders(mRootNode.getPlaceholders());

    return editor;
  }
}
