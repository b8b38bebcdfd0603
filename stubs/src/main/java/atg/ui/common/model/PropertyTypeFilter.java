// Stand-in for the client framework's PropertyTypeFilter: accepts properties of (a subtype of) one type.
package atg.ui.common.model;

public class PropertyTypeFilter implements PropertyFilter {
  private final Class mType;
  public PropertyTypeFilter(Class pType) { mType = pType; }
  public boolean acceptProperty(java.beans.PropertyDescriptor pProperty) {
    return pProperty.getPropertyType() != null && mType.isAssignableFrom(pProperty.getPropertyType());
  }
  public boolean acceptProperty(atg.beans.DynamicPropertyDescriptor pProperty) {
    return pProperty.getPropertyType() != null && mType.isAssignableFrom(pProperty.getPropertyType());
  }
}
