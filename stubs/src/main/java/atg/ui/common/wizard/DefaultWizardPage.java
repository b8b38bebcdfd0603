// Stand-in for the client framework's DefaultWizardPage: one page of a wizard.
package atg.ui.common.wizard;

import java.awt.Dimension;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class DefaultWizardPage extends JPanel {
  public static final Dimension DEFAULT_WIZARD_SPACER_SIZE = new Dimension(10, 10);
  private String mPageName, mTitle;
  private boolean mSkipPage;
  private JComponent mFirstField;
  protected WizardPanel mContentPanel;

  public DefaultWizardPage() {}
  public DefaultWizardPage(String pName, String pTitle, int pPageNumber, boolean pLast) {
    super(new atg.ui.document.DocumentLayout());
    mPageName = pName;
    mTitle = pTitle;
  }
  public String getPageName() { return mPageName; }
  public String getTitle() { return mTitle; }
  public boolean isSkipPage() { return mSkipPage; }
  /** Whether the page's input lets the wizard go on (pFinish: to finish); asked when Next/Finish is pressed. */
  public boolean validatePage(boolean pFinish) { return true; }
  public void setSkipPage(boolean pSkip) { mSkipPage = pSkip; updateButtons(); }
  public void setFirstField(JComponent pField) { mFirstField = pField; }
  public void setContentPanel(WizardPanel pPanel) { mContentPanel = pPanel; }
  public void updateButtons() { if (mContentPanel != null) mContentPanel.updateButtons(); }
}
