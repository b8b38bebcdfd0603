/*
 * Shows a scenario segment node with a label that displays the segment's priority next to its
 * name. The label also passes renamed text to the editor's task. graphNodeChanged pushes the
 * current priority back into the label after each node change.
 */
package atg.ui.scenario.view;

import atg.ui.process.editor.ProcessEditor;
import atg.ui.process.model.SegmentNode;
import atg.ui.process.view.EditableSegmentPanel;
import atg.ui.seqeditor.view.DetailedView;
import atg.ui.seqeditor.view.ViewFactory;

public class ScenarioSegmentPanel
    extends EditableSegmentPanel {
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/view/ScenarioSegmentPanel.java#2 $ $Change: 651448 $";

  public ScenarioSegmentPanel(ProcessEditor pEditor,
                               SegmentNode pSegmentNode,
                               ViewFactory pViewFactory) {
    super(pEditor, pSegmentNode, pViewFactory);
  }

  /**
   * Update the priority display on the label whenever it changes
   **/

  public void graphNodeChanged() {
    super.graphNodeChanged();
    // Runs after the inherited refresh. updatePriority casts the segment label to
    // ScenarioSegmentLabelPanel, which holds for labels built by createLabelPanel.
    updatePriority();
  }

  /**
   * Choose a label that has an embedded priority display
   **/

  protected DetailedView createLabelPanel() {
    String name = (String) getSequenceableNode().getUserObject();
    int priority = ((SegmentNode) getSequenceableNode()).getPriority();

    return new ScenarioSegmentLabelPanel( name, priority ) {
	public final static String CLASS_VERSION =
	  "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/view/ScenarioSegmentPanel.java#2 $$Change: 651448 $";

        public void labelEdited(String pText) {
	  // The rename goes through the task together with the node, rather than updating the label
	  // directly. The label panel calls this only for a committed, non-empty and changed name.
	  ScenarioSegmentPanel.this.getProcessEditor().getTask().
	    changeSegmentName((SegmentNode) ScenarioSegmentPanel.this.getSequenceableNode(), pText);
        }
      };
  }

  protected void updatePriority() {
    ((ScenarioSegmentLabelPanel) getSegmentLabel()).
	setPriority(((SegmentNode)(getSequenceableNode())).getPriority());
  }
}
