// Stand-in for the client framework's Wizard50: a modal wizard dialog of pages (mContentPanel). Subclasses
// add their pages after createWizard (which takes the default path: the folder the new item goes in) and check the
// result in validateWizard.
package atg.ui.common.wizard;

import atg.ui.common.HelpAction;
import atg.ui.common.model.ProjectModel;
import java.awt.Frame;
import javax.swing.JDialog;

public class Wizard50 extends JDialog {
  protected WizardPanel mContentPanel;
  protected HelpAction mHelpAction;
  private ProjectModel mProjectModel;
  private boolean mFinished;
  private String mDefaultPath;

  public Wizard50(Frame pParent, ProjectModel pModel) {
    super(pParent, true);
    mProjectModel = pModel;
    mContentPanel = new WizardPanel(this);
    getContentPane().add(mContentPanel);
  }
  public ProjectModel getProjectModel() { return mProjectModel; }
  public void setProjectModel(ProjectModel pModel) { mProjectModel = pModel; }
  public void createWizard(String pDefaultPath) { mDefaultPath = pDefaultPath; }
  /** The folder (or item, meaning its folder) a new item goes in by default; null or "" for the root. */
  public String getDefaultPath() { return mDefaultPath; }
  public DefaultWizardPage getSelectedPage() { return mContentPanel.getSelectedPage(); }
  public void addPage(DefaultWizardPage pPage) { mContentPanel.addPage(pPage); }
  public void nextPage() { int i = mContentPanel.step(1); if (i >= 0) mContentPanel.showPage(i); }
  public void previousPage() { int i = mContentPanel.step(-1); if (i >= 0) mContentPanel.showPage(i); }
  public void updateButtons() { mContentPanel.updateButtons(); }
  public boolean isFinished() { return mFinished; }
  void close(boolean pFinished) { mFinished = pFinished; setVisible(false); }
  /** Sizes the dialog to a share of the screen. */
  public void setScaledWizardSize(double pScale) {
    java.awt.Dimension d = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
    setSize((int) (d.width * pScale), (int) (d.height * pScale));
  }
  public void setScaledWizardSize(java.awt.Dimension pSize) { setSize(pSize); }
  public void showDialog(java.awt.Component pRelativeTo) {
    pack();
    setLocationRelativeTo(pRelativeTo);
    setVisible(true);
  }
  private boolean mShown, mFinishing;
  /** Showing it (show/setVisible/showDialog) counts as shown once. */
  public void show() { mShown = true; super.show(); }
  /** Finish: the wizard closes as finished when validateWizard accepts it. */
  void finish() {
    mFinishing = true;
    try { if (validateWizard()) close(true); }
    finally { mFinishing = false; }
  }
  /** While finishing: whether the wizard may finish (subclasses check and save here). Otherwise shows the wizard
   *  unless it was shown already, and answers whether it was finished (not cancelled). */
  public boolean validateWizard() {
    if (mFinishing) return true;
    if (!mShown) showDialog(getOwner());
    return mFinished;
  }
}
