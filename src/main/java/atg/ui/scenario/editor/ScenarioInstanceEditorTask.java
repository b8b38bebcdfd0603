package atg.ui.scenario.editor;

import atg.ui.common.DevOptionPane;
import atg.ui.common.DevResourceBundle;
import atg.ui.common.HelpAction;
import atg.ui.common.registry.RegistryTaskContext;
import atg.ui.process.editor.ProcessEditorPanel;
import atg.ui.process.rmi.ProcessClient;
import atg.ui.process.task.ProcessTaskContext;
import atg.ui.seqeditor.model.SequenceModel;
import atg.ui.seqeditor.model.SequenceableNode;
import atg.ui.xuill.Xuill;
import atg.xcl.XclContext;
import atg.xcl.XclTemplate;

import javax.swing.JOptionPane;

//------------------------------------------------------------------------------

/**
 * The Scenario Editor task for editing scenario definitions.
 */
public class ScenarioInstanceEditorTask extends ScenarioEditorTask
{
  //-------------------------------------
  // Class version string
  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/editor/ScenarioInstanceEditorTask.java#2 $$Change: 651448 $";

  // Constants 
  /** Resources used by this class. */
  public static DevResourceBundle RESOURCES =
    DevResourceBundle.getBundle("atg.ui.scenario.editor.ScenarioInstanceEditorTaskResources");

  // Class Members
  /** The menu template for this task */
  private static XclTemplate sMenuTemplate = null;

  //-------------------------------------
  // Constructors
  public ScenarioInstanceEditorTask(RegistryTaskContext pRegistryTaskContext,
                                    String pItemPath, ProcessClient pProcessClient, boolean pEdit)
  {
    super(pRegistryTaskContext, pItemPath, pProcessClient, pEdit);
    // Runs after super() so these strings are added on top of the ScenarioEditorTask resources.
    getResources().insertBundle(RESOURCES);
  }

  //-------------------------------------
  // Task methods

  /**
   * Builds the menu definition for this task
   * @param pContext the context that you are adding to
   */
  protected void buildMenuDefinition(XclContext pContext)
  {
    // Build the basic ProcessEditorTask menu
    super.buildMenuDefinition(pContext);

    // Build the Scenario extensions to the menu
    if (sMenuTemplate == null)
      sMenuTemplate = Xuill.getTemplate("atg.ui.scenario.editor.ScenarioInstanceEditorTaskMenu");
    // The scenario template is applied after the parent menus, so the Help element looked up below
    // must already exist in the context.
    sMenuTemplate.buildContext(pContext);

    // Set the Help item ID for this task
    HelpAction help = (HelpAction) pContext.getElement("Help");
    // The cast assumes the Help element is a HelpAction. Setting it here overrides any help ID
    // from the parent menus.
    help.setHelpID("scenarioEditorHelpURL");
  }

  //-------------------------------------
  // Action updating

  /**
   * Update enablement of task specific actions dependent on state.
   */
  public void updateActionStatus()
  {
    super.updateActionStatus();

    SequenceModel model = getProcessEditorPanel().getModel();
    // A null model makes editable false, and the short-circuit below then skips getRootNode() on
    // the null model.
    boolean editable = isEditable() && (model != null);
    boolean enabled = editable && model.getRootNode().isEnabled();

    // A scenario can only be enabled or disabled
    setActionEnabled("EnableScenario",  (editable && !enabled));
    // Enable and Disable are mutually exclusive: only one can be on at a time, and both are off
    // when not editable.
    setActionEnabled("DisableScenario", enabled);

    // Changes can be verified if scenario is enabled and there is a possiblity of a change
    setActionEnabled("VerifyChanges", (enabled && getProcessEditorPanel().hasActiveEdits()));
  }

  //-------------------------------------
  // Scenario Menu

  /**
   * Changes the status of the current process from disabled to enabled.
   */
  public void enableScenario()
  {
    ProcessEditorPanel panel = getProcessEditorPanel();
    SequenceableNode rootNode = panel.getModel().getRootNode();

    // Don't enable invalid scenarios
    if (rootNode.isInvalid())
    {
      DevOptionPane.showMessageDialog(panel, getResourceString("enableInvalidScenarioError"),
                                   getResourceString("enableScenarioTitle"),
                                   JOptionPane.ERROR_MESSAGE);
      return;
    }

    // The flag is set before saving so the saved PDL carries the enabled state.
    rootNode.setEnabled(true);
    
    // Save the new state of the scenario
    String path = getItemPath();
    ProcessTaskContext context = getProcessTaskContext();
    byte[] newPdl = context.saveProcess(rootNode, path);
    // On a null result the current PDL, edit history and dirty flag are left as they were.
    if (newPdl != null)
    {
      // The saved PDL becomes the new baseline and undo history is cleared, since earlier edits
      // are now persisted.
      setCurrentPDL(newPdl);
      panel.discardAllEdits();
      context.setItemDirty(path);
    }

    // Refreshes Enable/Disable/Verify now that the root's enabled state changed.
    updateActionStatus();
  }

  /**
   * Changes the status of the current process from enabled to disabled.
   */
  public void disableScenario()
  {
    ProcessEditorPanel panel = getProcessEditorPanel();

    // Get user confirmation
    int result = DevOptionPane.showConfirmDialog(panel, getResourceString("disableEnabledScenario"),
                                           getResourceString("disableScenarioTitle"),
                                           JOptionPane.YES_NO_OPTION);
    // Any answer other than Yes, including closing the dialog, leaves the scenario unchanged.
    if (result != JOptionPane.YES_OPTION)
      return;

    SequenceableNode rootNode = panel.getModel().getRootNode();

    rootNode.setEnabled(false);

    String path = getItemPath();
    ProcessTaskContext context = getProcessTaskContext();
    byte[] newPdl = context.saveProcess(rootNode, path);
    if (newPdl != null)
    {
      setCurrentPDL(newPdl);
      panel.discardAllEdits();
      context.setItemDirty(path);
    }

    // Refreshes Enable/Disable/Verify to match the new state.
    updateActionStatus();
  }
} // end of class
