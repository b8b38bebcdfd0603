// Stand-in for the admin client host's DevSecurityDialog (members the screens call).
package atg.ui.common;

public class DevSecurityDialog {
  public static void showSecurityDialog(Object p0, atg.security.SecurityException p1) {}
  public static void showSecurityDialog(atg.ui.component.wizard.ComponentWizard p0, atg.security.SecurityException p1) {}
}
