// Stand-in for the client framework's ExpressionConstants.
package atg.ui.expreditor;

public interface ExpressionConstants {
  atg.ui.common.DevResourceBundle RESOURCES = atg.ui.common.DevResourceBundle.getBundle("atg.ui.expreditor.ExpressionResources");
}
