package atg.ui.process.view;

import atg.ui.seqeditor.model.BranchNode;
import atg.ui.seqeditor.model.SequenceableNode;
import atg.ui.seqeditor.view.Connector;
import atg.ui.seqeditor.view.SequencePanel;
import atg.ui.seqeditor.view.SequenceableView;
import atg.ui.seqeditor.view.ViewFactory;

/**
 * The ProcessSequenceEditor graphical element for a branch within a fork
 * in a sequence.
 *
 * @see ProcessForkPanel
 * @see BranchEndpoint
 * @see atg.ui.seqeditor.view.SequencePanel
 *
 */
public class BranchPanel extends SequencePanel {
  //-------------------------------------
  // static member variables
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/view/BranchPanel.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member variables
  //-------------------------------------
  private BranchEndpoint mEndpoint;
  //-------------------------------------
  // constructors
  //-------------------------------------
  public BranchPanel(BranchNode pBranchNode, ViewFactory pViewFactory) {
    // mEndpoint has no initializer. If the superclass constructor builds the starting component,
    // the endpoint stored during that call is not reset to null afterwards.
    super(pBranchNode, pViewFactory);
  } // end of constructor
  //-------------------------------------
  // overridden methods
  //-------------------------------------
  /** Propagate highlighting down into endpoint */
  public void setHighlighted(int pHighlighted) {
    super.setHighlighted(pHighlighted);
    // The endpoint exists only after createStartingComponent has run, so highlighting set before
    // then is not passed on.
    if(mEndpoint != null)
      mEndpoint.setHighlighted(pHighlighted);
  } // end of setHighlighted method

  /** Return an endpoint connector component */
  protected SequenceableView createStartingComponent() {
    SequenceableNode node = getSequenceableNode();
    // The existing endpoint is reused and only its node is rebound, so getEndpoint and highlight
    // propagation keep pointing at the component that is actually displayed.
    if(mEndpoint == null)
      mEndpoint = new BranchEndpoint(node);
    else
      mEndpoint.setSequenceableNode(node);

    return mEndpoint;
  }

  /** Create an endpoint connector */
  protected Connector createEndingConnector() {
    // The connector has no left or right neighbour node.
    return getViewFactory().createConnector(getSequenceableNode(),
                                            null, null);
  }
  //-------------------------------------
  // methods
  //-------------------------------------
  public BranchEndpoint getEndpoint() {
    // This is null until createStartingComponent has run.
    return mEndpoint;
  }
} // end of BranchPanel class
