// Stand-in for the client framework's CreateFolderDialog: asks for a new folder name under pParent.
package atg.ui.common;

public class CreateFolderDialog extends javax.swing.JDialog {
  /** The name typed (pDefault proposed), or null when cancelled. */
  public static String createFolder(java.awt.Component pOwner, String pParent, String pDefault) {
    Object s = DevOptionPane.showInputDialog(pOwner, "New folder in " + pParent + ":", "New folder", DevOptionPane.QUESTION_MESSAGE, null, null, pDefault);
    return s == null || s.toString().trim().length() == 0 ? null : s.toString().trim();
  }
}
