package atg.ui.process.view;

import atg.ui.process.editor.ProcessEditor;
import atg.ui.process.model.SegmentNode;
import atg.ui.seqeditor.view.DetailedView;
import atg.ui.seqeditor.view.EditableLabelPanel;
import atg.ui.seqeditor.view.SequenceableView;
import atg.ui.seqeditor.view.ViewFactory;

import java.awt.Component;

/**
 * The ProcessSequenceEditor graphical element for a segment in a
 * sequence.  The label for the segment can be edited.
 *
 * @see atg.ui.seqeditor.view.EditableLabelPanel
 * @see SegmentPanel
 *
 */
public class EditableSegmentPanel extends SegmentPanel
  implements DetailedView {
  //-------------------------------------
  // static members
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/view/EditableSegmentPanel.java#2 $$Change: 651448 $";

  //-------------------------------------
  // members
  //-------------------------------------
  /** Segment label */
  private DetailedView mSegmentLabel;
  //-------------------------------------
  // constructors
  //-------------------------------------
  /**
   * Constructor specifying a sequence editor,
   * a segment node, and a view factory.
   */
  public EditableSegmentPanel(ProcessEditor pEditor,
                      SegmentNode pSegmentNode,
                      ViewFactory pViewFactory) {
    // mSegmentLabel has no initializer, so a label created by createStartingComponent during the
    // superclass constructor is kept.
    super(pEditor, pSegmentNode, pViewFactory);
  } // end of constructor
  //-------------------------------------
  // implements DetailedView
  //-------------------------------------
  // edit details of label
  public void startEditingDetails() {
    // All DetailedView calls delegate to the label and throw NullPointerException if
    // createStartingComponent has not run yet.
    mSegmentLabel.startEditingDetails();
  }
  // end editing details of label
  public void stopEditingDetails(boolean pCommit) {
    mSegmentLabel.stopEditingDetails(pCommit);
  }
  // are we editing label?
  public boolean isEditingDetails() {
    return mSegmentLabel.isEditingDetails();
  }
  // propegate selection to label
  public void setSelected(int pSelected) {
    // Selection is forwarded so the label's drawn state follows the panel.
    super.setSelected(pSelected);
    mSegmentLabel.setSelected(pSelected);
  }
  // propegate highlighting to label
  public void setHighlighted(int pHighlighted) {
    // Highlighting is forwarded for the same reason as selection.
    super.setHighlighted(pHighlighted);
    mSegmentLabel.setHighlighted(pHighlighted);
  }
  //-------------------------------------
  // overridden methods
  //-------------------------------------
  /** Creates an editable label panel for the segment */
  protected SequenceableView createStartingComponent() {
    // create label component for editing segment title
    mSegmentLabel = createLabelPanel();
    // Each call replaces the stored label, and every delegating method uses the latest one.
    return mSegmentLabel;
  }

  // update label on graph events
  public void graphNodeChanged() {
    // allow base class to handle events
    super.graphNodeChanged();

    // update label
    updateLabel();
  }
  //-------------------------------------
  // methods
  //-------------------------------------
  /** Return the editable label panel */
  public final DetailedView getSegmentLabel() {
    return mSegmentLabel;
  }
  /**
   * Returns the mouse target component for this detailed view.
   */
  public java.awt.Component getMouseTarget() {
    // The cast requires createLabelPanel to return a Component. updateLabel also casts the label
    // to EditableLabelPanel, so an override must return that type.
    return (Component)mSegmentLabel;
  }
  /**
   * Creates a label panel for the segment name.
   */
  protected DetailedView createLabelPanel() {
    // create label component for editing segment title
    return new EditableLabelPanel((String)getSequenceableNode().getUserObject()) {
      // The edit goes to the task rather than changing the text here. The displayed text is
      // refreshed from the node's user object in updateLabel, which graphNodeChanged calls.
      public void labelEdited(String pText) {
        // notify model
        EditableSegmentPanel.this.getProcessEditor().getTask().changeSegmentName(
            (SegmentNode)EditableSegmentPanel.this.getSequenceableNode(),
            pText);
      }
    };
  }

  /** Update segment label */
  protected void updateLabel() {
    ((EditableLabelPanel)mSegmentLabel).setText((String)getSequenceableNode().getUserObject());
  }
} // end of EditableSegmentPanel class
