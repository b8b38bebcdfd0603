// Stand-in for the client framework's DevSecurityDialog: tells the user an access check failed.
package atg.ui.common;

public class DevSecurityDialog {
  public static void showSecurityDialog(java.awt.Component pParent, atg.security.SecurityException pException) {
    DevOptionPane.showMessageDialog(pParent, pException.getMessage(), "Access denied", DevOptionPane.ERROR_MESSAGE);
  }
}
