// Stand-in for the client framework's Placeholder: a named blank in a template expression.
package atg.ui.expreditor;

public interface Placeholder {
  String getPlaceholderName();
  void setPlaceholderName(String pName);
  Object getPlaceholderValue();
  void setPlaceholderValue(Object pValue);
}
