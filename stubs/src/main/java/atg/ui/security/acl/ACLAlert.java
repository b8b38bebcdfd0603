// Stand-in for the client framework's ACLAlert: tells the user an access check failed.
package atg.ui.security.acl;

import atg.ui.common.DevApp;
import atg.ui.common.DevOptionPane;

public class ACLAlert {
  public static void securityViolation(Exception pException) {
    DevOptionPane.showMessageDialog(DevApp.getMainFrame(), pException.getMessage(), "Access denied", DevOptionPane.ERROR_MESSAGE);
  }
}
