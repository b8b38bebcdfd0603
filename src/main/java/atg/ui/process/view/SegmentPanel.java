package atg.ui.process.view;

import atg.ui.process.editor.ProcessEditor;
import atg.ui.process.model.SegmentNode;
import atg.ui.seqeditor.view.Connector;
import atg.ui.seqeditor.view.SequencePanel;
import atg.ui.seqeditor.view.SequenceableView;
import atg.ui.seqeditor.view.StopLabel;
import atg.ui.seqeditor.view.ViewFactory;

import javax.swing.BorderFactory;

/**
 * Viewer for a SegmentNode
 *
 */
public class SegmentPanel
  extends SequencePanel
{
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/view/SegmentPanel.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Members
  //-------------------------------------
  private ProcessEditor mEditor;

  //-------------------------------------
  // Methods
  //-------------------------------------

  /**
   * Constructor.
   * @param pEditor the editor
   * @param pSegmentNode the segment node for this segment
   * @param pViewFactory the factory for creating views
   */
  public SegmentPanel(ProcessEditor pEditor, SegmentNode pSegmentNode, ViewFactory pViewFactory)
  {
    super(pSegmentNode, pViewFactory);

    mEditor = pEditor;

    // Add space between the connector line and a stop node on the parent output
    setBorder(BorderFactory.createEmptyBorder(0, 0, 0, StopLabel.DEFAULT_SIZE.height/2));
  }
  /*Constructor*/
  
  /**
   * Override to set with a special stop label.
   */
  protected SequenceableView createEndingComponent()
  {
    // The ending label is built on the segment node itself, so its traversal status and restart
    // arrow reflect this segment's scope.
    return new ProcessStopLabel(getSequenceableNode());
  }
  /*createEndingComponent*/


  /**
   * Override to use the view factory to create the connector,
   * so that it can have a selectable drop target.
   */
  protected Connector createEndingConnector()
  {
    // Both node arguments are null; the connector knows only the segment as parent, and the
    // factory still gives it a drop target.
    return getViewFactory().createConnector( getSequenceableNode(), null, null );
  }
  /*createEndingConnector*/

  
  /**
   * Returns the editor
   * @return the editor
   */
  public ProcessEditor getProcessEditor()
  {
    return mEditor;
  }
  /*getProcessEditor*/
}
/*SegmentPanel*/
