// Stand-in for the client framework's DevErrorDialog: reports an error (message key in the host bundle, else as given).
package atg.ui.common;

public class DevErrorDialog {
  public static void showErrorDialog(String pKey, Object pDetail) {
    String text = DevApp.getResourceString(pKey);
    DevOptionPane.showMessageDialog(DevApp.getMainFrame(), (text != null ? text : pKey) + (pDetail == null ? "" : ": " + pDetail), "Error", DevOptionPane.ERROR_MESSAGE);
  }
}
