package atg.ui.scenario.task;

import atg.process.registry.ProcessTreeObject;
import atg.security.StandardAccessRights;
import atg.service.registry.RegistryException;
import atg.service.registry.RegistryTreeObject;
import atg.ui.common.DevOptionPane;
import atg.ui.common.DevResourceBundle;
import atg.ui.common.HelpAction;
import atg.ui.common.UIUtilities;
import atg.ui.common.registry.interim.RegistryBrowser60;
import atg.ui.hub.task.TransientTask;
import atg.ui.process.model.ProcessRootNode;
import atg.ui.scenario.editor.ScenarioInstanceEditorTask;
import atg.ui.seqeditor.model.SequenceableNode;
import atg.ui.xuill.Xuill;
import atg.xcl.XclContext;
import atg.xcl.XclTemplate;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * Task for the Scenario Instances tool.
 *
 */
public class ScenarioInstanceTask extends ScenarioTask {

    //-------------------------------------
    // Class members
    //-------------------------------------

    /**
     * Class version string.
     */
    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/task/ScenarioInstanceTask.java#2 $$Change: 651448 $";

    /**
     * Resources for this class.
     */
    public static DevResourceBundle RESOURCES = DevResourceBundle.getBundle("atg.ui.scenario.task.ScenarioInstanceTaskResources");

    /**
     * The <code>XclTemplate</code> for the menu definition.
     */
    private static XclTemplate sMenuTemplate;


    //-------------------------------------
    // Constructors
    //-------------------------------------

    /**
     * Creates a <code>ScenarioInstanceTask</code> instance.
     */
    public ScenarioInstanceTask(String pTaskKey, String pScenarioClientToolKey) {
        // The superclass constructor sets up the shared resources first. This class's bundle is
        // then inserted into them, so getResourceString can find keys such as enableScenarioTitle.
        super(pTaskKey, pScenarioClientToolKey);
        getResources().insertBundle(RESOURCES);
    }


    //-------------------------------------
    // ProcessTask methods
    //-------------------------------------

    /**
     * Builds the menu definition.
     */
    protected void buildMenuDefinition(XclContext pContext) {
        // First, read in the menu definition template if we haven't already.
        if (sMenuTemplate == null) {
            // The template is read once and kept in a static field, so every instance of this task
            // shares it.
            sMenuTemplate = Xuill.getTemplate("atg.ui.scenario.task.ScenarioInstanceTaskMenu");
        }

        // Next, add the task's locale-specific resources to the given context.
        pContext.addBundle(RESOURCES.getBundle());

        // Next, build the menu definition from the superclass's menu definition.
        super.buildMenuDefinition(pContext);
        // This runs after the superclass has filled the same context, so the template's elements
        // are added to the base menu. The bundle added above is already in the context when either
        // build runs.
        sMenuTemplate.buildContext(pContext);
        // The cast assumes the built menu has a "Help" element that is a HelpAction. If it is
        // missing, setHelpID throws a NullPointerException.
        HelpAction help = (HelpAction)pContext.getElement("Help");
        help.setHelpID("scenariosHelpURL");
    }


    /**
     * Retrieves an array of <code>Action</code>s for the currently selected tree object type.
     */
    protected Action[] getItemActions() {
        // Put the enable/disable actions and a separator ahead of the base actions.
        Action[] baseActions = super.getItemActions();
        XclContext menuDefinition = getMenuDefinition();
        Vector v = new Vector();
        v.addElement(menuDefinition.getElement("EnableScenario"));
        v.addElement(menuDefinition.getElement("DisableScenario"));
        // The null entry stands for the separator between the enable/disable actions and the base
        // actions.
        v.addElement(null);
        for (int i = 0; i < baseActions.length; ++i) {
            v.addElement(baseActions[i]);
        }

        // The array is always three longer than the base actions; for example, 5 base actions give
        // 8 entries.
        Action[] actions = new Action[v.size()];
        v.copyInto(actions);
        return actions;
    }


