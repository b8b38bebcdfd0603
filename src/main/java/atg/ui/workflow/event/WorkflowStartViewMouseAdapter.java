package atg.ui.workflow.event;

import atg.ui.process.editor.ProcessEditor;
import atg.ui.process.event.ProcessViewMouseAdapter;
import atg.ui.workflow.view.WorkflowStartView;

import java.awt.Component;

/**
 * WorkflowStartViewMouseAdapter handles mouse events on the Workflow Start view.
 * In this case, the motion events are targeted on the closed view of the
 * Workflow Start view.
 */
public class WorkflowStartViewMouseAdapter extends ProcessViewMouseAdapter {
    //-------------------------------------
    // Member variables
    //-------------------------------------
    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/event/WorkflowStartViewMouseAdapter.java#2 $$Change: 651448 $";

    //-------------------------------------
    // Member functions
    //-------------------------------------

    /**
     * Creates a WorkflowStartViewMouseAdapter associated to a particular
     * workflow editor
     */
    public WorkflowStartViewMouseAdapter(ProcessEditor pEditor,
                                         WorkflowStartView pPanel) {
        // The panel passed here is the WorkflowStartView that getMouseTarget later casts
        // getSequenceableView() back to.
        super(pEditor, pPanel);
    }

    /**
     * Mouse handling is aimed at the closed view of the start view rather than the start view
     * itself. The cast holds only while the sequenceable view is a WorkflowStartView.
     */
    protected Component getMouseTarget() {
        return (Component)((WorkflowStartView)getSequenceableView()).getClosedView();
    }
}
