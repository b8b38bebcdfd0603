/*
 * Modal dialog that shows the current priority in a numeric field built from an Xuill template,
 * and on ok parses that field into a stored priority. Callers show it, then check isOk before
 * reading getPriority. Cancel leaves isOk false.
 */
package atg.ui.scenario.editor;

import atg.ui.common.NumericField;
import atg.ui.xuill.Xuill;
import atg.xcl.XclContext;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JDialog;

//------------------------------------------------------------------------------

/**
 * Class for a dialog which allows entering a priority value in an entry field.
 */
public class SegmentPriorityDialog extends JDialog
{
  //-------------------------------------
  // Class version string
  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/editor/SegmentPriorityDialog.java#2 $ $Change: 651448 $";

  //-------------------------------------
  // Instance members
  private NumericField mField;
  /**
   * Stays 0 unless ok() parses the field, so it is meaningful only when isOk returns true.
   */
  private int mPriority;
  private boolean mOk = false;

  //-------------------------------------
  // Constructors

  public SegmentPriorityDialog(Frame pFrame, String pTitle, int pPriority)
  {
    super(pFrame, pTitle, true);

    // XUI
    XclContext ctx = new XclContext();
    // Add known elements
    ctx.putElement("Dialog", this);
    Xuill.getTemplate("atg.ui.scenario.editor.SegmentPriorityDialogTemplate")
      .buildContext(ctx);
    getContentPane().add((Component) ctx.getElement("DialogPanel"));

    mField = (NumericField) ctx.getElement("priorityField");
    mField.setValue(pPriority);
    mField.setMode(2);
  }

  public int getPriority()
  {
    return mPriority;
  }

  public boolean isOk()
  {
    return mOk;
  }

  public void ok()
  {
    try
    {
      // Text that is not an integer throws NumberFormatException, which is swallowed. mOk then
      // stays false and the dialog remains open for correction.
      mPriority = Integer.valueOf(mField.getText()).intValue();
      mOk = true;
      dispose();
    }
    catch (NumberFormatException nfe)
    {
      // Bad integer
    }
  }

  public void cancel()
  {
    dispose();
  }

} // end of class
