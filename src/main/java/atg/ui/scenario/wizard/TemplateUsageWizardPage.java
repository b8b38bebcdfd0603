/*
 * Records whether the new scenario should use a template. On validation it sets the linked
 * template page to be skipped whenever the template button is not selected. The template page
 * therefore appears only for the "use template" choice, and this page never blocks navigation.
 */
package atg.ui.scenario.wizard;

import atg.ui.common.DevRadioButton;
import atg.ui.common.wizard.DefaultWizardPage50;

public class TemplateUsageWizardPage extends DefaultWizardPage50
{

  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/wizard/TemplateUsageWizardPage.java#2 $$Change: 651448 $";

  //-------------------------------------
  
  private DevRadioButton mTemplateButton;
  private DefaultWizardPage50 mTemplatePage;
  
  public TemplateUsageWizardPage()
  {
    super("scenarioTemplateUsagePage");
  }
  
  // Override default implementation
  public boolean validatePage(boolean pFinish)
  {
    // If either reference is unset, validation leaves the template page's skip state unchanged.
    if ((mTemplatePage != null) && (mTemplateButton != null)){
      mTemplatePage.setSkipPage(!mTemplateButton.isSelected());
    }
    return true;
  }
  
  public void setTemplateButton(DevRadioButton pButton)
  {
    mTemplateButton = pButton;
  }
  
  public void setTemplatePage(DefaultWizardPage50 pPage)
  {
    mTemplatePage = pPage;
  }
  
  /**
   * Reads the button's current state, so the answer follows the latest selection;
   * setTemplateButton must have been called.
   */
  public boolean isUseTemplate()
  {
    return mTemplateButton.isSelected();
  }
}
