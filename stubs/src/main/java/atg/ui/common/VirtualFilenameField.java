// Stand-in for the client framework's VirtualFilenameField: a text field for a file (component) name.
package atg.ui.common;

public class VirtualFilenameField extends javax.swing.JTextField {
  private final boolean mNameOnly;
  public VirtualFilenameField(boolean pNameOnly) { super(20); mNameOnly = pNameOnly; }
}
