// Stand-in for the client framework's PropertyFilter: which bean properties an expression offers.
package atg.ui.common.model;

public interface PropertyFilter {
  boolean acceptProperty(java.beans.PropertyDescriptor pProperty);
  boolean acceptProperty(atg.beans.DynamicPropertyDescriptor pProperty);
}