    /**
     * Updates the status of all actions available in menus and in buttons. An action is enabled when it is appropriate
     * for the current context.
     */
    protected void updateActionStatus() {
        // Update common action status.
        super.updateActionStatus();

        // Get the currently selected object.
        ProcessTreeObject item = (ProcessTreeObject)getExplorer().getTable().getSelectedRegistryTreeObject();

        // Get its parent.
        RegistryTreeObject parent = null;
        if (item != null) {
            try {
                // A lookup failure only prints the trace. The parent then stays null, which leaves
                // both enable and disable off.
                parent = getBrowser().getItem(item.getParentPathname());
            } catch (RegistryException pException) {
                pException.printStackTrace();
            }
        }

        // Enable the process action if there is a selection and both it and its parent can be written.
        boolean canEnableOrDisable = (
            (item != null) &&
            (isEditable()) &&
            (item.hasAccess(StandardAccessRights.WRITE)) &&
            (parent != null) &&
            (parent.hasAccess(StandardAccessRights.WRITE))
        );
        // At most one of canEnable and canDisable is true, and both are false when
        // canEnableOrDisable is false.
        boolean canEnable = (canEnableOrDisable && !item.isEnabled());
        boolean canDisable = (canEnableOrDisable && item.isEnabled());
        boolean canModifyFolder = getScenarioInstanceExplorer().isFolderViewVisible();

        // Update action status.
        XclContext ctx = getMenuDefinition();
        ((Action)ctx.getElement("EnableScenario")).setEnabled(canEnable);
        ((Action)ctx.getElement("DisableScenario")).setEnabled(canDisable);
        // The folder actions are only switched off here and never switched on. While the folder
        // view is visible, they keep whatever state the superclass gave them.
        if (!canModifyFolder) {
            ((Action)ctx.getElement("RenameFolder")).setEnabled(false);
            ((Action)ctx.getElement("DeleteFolder")).setEnabled(false);
            ((Action)ctx.getElement("SetFolderOwner")).setEnabled(false);
            ((Action)ctx.getElement("SetFolderAcl")).setEnabled(false);
        }
    }


    /**
     * Creates an editor task.
     *
     * @param pItem The tree object being edited.
     * @param pEdit <code>true</code> if the file will be edited, <code>false</code> if it won't.
     */
    protected TransientTask createEditorTask(RegistryTreeObject pItem, boolean pEdit) {
        // enableScenario and disableScenario look up an open editor by this same pathname.
        return new ScenarioInstanceEditorTask(this, pItem.getPathname(), getScenarioClient(), pEdit);
    }


    /**
     * Creates a default scenario instance, or gets the default empty process (based on the superclass task's behavior),
     * if the template browser has no selection.
     */
    protected SequenceableNode createDefaultProcess() {
        ProcessTreeObject template = getScenarioInstanceBrowser().getTemplate();
        // createScenarioFromTemplate can still return null, when the template can't be read or the
        // user cancels the placeholder dialog.
        return (template != null) ? createScenarioFromTemplate(template) : super.createDefaultProcess();
    }


    /**
     * Creates the content panel.
     */
    protected Component createContentPanel() {
        return new ScenarioInstanceExplorer(getProjectModel(), getRegistryName());
    }


    /**
     * Accessor for component.
     */
    public final ScenarioInstanceExplorer getScenarioInstanceExplorer() {
        // This cast holds because createContentPanel builds a ScenarioInstanceExplorer; changing
        // one means changing the other.
        return (ScenarioInstanceExplorer)getContentPanel();
    }


    /**
     * Creates the registry browser.
     */
    protected RegistryBrowser60 createBrowser() {
        ScenarioInstanceBrowser browser = new ScenarioInstanceBrowser(getRegistryName(), this);
        // This depends on getContentPanel already returning the ScenarioInstanceExplorer.
        browser.setExplorer(getScenarioInstanceExplorer());
        return browser;
    }


    /**
     * Accessor for browser.
     */
    public final ScenarioInstanceBrowser getScenarioInstanceBrowser() {
        // This cast holds because createBrowser builds a ScenarioInstanceBrowser.
        return (ScenarioInstanceBrowser)getBrowser();
    }


    /**
     * Enables the currently selected scenario.
     */
    public void enableScenario() {
        // Get the currently selected object in the explorer table.
        ProcessTreeObject item = (ProcessTreeObject)getExplorer().getTable().getSelectedRegistryTreeObject();
        if (item == null) {
            return;
        }

        // A read-only scenario needs the user's confirmation. Declining stops the operation before
        // anything is loaded or saved.
        if (!isChangeToEnabledStateAllowed(item, getResourceString("enableScenarioTitle"))) {
            return;
        }

        // Check whether we're already editing it.
        ScenarioInstanceEditorTask editor = (ScenarioInstanceEditorTask)
                getTransientTaskManager().getTransientTask(item.getPathname());
        // When an editor already has the scenario open, the change is made through that editor
        // instead of loading and saving a separate copy here.
        if (editor != null) {
            // Tell the task to enable the scenario.
            editor.enableScenario();
            updateActionStatus();
        } else {
            // Load the scenario's root node.
            SequenceableNode rootNode = getRootNode(item, getRegistryName(), "enableScenarioTitle");
            // A null root node ends the operation with nothing changed or saved.
            if (rootNode == null) {
                return;
            }

            // Process the scenario to set node state.
            rootNode.validate(createScope());

            // If it's invalid, disallow enabling.
            if (rootNode.isInvalid()) {
                // An invalid scenario is never enabled or saved; the user only sees this error.
                DevOptionPane.showMessageDialog(
                    getComponent(),
                    getResourceString("enableInvalidScenarioError"),
                    getResourceString("enableScenarioTitle"),
                    JOptionPane.ERROR_MESSAGE);
            } else {
                // Enable the root, and save the process.
                rootNode.setEnabled(true);
                // The process is written back under the item's own pathname.
                saveProcess(rootNode, item.getPathname());
                updateActionStatus();
            }
        }
    }


