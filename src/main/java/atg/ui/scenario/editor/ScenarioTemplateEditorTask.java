package atg.ui.scenario.editor;

import atg.ui.common.DevResourceBundle;
import atg.ui.common.HelpAction;
import atg.ui.common.registry.RegistryTaskContext;
import atg.ui.process.editor.ProcessEditorPanel;
import atg.ui.process.rmi.ProcessClient;
import atg.ui.scenario.view.ScenarioTemplateViewFactory;
import atg.ui.xuill.Xuill;
import atg.xcl.XclContext;
import atg.xcl.XclTemplate;

//------------------------------------------------------------------------------

/**
 * The Scenario Editor task for editing scenario templates.
 */
public class ScenarioTemplateEditorTask extends ScenarioEditorTask
{
  //-------------------------------------
  // Class version string
  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/editor/ScenarioTemplateEditorTask.java#2 $$Change: 651448 $";

  // Constants 
  /** Resources used by this class. */
  public static DevResourceBundle RESOURCES =
    DevResourceBundle.getBundle("atg.ui.scenario.editor.ScenarioTemplateEditorTaskResources");

  // Class Members
  /** The menu template for this task */
  private static XclTemplate sMenuTemplate = null;

  //-------------------------------------
  // Constructors
  public ScenarioTemplateEditorTask(RegistryTaskContext pRegistryTaskContext,
                                    String pItemPath, ProcessClient pProcessClient, boolean pEdit)
  {
    super(pRegistryTaskContext, pItemPath, pProcessClient, pEdit);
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
      sMenuTemplate = Xuill.getTemplate("atg.ui.scenario.editor.ScenarioTemplateEditorTaskMenu");
    // Applied after the parent menus, so the Help element looked up below is expected to exist
    // already.
    sMenuTemplate.buildContext(pContext);

    // Set the Help item ID for this task
    HelpAction help = (HelpAction) pContext.getElement("Help");
    // Points Help at the template editor's topic rather than the one set by the parent menus.
    help.setHelpID("scenarioTemplateEditorHelpURL");
  }

  /** Returns a new process editor panel used by this task. */
  protected ProcessEditorPanel createProcessEditorPanel()
  {
    // The parent returns a ScenarioEditorPanel. Its scenario view factory is replaced by the
    // template view factory before the panel is used.
    ProcessEditorPanel panel = super.createProcessEditorPanel();
    panel.setViewFactory(new ScenarioTemplateViewFactory(panel));
    return panel;
  }
} // end of class
