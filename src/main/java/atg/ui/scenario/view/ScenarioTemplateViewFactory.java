package atg.ui.scenario.view;

import atg.ui.process.editor.ProcessEditor;
import atg.ui.process.event.ProcessNodeViewMouseAdapter;
import atg.ui.process.model.ProcessExpressionNode;
import atg.ui.seqeditor.model.SequenceableNode;
import atg.ui.seqeditor.view.SequenceableNodeView;

public class ScenarioTemplateViewFactory
    extends ScenarioViewFactory {
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/view/ScenarioTemplateViewFactory.java#2 $$Change: 651448 $";

  public ScenarioTemplateViewFactory(ProcessEditor pEditor) {
    super(pEditor);
  }

  /**
   * For scenario templates, expressions are displayed differently
   * than for less specialized ProcessTasks
   *
   * @param pNode - the node whose view will be created
   * @return a specialized expression view for expression nodes,
   *         otherwise the inherited view
   **/

  public SequenceableNodeView createNodeView(SequenceableNode pNode) {

    // Only expression nodes get the template view. Root, segment and all other nodes go to
    // ScenarioViewFactory.
    if (pNode instanceof ProcessExpressionNode) {
      ScenarioTemplateExpressionView tView =
          new ScenarioTemplateExpressionView(getProcessEditor(),
                                     (ProcessExpressionNode) pNode);
      // The adapter is built with tView. No reference to it is kept here.
      new ProcessNodeViewMouseAdapter(getProcessEditor(), tView);
      return tView;
    }

    return super.createNodeView(pNode);
  }

}
