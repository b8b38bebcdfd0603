package atg.ui.scenario.view;

import atg.ui.bizui.ruleeditor.HorizontalLayout;
import atg.ui.common.DevLabel;
import atg.ui.seqeditor.common.SequenceUtilities;
import atg.ui.seqeditor.view.EditableLabelPanel;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Box;
import javax.swing.JPanel;

/**
 * An EditableLabelPanel subclass to allow editing of segment node
 * labels.
 * <p>
 **/

public class ScenarioSegmentLabelPanel
    extends EditableLabelPanel {
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/view/ScenarioSegmentLabelPanel.java#2 $ $Change: 651448 $";

  /**
   * Holds the name, a 10-pixel gap and the priority. It is shown instead of the plain label only
   * when the priority is nonzero.
   */
  private JPanel mLabelPanel = new JPanel(new HorizontalLayout());
  private DevLabel mPriorityLabel;
  private DevLabel mNameLabel;
  private int mPriority;

  public ScenarioSegmentLabelPanel(String pText,
                                   int pPriority) {
    super(pText);

    mLabelPanel.setOpaque(false);

    mNameLabel = new DevLabel( pText );
    mNameLabel.setFont("sequenceFont");
    mNameLabel.setForeground( TEXT_COLOR );
    mLabelPanel.add( mNameLabel );

    // The strut width must match the 10 added in paintChildren, so that the dotted line falls in
    // this gap.
    mLabelPanel.add( Box.createHorizontalStrut( 10 ) );

    mPriorityLabel = new DevLabel();
    mPriorityLabel.setFont("sequenceFont");
    mPriorityLabel.setForeground(TEXT_COLOR);
    mLabelPanel.add( mPriorityLabel );

    setPriority(pPriority);
  }

  /**
   * Stop editing the text details.
   * @param pCommitChanges - if true, commit changes to the underlying model
   **/

  public void stopEditingDetails(boolean pCommitChanges) {
    // The early return means a second call does not replace the components again.
    if (! isEditingDetails()) {
      return;
    }

    setEditingDetails(false);
    String newText = getTextField().getText().trim();

    /**
     * Replace the text field with the label
     **/

    removeAll();
    Component c = getStaticLabelComponent();
    add(c);
    revalidateParent();
    c.requestFocus();

    // A commit needs all three conditions: it was requested, the trimmed text is not blank, and
    // the text differs from the current label. Blank or unchanged text is dropped.
    if (pCommitChanges
        && newText.length() > 0
        && (! newText.equals(getLabel().getText()))) {
      labelEdited(newText);
    }
  }

  protected void paintChildren(Graphics g) {
    super.paintChildren( g );

    /**
     * If the text is not being edited and there is a priority
     * level for this segment, draw a line separating the segment name and the
     * priority level.
     **/

    if (!isEditingDetails() && (mPriority != 0)) {
      g.setColor(TEXT_COLOR);
      // For example, a name label 80 pixels wide puts the line at x = 90, inside the strut. The
      // line runs from y = 3 to two pixels above the bottom.
      int x = mNameLabel.getWidth() + 10;
      SequenceUtilities.drawVerticalDottedLine(g, x, 3, getHeight() - 2);
    }
  }

  public void setText(String pText) {
    // Updates both the plain label and the name label inside the priority panel, so either display
    // shows the new text.
    super.setText(pText);
    mNameLabel.setText(pText);
  }

  public void setPriority(int pPriority) {
    mPriority = pPriority;

    Integer i = new Integer(mPriority);
    mPriorityLabel.setText(i.toString());

    // Rebuilds the children because a change between zero and nonzero priority changes which
    // component getStaticLabelComponent returns.
    removeAll();
    add(getStaticLabelComponent());
    revalidateParent();
  }

  /**
   * Return the label component to display - either the text
   * or the text plus priority level depending on whether
   * mPriority is defined.
   **/

  public Component getStaticLabelComponent() {
    // A priority of 0 means none is shown.
    if (mPriority == 0) {
      return getLabel();
    }
    else {
      return mLabelPanel;
    }
  }
}
