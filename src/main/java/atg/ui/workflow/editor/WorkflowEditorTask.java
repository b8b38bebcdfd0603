/*
 * Extends the process editor task for workflows. It adds workflow resources and menu items,
 * supplies a workflow panel, and builds task, outcome and fork nodes that it inserts into that
 * panel. It also decides which editing actions are enabled for the current selection. The save and
 * migrate checks ask the process client whether the process already has individual instances, and
 * refuse when it does.
 */
package atg.ui.workflow.editor;

import atg.process.ProcessException;
import atg.ui.common.DevResourceBundle;
import atg.ui.common.HelpAction;
import atg.ui.common.UIUtilities;
import atg.ui.common.registry.RegistryTaskContext;
import atg.ui.expreditor.ChoiceRule;
import atg.ui.process.editor.ProcessEditorPanel;
import atg.ui.process.editor.ProcessEditorTask;
import atg.ui.process.model.ProcessForkNode;
import atg.ui.process.model.ProcessNodeFactory;
import atg.ui.process.rmi.ProcessClient;
import atg.ui.seqeditor.model.BranchNode;
import atg.ui.seqeditor.model.SequenceableNode;
import atg.ui.seqeditor.view.Connector;
import atg.ui.workflow.model.TaskAttributesNode;
import atg.ui.workflow.model.TaskNode;
import atg.ui.workflow.model.WorkflowNodeFactory;
import atg.ui.workflow.model.WorkflowStartNode;
import atg.ui.workflow.task.WorkflowTaskContext;
import atg.ui.xuill.Xuill;
import atg.xcl.XclContext;
import atg.xcl.XclTemplate;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * This is a TaskContext for working with Workflows.  It provides
 * a customized menu.
 */
