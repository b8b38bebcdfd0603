// Stand-in for the admin client host's DevSecurityException (members the screens call).
package atg.ui.common.model;

public class DevSecurityException extends java.lang.Exception {
}
