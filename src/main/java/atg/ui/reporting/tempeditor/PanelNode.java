package atg.ui.reporting.tempeditor;

import atg.xcl.XclContext;

import javax.swing.JPanel;

/**
 * Keeps track of parts of the layout: a context together with
 * the panel it refers to.
 **/
public class PanelNode
{
    //-------------------------------------
    // Constants
    //-------------------------------------

    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/PanelNode.java#2 $$Change: 651448 $";

    //-------------------------------------
    // Member variables
    //-------------------------------------

    /**
     * The XclContext tied to the layout.
     */
    XclContext mContext;

    /**
     * The panel that is referenced.
     */
    JPanel mValuePanel;

    //-------------------------------------
    // Constructor
    //-------------------------------------

    /**
     * Creates a new panel node for the given context and panel.
     */
    public PanelNode (XclContext pContext, JPanel pPanel) {
        // Both values are kept as given, with no null check.
        mContext = pContext;
        mValuePanel = pPanel;
    }

    //-------------------------------------
    // Methods
    //-------------------------------------

    /**
     * Retrieves the XclContext.
     */
    public XclContext getContext () {
        // Returns the same context passed to the constructor.
        return mContext;
    }

    /**
     * Retrieves the panel referenced.
     */
    public JPanel getPanel () {
        // Returns the same panel passed to the constructor.
        return mValuePanel;
    }
}
