package atg.ui.workflow.view;

import atg.ui.seqeditor.view.CompositePanel;
import atg.ui.seqeditor.view.DetailedView;
import atg.ui.seqeditor.view.ViewFactory;
import atg.ui.workflow.model.TaskNode;

import java.awt.Component;

/**
 * Composite panel for a workflow task node that forwards the DetailedView editing calls to its
 * TaskAttributesView child, if it has one. The child is found by scanning the panel's components
 * and then cached, so all editing state reported or changed here is that child's.
 */
public
class TaskView
extends CompositePanel
implements DetailedView
{
    //-------------------------------------
    /**
     * Class version string
     */
    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/view/TaskView.java#2 $$Change: 651448 $";

    //-------------------------------------
    private TaskAttributesView           mAttributesView;

    //-------------------------------------
    public
    TaskView (TaskNode     pNode,
	             ViewFactory  pViewFactory)
    {
        super (pNode, pViewFactory);
    }

    // From DetailedView
    public void
    startEditingDetails()
    {
        TaskAttributesView view = getAttributesView();
        if (view != null) {
            view.startEditingDetails();
        }
    }

    public void
    stopEditingDetails (boolean  pCommit)
    {
        TaskAttributesView view = getAttributesView();
        if (view != null) {
            view.stopEditingDetails (pCommit);
        }
    }

    public boolean
    isEditingDetails()
    {
        TaskAttributesView view = getAttributesView();

        // Without an attributes child the task never reports editing, and the start and stop calls
        // do nothing.
        return (view != null ? view.isEditingDetails() : false);
    }

    //-------------------------------------
    private TaskAttributesView
    getAttributesView()
    {
        // Until a child is found the scan repeats on every call. The first TaskAttributesView in
        // component order is taken, and once cached it is not looked up again.
        if (mAttributesView == null) {
	           int  numChildren = getComponentCount();
            for (int i = 0; i < numChildren; i++) {
                Component child = getComponent (i);
                if (child instanceof TaskAttributesView) {
                    mAttributesView = (TaskAttributesView)child;
                    break;
                }
	           }
        }
        return mAttributesView;
    }
}
