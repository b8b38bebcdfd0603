/*
 * Modal dialog that shows four process manager debug logging flags as check boxes and writes all
 * four back when OK is pressed. The layout and boxes come from an Xuill template built into an
 * XclContext, and the boxes are looked up by name only after the template has been built. Pressing
 * cancel closes the dialog without calling any setter.
 */
package atg.ui.process.task;

import atg.ui.common.DevCheckBox;
import atg.ui.common.UIUtilities;
import atg.ui.process.rmi.ProcessClient;
import atg.ui.xuill.Xuill;
import atg.xcl.XclContext;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JDialog;

public class ProcessDebugDialog extends JDialog {

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/task/ProcessDebugDialog.java#2 $$Change: 651448 $";

  private ProcessClient mProcessClient;

  private DevCheckBox mLoggingDebugBox;

  private DevCheckBox mLoggingDebugMessagesBox;

  private DevCheckBox mLoggingDebugUpdatesBox;

  private DevCheckBox mLoggingDebugProcessesBox;

  public ProcessDebugDialog(Frame pParent,String pTitle,ProcessClient pProcessClient) {
    // The dialog is modal, so show() in editSettings blocks until dispose is called.
    super(pParent,pTitle,true);
    
    mProcessClient = pProcessClient;

    XclContext ctx = new XclContext();
    // This dialog is put into the context under "Dialog" before the template is built.
    ctx.putElement("Dialog",this);

    Xuill.getTemplate("atg.ui.process.task.ProcessDebugDialogTemplate").buildContext(ctx);
    getContentPane().add((Component) ctx.getElement("DialogPanel"));

    mLoggingDebugBox = (DevCheckBox) ctx.getElement("LoggingDebugBox");
    mLoggingDebugMessagesBox = (DevCheckBox) ctx.getElement("LoggingDebugMessagesBox");
    mLoggingDebugUpdatesBox = (DevCheckBox) ctx.getElement("LoggingDebugUpdatesBox");
    mLoggingDebugProcessesBox = (DevCheckBox) ctx.getElement("LoggingDebugProcessesBox");

    // With ProcessClientImpl, these getters may make the first remote read, and they return false
    // if that read failed.
    mLoggingDebugBox.setSelected(mProcessClient.isLoggingDebug());
    mLoggingDebugMessagesBox.setSelected(mProcessClient.isLoggingDebugMessages());
    mLoggingDebugUpdatesBox.setSelected(mProcessClient.isLoggingDebugUpdates());
    mLoggingDebugProcessesBox.setSelected(mProcessClient.isLoggingDebugProcesses());
  }

  public static void editSettings(Frame pParent,String pTitle,ProcessClient pClient) {
    ProcessDebugDialog dialog = new ProcessDebugDialog(pParent,pTitle,pClient);
    dialog.pack();
    UIUtilities.positionDialog(dialog);
    dialog.show();
  }

  public void ok() {
    // The busy state is ended in the finally block even if a setter throws; dispose is reached
    // only when all four setters return normally.
    UIUtilities.startBusyOperation(this);
    try {
      mProcessClient.setLoggingDebug(mLoggingDebugBox.isSelected());
      mProcessClient.setLoggingDebugMessages(mLoggingDebugMessagesBox.isSelected());
      mProcessClient.setLoggingDebugUpdates(mLoggingDebugUpdatesBox.isSelected());
      mProcessClient.setLoggingDebugProcesses(mLoggingDebugProcessesBox.isSelected());
    }
    finally {
      UIUtilities.endBusyOperation(this);
    }
    dispose();
  }

  /**
   * No setter is called, so the process manager's flags stay as they were.
   */
  public void cancel() {
    dispose();
  }

  public void help() {
    // no help page
  }
}
