// Stand-in for the client framework's QueryablePropertyFilter: properties a repository query can test
// (readable ones; pMultiValued false leaves out collections and arrays).
package atg.ui.repository.model;

public class QueryablePropertyFilter implements atg.ui.common.model.PropertyFilter {
  private final boolean mMultiValued;
  public QueryablePropertyFilter(boolean pMultiValued) { mMultiValued = pMultiValued; }
  private boolean ok(Class t) {
    return mMultiValued || t == null || !(t.isArray() || java.util.Collection.class.isAssignableFrom(t));
  }
  public boolean acceptProperty(java.beans.PropertyDescriptor pProperty) { return pProperty.getReadMethod() != null && ok(pProperty.getPropertyType()); }
  public boolean acceptProperty(atg.beans.DynamicPropertyDescriptor pProperty) { return pProperty.isReadable() && ok(pProperty.getPropertyType()); }
}