    /**
     * Disables the currently selected scenario.
     */
    public void disableScenario() {
        // Get the currently selected object in the explorer table.
        ProcessTreeObject item = (ProcessTreeObject)getExplorer().getTable().getSelectedRegistryTreeObject();
        if (item == null) {
            return;
        }

        if (!isChangeToEnabledStateAllowed(item, getResourceString("disableScenarioTitle"))) {
            return;
        }

        // Check whether we're already editing it.
        ScenarioInstanceEditorTask editor = (ScenarioInstanceEditorTask)
                getTransientTaskManager().getTransientTask(item.getPathname());
        if (editor != null) {
            // Tell the task to disable the scenario.
            editor.disableScenario();
            updateActionStatus();
        } else {
            // Confirm that that's what to do.
            int result = DevOptionPane.showConfirmDialog(
                getComponent(),
                getResourceString("disableEnabledScenario"),
                getResourceString("disableScenarioTitle"),
                JOptionPane.YES_NO_OPTION);
            // Any answer other than Yes, including closing the dialog, cancels. Only the disable
            // path asks this; enabling never confirms.
            if (result != JOptionPane.YES_OPTION) {
                return;
            }

            // Load the scenario's root node.
            SequenceableNode rootNode = getRootNode(item, getRegistryName(), "disableScenarioTitle");
            if (rootNode == null) {
                return;
            }

            // Process the scenario to set node state.
            rootNode.validate(createScope());

            // Disable the root, and save the process.
            rootNode.setEnabled(false);
            // The process is written back under the item's own pathname.
            saveProcess(rootNode, item.getPathname());
            updateActionStatus();
        }
    }


    /**
     * Determines whether an enable or disable operation should be processed on the given process.
     *
     * @param pObject The object being changed.
     * @param pTitle The title of the dialog that will be shown to the user.
     * @return <code>true</code> if the change is allowed, <code>false</code> if not.
     */
    public boolean isChangeToEnabledStateAllowed(ProcessTreeObject pObject, String pTitle) {
        // If the item is readonly, confirm that they want to change its enable/disable
        // state.
        if (pObject.isReadonly()) {
            // Only read-only objects prompt the user; a writable object is always allowed. The
            // display name is the only argument passed to the message format.
            int result = DevOptionPane.showConfirmDialog(
                getComponent(),
                MessageFormat.format(getResourceString("enableDisableReadonlyScenario"),
                                     pObject.getDisplayName()),
                pTitle,
                JOptionPane.YES_NO_OPTION);
            // Any answer other than Yes, including closing the dialog, refuses the change.
            if (result != JOptionPane.YES_OPTION) {
                return false;
            }
        }

        return true;
    }


    /**
     * Asks the user to specify values for any placeholder fields in the template, and returns a new
     * <code>SequenceableNode</code> for this instance.
     */
    public SequenceableNode createScenarioFromTemplate(ProcessTreeObject pTemplate) {
        // Read the template from the registry.
        ProcessRootNode rootNode = (ProcessRootNode)getRootNode(pTemplate,
                                                                getScenarioClient().getProcessTemplateRegistryAbsoluteName(),
                                                                "createScenarioFromTemplateTitle");
        if (rootNode == null) {
            return null;
        }

        // Process the template to get a list of any placeholders.
        rootNode.validate(createScope());
        // The placeholders are read only after validate has run on the template.
        List placeholders = rootNode.getPlaceholders();

        // If there are no placeholders, just return the process root.
        if (placeholders.size() == 0) {
            // With no placeholders, the template's root node is returned without showing any
            // dialog.
            return rootNode;
        }

        // Collect placeholder values from the user.
        boolean status = PlaceholderDefinitionDialog.definePlaceholders(
            UIUtilities.getFrameAncestor(getComponent()),
            getResourceString("newScenarioTitle"),
            placeholders
        );

        // If the user cancels the dialog, the result is null, and createDefaultProcess passes that
        // null on.
        return (status ? rootNode : null);
    }

}
