/*
 * Holds the string names of workflow grammar constructs and a label key attribute, for code that
 * looks these up by name.
 */
package atg.ui.workflow.common;

/**
 * Constants for Workflow.
 */
public interface WorkflowConstants {

	/**
	* CVS revision number
	*/
	public static String CLASS_VERSION =
			"$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/common/WorkflowConstants.java#2 $$Change: 651448 $";

    /* Grammar constructs */

    public static final String ATTRIBUTE_LIST_CONSTRUCT = "attribute-list";
    /**
     * Editing a value changes which construct any lookup by that name finds.
     */
    public static final String OUTCOME_EVENT_CONSTRUCT = "outcome-event-element";
    public static final String START_WORKFLOW_EVENT_CONSTRUCT = "start-workflow-event-element";
    public static final String TASK_CONSTRUCT = "task-element";

    public static final String LABEL_KEY_ATTR = "labelKey";

} // WorkflowConstants
