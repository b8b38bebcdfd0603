package atg.ui.scenario.task;

import atg.service.registry.RegistryTreeObject;
import atg.ui.common.DevResourceBundle;
import atg.ui.common.HelpAction;
import atg.ui.common.registry.interim.RegistryBrowser60;
import atg.ui.hub.task.TransientTask;
import atg.ui.scenario.editor.ScenarioTemplateEditorTask;
import atg.xcl.XclContext;

import javax.swing.JComponent;

//------------------------------------------------------------------------------
/**
 * Controls the Scenario Templates tool.
 *
 */
public class ScenarioTemplateTask extends ScenarioTask {

    // -------------------------------------
    // Class members
    // -------------------------------------

    /**
     * Class version string.
     */
    public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/task/ScenarioTemplateTask.java#2 $$Change: 651448 $";

    /**
     * Resources for this class.
     */
    public static DevResourceBundle RESOURCES = DevResourceBundle.getBundle("atg.ui.scenario.task.ScenarioTemplateTaskResources");


	// -------------------------------------
	// Constructors
	// -------------------------------------


    public ScenarioTemplateTask(String pTaskKey, String pScenarioClientToolKey) {
        super(pTaskKey, pScenarioClientToolKey);
    	// Template edits are kept from updating the process manager.
    	setUpdateProcessManager(false);
    }


    /**
     * Returns the task's registry name.
     */
    public String getRegistryName() {
        // This is the same registry that ScenarioInstanceTask reads templates from when it creates
        // a scenario from a template.
        return getScenarioClient().getProcessTemplateRegistryAbsoluteName();
    }


    /**
     * Augments the default menu with menu items specific to this task.
     */
    protected void buildMenuDefinition(XclContext pContext) {
        // The bundle is added before the superclass builds the menu, so the base menu can use
        // these strings.
        pContext.addBundle(RESOURCES.getBundle());
        super.buildMenuDefinition(pContext);
        // The cast assumes the built menu has a "Help" element that is a HelpAction.
        HelpAction help = (HelpAction)pContext.getElement("Help");
        help.setHelpID("scenarioTemplatesHelpURL");
    }


    /**
     * Creates the content component for this tool.
     */
    protected JComponent createComponent() {
        JComponent component = super.createComponent();
        // This is called after the superclass has built the component.
        getProcessExplorer().setTableLabelFormat(RESOURCES.getString("scenarioTableHeaderFormat"));
        return component;
    }


    /**
     * Creates an editor task.
     *
     * @param pItem The tree object being edited.
     * @param pEdit <code>true</code> if the file will be edited, <code>false</code> if it won't.
     */
    protected TransientTask createEditorTask(RegistryTreeObject pItem, boolean pEdit) {
        return new ScenarioTemplateEditorTask(this, pItem.getPathname(), getScenarioClient(), pEdit);
    }


    /**
     * Creates the registry browser.
     */
    protected RegistryBrowser60 createBrowser() {
        ScenarioTemplateBrowser browser = new ScenarioTemplateBrowser(getRegistryName(), this);
        // The browser is wired to the process explorer, not to a ScenarioInstanceExplorer.
        browser.setExplorer(getProcessExplorer());
        return browser;
    }
}
