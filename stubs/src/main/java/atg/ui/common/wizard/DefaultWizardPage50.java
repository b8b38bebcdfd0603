// Stand-in for the client framework's DefaultWizardPage50: a wizard page that knows its wizard.
package atg.ui.common.wizard;

public class DefaultWizardPage50 extends DefaultWizardPage {
  private Wizard50 mWizard;
  private String mHelpID;
  public DefaultWizardPage50() {}
  public DefaultWizardPage50(String pName) { super(pName, pName, 0, false); }
  public Wizard50 getWizard() { return mWizard; }
  public void setWizard(Wizard50 pWizard) { mWizard = pWizard; }
  public void setHelpID(String pID) { mHelpID = pID; }
  /** Called each time the page is shown. */
  public void pageShown() {}
}