public class WorkflowEditorTask
	extends    ProcessEditorTask
    implements WorkflowEditorTaskContext
{
	/**
	 * CLASS_VERSION
	 * String constant containing the CVS version.
	 */
	public static String CLASS_VERSION =
			"$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/editor/WorkflowEditorTask.java#2 $$Change: 651448 $";

	public static DevResourceBundle RESOURCES =
    	DevResourceBundle.getBundle("atg.ui.workflow.editor.WorkflowEditorTaskResources");

	/**
	* true, if can save non migratable workflow process definitions.
	* this is set true, allows saving workflow even
	* if the changes made are such that those changes cannot be
	* applied to an existing running process. 
	* 
	* value: true 
	*/
	public static boolean ALLOW_SAVE_NON_MIGRATABLE_PROCESS = true;

    private static XclTemplate sMenuTemplate;

    // Constructor

    public WorkflowEditorTask (RegistryTaskContext pRegistryTaskContext, String pItemPath, ProcessClient pProcessClient, boolean pEdit)
    {
    	super(pRegistryTaskContext, pItemPath, pProcessClient, pEdit);

		// Runs after the base constructor, so the workflow strings join the task's resources and
		// lookups through getResources also find workflow keys.
		getResources().insertBundle (RESOURCES);
	}


	/**
	 * Implemented to fill in the menu xuill.
	 */
    protected void buildMenuDefinition(XclContext pContext) 
    {
    	// The base menu is built first, then the workflow template adds its elements to the same
    	// context, which the lookups below read.
    	super.buildMenuDefinition(pContext);

		// The template is kept in a static field, so it is loaded once and shared by every later
		// instance.
		if (sMenuTemplate == null) {
			sMenuTemplate = Xuill.getTemplate
				("atg.ui.workflow.editor.WorkflowEditorTaskMenu");
		}

		sMenuTemplate.buildContext(pContext);

		HelpAction help = (HelpAction)pContext.getElement("Help");
		help.setHelpID("workflowEditorTaskHelpURL");

		// If there are no event elements defined in the grammar, then
		// remove the action for creating event elements.
		ChoiceRule eventChoice = (ChoiceRule)getProcessTaskContext().getGrammar().getConstruct
			("event-element");
		// With no event choices in the grammar, the create-event item is removed from the
		// connector popup. Only the first match is removed, and the immediate return keeps the
		// loop from reading shifted indexes after the removal.
		if (eventChoice.getNumElements() < 1){
			JPopupMenu popupMenu = (JPopupMenu)pContext.getElement("ConnectorPopup");
			Action eventAction = (Action)pContext.getElement("CreateEventElement");
			int numItems = popupMenu.getComponentCount();
			// An item matches when its action is the create-event action, or when that action is
			// one of its action listeners.
			for (int i=0;i<numItems;i++){
				Component c = popupMenu.getComponent(i);
				if (c instanceof JMenuItem){
					JMenuItem item = (JMenuItem)c;
					if (item.getAction() == eventAction){
						popupMenu.remove(i);
						return;
					}
					// Menu items may have the action registered as a listener only
					ActionListener[] listeners = item.getListeners(ActionListener.class);
					for (int j=0;j<listeners.length;j++){
						if (listeners[j] == eventAction){
							popupMenu.remove(i);
							return;
						}
					}
				}
			}
		}
    }


    protected ProcessEditorPanel createProcessEditorPanel()
    {
        return new WorkflowEditorPanel(this);
    }

	/**
	 * Determines if editor can save a process definition that is invalid.
	 * @return false
	 */
    protected boolean canSaveInvalidProcess()
    {
        return false;
    }

	/**
	 * Determines whether editor can save a process definition that
	 * would modify an existing workflow.
	 * @return false if the process has individual instances, otherwise
	 * the value of ALLOW_SAVE_NON_MIGRATABLE_PROCESS.
	 */
	protected boolean canSaveNonMigratableProcess() {
		ProcessClient pc = getProcessClient();
		try {
			// A process with individual instances can never be saved with non-migratable changes.
			// Otherwise the public static flag decides, and it is true unless reassigned.
			if (pc.processHasIndividualInstances(getItemPath())) {
				return false;
			}
		} catch (ProcessException e) {
			// A failed instance check is thrown as an unchecked exception, so it is never read as
			// permission to save.
			throw new RuntimeException(e);
		}
		return ALLOW_SAVE_NON_MIGRATABLE_PROCESS;
	}

    protected boolean canMigrate()
        throws ProcessException
    {
        ProcessClient pc = getProcessClient();
        try {
            if (pc.processHasIndividualInstances(getItemPath())){
                return false;
            } 
        } catch (ProcessException e) {
            throw new RuntimeException(e);
        }
        return super.canMigrate();
    }

    public final WorkflowEditorPanel getWorkflowEditorPanel()
    {
        return (WorkflowEditorPanel)getProcessEditorPanel();
    } // getWorkflowEditorPanel

    public final WorkflowTaskContext getWorkflowTaskContext()
    {
        return (WorkflowTaskContext)getRegistryTaskContext();
    }

    public void createTaskElement()
    {
        WorkflowNodeFactory nodeFactory = getWorkflowTaskContext().getWorkflowNodeFactory();

        WorkflowEditorPanel panel = getWorkflowEditorPanel();

        // A new task holds an attributes node, then an exclusive fork with one branch that starts
        // with an outcome node.
        TaskNode task = nodeFactory.createTaskNode();
        TaskAttributesNode atts = nodeFactory.createTaskAttributesNode();

        ProcessForkNode fork = nodeFactory.createForkNode();
        // updateActionStatus looks for an exclusive fork when it decides whether to allow outcome
        // insertion at the head of a branch.
        fork.setExclusive(true);
        BranchNode branch = nodeFactory.createBranchNode();
        fork.add(branch);
        branch.add(nodeFactory.createOutcomeNode());

        task.add(atts);
        task.add(fork);

        panel.insertNode(task, getActionText("CreateTaskElement"), true, true);
    }

    public void createOutcomeElement()
    {
        SequenceableNode node = getWorkflowTaskContext().getWorkflowNodeFactory().createOutcomeNode();
        getWorkflowEditorPanel().insertNode(node, getActionText("CreateOutcomeElement"), true, true);
    } // createOutcomeElement


    public void createWorkflowFork()
    {
        ProcessNodeFactory nodeFactory = getProcessTaskContext().getNodeFactory();

        ProcessForkNode node = nodeFactory.createForkNode();
        // This fork is synchronized, not exclusive, and starts with two empty branches, so it
        // never opens the outcome-only case.
        node.setSynchronized(true);
        node.add(nodeFactory.createBranchNode());
        node.add(nodeFactory.createBranchNode());

        getWorkflowEditorPanel().insertNode(node, getActionText("CreateWorkflowFork"), false, false);
    } // createWorkflowFork

	public void updateActionStatus()
	{
		// The base class sets its action states first, and the lines below override some of them,
		// so this order must be kept.
		super.updateActionStatus();

        WorkflowEditorPanel panel = getWorkflowEditorPanel();

        // For example, an editable task with a loaded model, whose client is neither the editor
        // server nor in edit-only mode, gets false here, so no workflow node can be created.
        boolean editable = isEditable() && (panel.getModel() != null) &&
           (getProcessClient().isProcessEditorServer() || getProcessClient().isEditOnlyMode());

		setActionEnabled("CreateTaskElement", editable);
		// Off by default; only the exclusive-branch case below turns it on.
		setActionEnabled("CreateOutcomeElement", false);
		setActionEnabled("CreateWorkflowFork", editable);

		panel.getSelectionPaths();

		if (panel.getSelectedNode() instanceof WorkflowStartNode) {
			setActionEnabled("cut", false);
			setActionEnabled("copy", false);
			setActionEnabled("delete", false);
		}

		Connector connector = panel.getSelectedConnector();

		if (editable && (connector != null))
		{
			SequenceableNode parent = connector.getParentNode();
			SequenceableNode leftNode = connector.getLeftNode();
			connector.getRightNode();
			SequenceableNode grandParent = (SequenceableNode)parent.getParent();

			// This matches a connector at the very start of a branch, with no node to its left,
			// inside an exclusive fork. There only outcomes may be inserted, so every other
			// creation action is switched off.
			if ((parent instanceof BranchNode) && (grandParent instanceof ProcessForkNode) &&
				((ProcessForkNode)grandParent).isExclusive() && (leftNode == null))
			{
				setActionEnabled("CreateTaskElement", false);
				setActionEnabled("CreateOutcomeElement", editable);
				setActionEnabled("CreateConditionElement", false);
				setActionEnabled("CreateActionElement", false);
				setActionEnabled("CreateJumpElement", false);
				setActionEnabled("CreateOtherwiseElement", false);
				setActionEnabled("CreateStopElement", false);
				setActionEnabled("CreateFork", false);
				setActionEnabled("CreateRandomizedFork", false);
				setActionEnabled("CreateWorkflowFork", false);
			}
		}
	}
	
	/**
	 * Creates an image of the editor's workflow.
	 * @see ProcessEditorTask#createImage()
	 */ 
	@Override
	public void createImage() {
		// The finally block ends the busy state even if image creation throws.
		UIUtilities.startBusyOperation(mPanel);
		try {
			// default if we are not in the context of workflow and create image
			if(!"workflow".equals(sLastEditorUsed)) {
				sCurrentImageFile = getTaskDisplayName();
			}
			sLastEditorUsed = "workflow";

			doCreateImage();
		} finally {
			UIUtilities.endBusyOperation(mPanel);
		}
	}
}
