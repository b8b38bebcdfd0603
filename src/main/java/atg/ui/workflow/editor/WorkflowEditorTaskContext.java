package atg.ui.workflow.editor;

import atg.ui.process.editor.ProcessEditorTaskContext;
import atg.ui.workflow.task.WorkflowTaskContext;

/**
 * This interface represents a Workflow editing task context.
 */
public interface WorkflowEditorTaskContext
	extends ProcessEditorTaskContext
{
	/**
	 * CLASS_VERSION
	 * String constant containing the CVS version.
	 */
	public static String CLASS_VERSION =
			"$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/editor/WorkflowEditorTaskContext.java#2 $$Change: 651448 $";

    /**
     * WorkflowEditorTask returns its registry task context cast to this type.
     */
    public WorkflowTaskContext getWorkflowTaskContext();

} // interface WorkflowEditorTaskContext
