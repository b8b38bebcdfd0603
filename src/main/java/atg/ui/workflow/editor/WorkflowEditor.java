package atg.ui.workflow.editor;

import atg.ui.process.editor.ProcessEditor;

/**
 * This interface defines the interface to an editor that is used for
 * viewing and editing workflows.
 */
public interface WorkflowEditor
    extends    ProcessEditor
{
	/**
	 * CLASS_VERSION
	 * String constant containing the CVS version.
	 */
	public static String CLASS_VERSION =
			"$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/editor/WorkflowEditor.java#2 $$Change: 651448 $";

    /**
     * Returns the workflow-specific task context; WorkflowEditorPanel gets it by casting its
     * generic task.
     */
    public abstract WorkflowEditorTaskContext getWorkflowEditorTask();

} // interface WorkflowEditor
