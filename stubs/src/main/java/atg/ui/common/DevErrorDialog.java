// Stand-in for the admin client host's DevErrorDialog (members the screens call).
package atg.ui.common;

public class DevErrorDialog {
  public static void showErrorDialog(java.lang.String p0, atg.nucleus.ConfigurationException p1) {}
  public static void showErrorDialog(java.lang.String p0, java.lang.String p1) {}
}
