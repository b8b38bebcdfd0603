package atg.ui.reporting.tempeditor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class creates an editor that shows a Next button that moves the user to the next template.
 */

public class TemplateNextEditor extends AbstractEditor
{
 public static String CLASS_VERSION =
 "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/TemplateNextEditor.java#2 $$Change: 651448 $";

  JLabel mLabel;

  /**
   * Turns off this section's line through setSectionLine(false).
   */
  public TemplateNextEditor() {
    setSectionLine(false);
  }

  //adds a mouse listener to the panel representing the Next button
  //fires template's next() method when mousePressed
  public void setNext(JPanel pPanel) {
    // Acts on mouse press, not click, so the next template opens even if the pointer leaves the
    // panel before release.
    pPanel.addMouseListener
      (new MouseAdapter()
       {
         public static final String CLASS_VERSION =
         "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/TemplateNextEditor.java#2 $$Change: 651448 $";
         @Override
         public void mousePressed(MouseEvent e) {
           mTemplateEditor.next();
         }

      });
  }

  public void setLabel(JLabel pLabel) {
    mLabel = pLabel;
  }

  /**
   * setLabel must have been called first, since mLabel is null until then.
   */
  public void setLabelText(String pLabel) {
    mLabel.setText(pLabel);
  }

  /**
   * @see atg.ui.reporting.tempeditor.Editor
   */
  @Override
  public void setNextFocus() {
  }

  /**
   * @see atg.ui.reporting.tempeditor.Editor
   */
  @Override
  public void setPreviousFocus() {
  }

  /**
   * @see atg.ui.reporting.tempeditor.Editor
   */
  @Override
  public void save() {
  }

  /**
   * @see atg.ui.reporting.tempeditor.Editor
   */
  @Override
  public void clear() {
  }


}
