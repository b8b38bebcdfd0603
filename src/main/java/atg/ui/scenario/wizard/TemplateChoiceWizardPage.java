package atg.ui.scenario.wizard;

import atg.ui.common.registry.explorer.RegistryExplorer;
import atg.ui.common.wizard.DefaultWizardPage50;

/**
 * Wizard page for choosing a scenario template.
 */
public class TemplateChoiceWizardPage extends DefaultWizardPage50
{

  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/wizard/TemplateChoiceWizardPage.java#2 $$Change: 651448 $";

  //-------------------------------------
  
  private RegistryExplorer mExplorer;
  /**
   * Stays false until the first pageShown, so the divider proportion is applied only once and
   * later showings leave it where it is.
   */
  private boolean mEverShown;

  public TemplateChoiceWizardPage()
  {
    super("scenarioTemplateChoicePage");
  }
  
  public void setExplorer(RegistryExplorer pExplorer)
  {
    mExplorer = pExplorer;
  }
  
  public RegistryExplorer getExplorer()
  {
    return mExplorer;
  }

  // Set the explorer's divider proportion only the first time the page
  // is shown.
  public void pageShown()
  {
    if (!mEverShown){
      mEverShown = true;
      // The 0.3 proportion is set here rather than at construction, on the first showing of the
      // page.
      mExplorer.setDividerProportion(.3);
    }
    super.pageShown();
  }
}
