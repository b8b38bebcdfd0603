// Stand-in for the client framework's wizard content panel: the pages of a wizard (one shown at a time)
// and its Back / Next / Finish / Cancel buttons. Pages marked skip are passed over.
package atg.ui.common.wizard;

import atg.ui.common.model.ProjectModel;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JPanel;

public class WizardPanel extends JPanel {
  private final Wizard50 mWizard;
  private final JPanel mPages = new JPanel(new CardLayout());
  private final List mPageList = new ArrayList();
  private int mIndex = -1;
  final JButton mBack = new JButton("< Back"), mNext = new JButton("Next >"), mFinish = new JButton("Finish"), mCancel = new JButton("Cancel");

  public WizardPanel(Wizard50 pWizard) {
    super(new BorderLayout());
    mWizard = pWizard;
    add(mPages, BorderLayout.CENTER);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(mBack); buttons.add(mNext); buttons.add(mFinish); buttons.add(mCancel);
    add(buttons, BorderLayout.SOUTH);
    mBack.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { mWizard.previousPage(); } });
    mNext.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { if (valid(false)) mWizard.nextPage(); } });
    mFinish.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { if (valid(true)) mWizard.finish(); } });
    mCancel.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { fireActionPerformed(new ActionEvent(this, 0, "cancel")); } });
  }
  public ProjectModel getProjectModel() { return mWizard.getProjectModel(); }
  public void addPage(DefaultWizardPage pPage) {
    mPageList.add(pPage);
    mPages.add(pPage, String.valueOf(mPageList.size() - 1));
    if (mIndex < 0) showPage(0);
    updateButtons();
  }
  public List getPages() { return mPageList; }
  public DefaultWizardPage getSelectedPage() { return mIndex < 0 ? null : (DefaultWizardPage) mPageList.get(mIndex); }
  void showPage(int pIndex) {
    mIndex = pIndex;
    ((CardLayout) mPages.getLayout()).show(mPages, String.valueOf(pIndex));
    DefaultWizardPage p = getSelectedPage();
    if (p instanceof DefaultWizardPage50) ((DefaultWizardPage50) p).pageShown();
    updateButtons();
  }
  /** The next (pStep 1) or previous (-1) page that is not skipped, or -1. */
  int step(int pStep) {
    for (int i = mIndex + pStep; i >= 0 && i < mPageList.size(); i += pStep)
      if (!((DefaultWizardPage) mPageList.get(i)).isSkipPage()) return i;
    return -1;
  }
  /** Whether the current page accepts going on (pFinish: finishing); asked on Next/Finish only (it may act). */
  private boolean valid(boolean pFinish) { DefaultWizardPage p = getSelectedPage(); return p == null || p.validatePage(pFinish); }
  public void updateButtons() {
    mBack.setEnabled(step(-1) >= 0);
    mNext.setEnabled(step(1) >= 0);
    mFinish.setEnabled(step(1) < 0);
  }
  /** The wizard's Finish action: "finish" (or the host's finish text) finishes it, anything else cancels it. */
  public void fireActionPerformed(ActionEvent pEvent) {
    String c = pEvent.getActionCommand();
    if ("finish".equalsIgnoreCase(c) || (c != null && c.equals(atg.ui.common.DevApp.getResourceString("wizardFinishText")))) mWizard.finish();
    else mWizard.close(false);
  }
}
