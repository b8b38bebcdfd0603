// Stand-in for the client framework's LabelPanel: a view showing a line of text.
package atg.ui.seqeditor.view;

import java.awt.Component;
import java.awt.FlowLayout;
import javax.swing.JLabel;

public class LabelPanel extends SequenceableViewImpl {
  private final JLabel mLabel = new JLabel();
  public LabelPanel(String pText) {
    setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
    mLabel.setText(pText);
    setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createLineBorder(FOREGROUND_COLOR), javax.swing.BorderFactory.createEmptyBorder(2, 4, 2, 4)));
    add(mLabel);
  }
  public JLabel getLabel() { return mLabel; }
  public void setText(String pText) { mLabel.setText(pText); revalidate(); }
  public Component getStaticLabelComponent() { return mLabel; }
}
