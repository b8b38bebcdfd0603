package atg.ui.workflow.editor;

import atg.ui.process.editor.ProcessEditorPanel;
import atg.ui.process.editor.ProcessEditorTaskContext;
import atg.ui.seqeditor.view.ViewFactory;
import atg.ui.workflow.view.WorkflowViewFactory;

/**
 * This is the panel that displays and edits a workflow.
 */
public class WorkflowEditorPanel
    extends    ProcessEditorPanel
    implements WorkflowEditor
{
	/**
	 * CLASS_VERSION
	 * String constant containing the CVS version.
	 */
	public static String CLASS_VERSION =
			"$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/editor/WorkflowEditorPanel.java#2 $$Change: 651448 $";

    public WorkflowEditorPanel(ProcessEditorTaskContext pTaskContext)
    {
        super(pTaskContext);
    } // constructor

    public WorkflowEditorTaskContext getWorkflowEditorTask()
    {
        // The cast assumes the panel was built with a WorkflowEditorTaskContext; any other task
        // context throws ClassCastException here.
        return (WorkflowEditorTaskContext)getTask();
    } // getWorkflowEditorTask

    protected ViewFactory createViewFactory()
    {
        // Supplies workflow views in place of the base process views.
        return new WorkflowViewFactory(this);
    } // createViewFactory


} // class WorkflowEditorPanel
