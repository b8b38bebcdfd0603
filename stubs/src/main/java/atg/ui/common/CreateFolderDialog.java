// Stand-in for the admin client host's CreateFolderDialog (members the screens call).
package atg.ui.common;

public class CreateFolderDialog extends javax.swing.JDialog {
  public static java.lang.String createFolder(Object p0, java.lang.String p1, java.lang.String p2) { return null; }
}
