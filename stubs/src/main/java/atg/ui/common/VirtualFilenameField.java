// Stand-in for the admin client host's VirtualFilenameField (members the screens call).
package atg.ui.common;

public class VirtualFilenameField extends javax.swing.JTextField {
  public VirtualFilenameField(boolean p0) {}
  public VirtualFilenameField() {}
}
