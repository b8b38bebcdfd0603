/*
 * Builds a three-page dialog from a shared XCL template for creating a scenario. The pages, in
 * order, ask whether to start from a template, let the user pick one in a registry explorer, and
 * ask for a name in a registry tree. Callers set resources, registry names and the cell renderer,
 * then call setup, then getPathname to show the dialog. getTemplate reports the chosen template
 * afterwards. setup reads those fields, so the setters must run first.
 */
package atg.ui.scenario.wizard;

import atg.process.registry.ProcessTreeObject;
import atg.ui.common.DevRadioButton;
import atg.ui.common.DevResourceBundleList;
import atg.ui.common.UIUtilities;
import atg.ui.common.model.ProjectModel;
import atg.ui.common.registry.explorer.RegistryExplorer;
import atg.ui.common.registry.explorer.RegistryExplorerTree;
import atg.ui.common.registry.interim.RegistryNameWizardPage60;
import atg.ui.common.registry.interim.RegistryPicker60;
import atg.ui.common.wizard.Wizard50;
import atg.ui.xuill.Xuill;
import atg.xcl.XclContext;
import atg.xcl.XclTemplate;

import java.awt.Frame;

import javax.swing.tree.TreeCellRenderer;

/**
 * This class implements a wizard for creating Scenarios, optionally based
 * on a template.
 */
public class ScenarioWizard extends Wizard50 implements RegistryPicker60
{

  //-----------------------------------
  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/wizard/ScenarioWizard.java#2 $$Change: 651448 $";

  //-----------------------------------

  private static XclTemplate sTemplate = Xuill.getTemplate("atg.ui.scenario.wizard.ScenarioWizardTemplate");

  /**
   * Created fresh in each setup call; each page instance is looked up from it by element name.
   */
  private XclContext mContext;

  /**
   * Start point for the name page's tree and its initial Name field; setup reads it, so set it
   * beforehand.
   */
  private String mRegistryName;

  /**
   * Read only inside setup to initialize the template explorer, so setting it after setup has no
   * effect.
   */
  private String mTemplateRegistryName;

  /**
   * treeCellRenderer used to paint trees
   */
  private TreeCellRenderer mCellRenderer;

  /**
   * Must be set before setup, which dereferences it for the title and passes it to the name page.
   */
  private DevResourceBundleList mResources;

  private TemplateUsageWizardPage mUsagePage;
  private TemplateChoiceWizardPage mTemplatePage;
  private RegistryNameWizardPage60 mNamePage;


  //-----------------------------------

  public ScenarioWizard(Frame pParent,
                        ProjectModel pProjectModel)
  {
    super(pParent, pProjectModel);
  }

  /**
   * Implements the RegistryPicker60 interface method.
   * @param pRegistryName The initial name to display in the Name field of the
   * wizard.
   */
  public void setRegistryName(String pRegistryName)
  {
    mRegistryName = pRegistryName;
  }

  /**
   * Implements the RegistryPicker60 interface method.
   */
  public void setCreateFolder(boolean pCreateFolder)
  {
    //not supported
  }

  public TreeCellRenderer getCellRenderer()
  {
    return mCellRenderer;
  }

  public void setCellRenderer(TreeCellRenderer pCellRenderer)
  {
    mCellRenderer = pCellRenderer;
  }

  /**
   * Implements the RegistryPicker60 interface method.
   */
  public void setPickerStem(String pPickerStem)
  {
    // not supported
  }

  public void setResources(DevResourceBundleList pResources)
  {
    mResources = pResources;
  }

  /**
   * Creates the content panel from pDefaultPath, then adds the pages in display order. Each page
   * gets the wizard, the content panel and a help ID before it is added.
   */
  public void setup(String pDefaultPath,
                    boolean pRename)
  {
    setTitle(mResources.getString("scenarioWizardTitle"));
    createWizard(pDefaultPath);

    mContext = sTemplate.createContext();

    // set up Template Usage page
    mUsagePage = (TemplateUsageWizardPage) mContext.getElement("UsagePage");
    // The usage page reads this button both to decide whether the template page is skipped and to
    // answer isUseTemplate.
    mUsagePage.setTemplateButton((DevRadioButton) mContext.getElement("TemplateUsageYesButton"));
    mUsagePage.setWizard(this);
    mUsagePage.setContentPanel(mContentPanel);
    mUsagePage.setHelpID("templateUsageWizardHelpID");
    mContentPanel.addPage(mUsagePage);

    // Set up Template Selection page
    mTemplatePage = (TemplateChoiceWizardPage) mContext.getElement("TemplatePage");
    RegistryExplorer explorer = mTemplatePage.getExplorer();
    explorer.initialize(getProjectModel(), mTemplateRegistryName);
    // Preselects the root only when the tree actually displays it.
    if (explorer.getTree().isRootVisible()) {
      explorer.getTree().selectItem("/");
    }
    mTemplatePage.setWizard(this);
    mTemplatePage.setContentPanel(mContentPanel);
    mTemplatePage.setHelpID("templateChoiceWizardHelpID");
    mContentPanel.addPage(mTemplatePage);
    // The link lets the usage page set the template page's skip flag when it validates.
    mUsagePage.setTemplatePage(mTemplatePage);

    // Set up New Scenario page
    mNamePage = (RegistryNameWizardPage60) mContext.getElement("NamePage");
    mNamePage.setCreateModel(false);
    RegistryExplorerTree t = (RegistryExplorerTree) mNamePage.getTree();
    t.initialize(getProjectModel(), mRegistryName);
    mNamePage.setTreeCellRenderer(mCellRenderer);
    mNamePage.setRegistryName(mRegistryName);
    mNamePage.setResources(mResources);
    mNamePage.setPickerStem("newRegistryPicker");
    mNamePage.setWizard(this);
    mNamePage.setContentPanel(mContentPanel);
    mNamePage.setHelpID("registryNameWizardHelpID");
    mContentPanel.addPage(mNamePage);
  }

  public void setHelpID(String pKey)
  {
    // not supported
  }

  /**
   * Packs, positions and shows the dialog. After show returns, it yields the name page's path if
   * validateWizard passes, otherwise null.
   */
  public String getPathname()
  {
    pack();
    UIUtilities.positionDialog(this);
    show();

    if (validateWizard()){
      return mNamePage.getPathname();
    }
    return null;
  }

  /**
   * The registry name to be used as the start point for the template page.
   */
  public void setTemplateRegistryName(String pName)
  {
    mTemplateRegistryName = pName;
  }
  
  /**
   * Returns null when the usage page's template button is not selected. Otherwise it returns the
   * explorer table's current selection cast to ProcessTreeObject. Calling it before setup
   * dereferences a null page.
   */
  public ProcessTreeObject getTemplate()
  {
    if (mUsagePage.isUseTemplate()){
      return (ProcessTreeObject) mTemplatePage.getExplorer().getTable().getSelectedRegistryTreeObject();
    }
    else
      return null;
  }
}
