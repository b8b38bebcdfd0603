// Stand-in for the host's repository property descriptor: value type, element type of collections, the item
// type of item-valued properties, and a default value.
package atg.repository;

import atg.beans.DynamicPropertyDescriptor;

public class RepositoryPropertyDescriptor extends DynamicPropertyDescriptor {
  RepositoryItemDescriptor mItemDescriptor;
  RepositoryItemDescriptor mPropertyItemDescriptor;
  RepositoryItemDescriptor mComponentItemDescriptor;
  Object mDefaultValue;
  boolean mQueryable = true;
  boolean mCascade;

  public RepositoryPropertyDescriptor() {}
  public RepositoryPropertyDescriptor(String pName) { super(pName); }
  public RepositoryPropertyDescriptor(String pName, Class pType) { super(pName, pType); }

  /** The type this property belongs to. */
  public RepositoryItemDescriptor getItemDescriptor() { return mItemDescriptor; }
  public void setItemDescriptor(RepositoryItemDescriptor p) { mItemDescriptor = p; }
  /** The item type of a single item-valued property. */
  public RepositoryItemDescriptor getPropertyItemDescriptor() { return mPropertyItemDescriptor; }
  public void setPropertyItemDescriptor(RepositoryItemDescriptor p) { mPropertyItemDescriptor = p; setPropertyBeanInfo(p); }
  /** The item type of the elements of a multi-valued property of items. */
  public RepositoryItemDescriptor getComponentItemDescriptor() { return mComponentItemDescriptor; }
  public void setComponentItemDescriptor(RepositoryItemDescriptor p) { mComponentItemDescriptor = p; }
  public boolean isMultiValued() {
    Class t = getPropertyType();
    return t != null && (t.isArray() || java.util.Collection.class.isAssignableFrom(t) || java.util.Map.class.isAssignableFrom(t));
  }
  public Object getDefaultValue() { return mDefaultValue; }
  public void setDefaultValue(Object p) { mDefaultValue = p; }
  public boolean isQueryable() { return mQueryable; }
  public void setQueryable(boolean p) { mQueryable = p; }
}
