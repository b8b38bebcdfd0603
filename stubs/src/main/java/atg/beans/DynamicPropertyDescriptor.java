// Stand-in for the host's descriptor of a dynamic bean property: name, type, component type (for arrays,
// collections and maps) and the bean info of the property's values.
package atg.beans;

import java.util.ResourceBundle;

public class DynamicPropertyDescriptor extends SerializableFeatureDescriptor {
  Class mPropertyType;
  Class mComponentPropertyType;
  boolean mReadable = true, mWritable = true;
  transient DynamicBeanInfo mPropertyBeanInfo;
  transient ResourceBundle mResourceBundle;

  public DynamicPropertyDescriptor() {}
  public DynamicPropertyDescriptor(String pName) { setName(pName); }
  public DynamicPropertyDescriptor(String pName, Class pType) { setName(pName); setPropertyType(pType); }

  public Class getPropertyType() { return mPropertyType; }
  public void setPropertyType(Class pType) {
    mPropertyType = pType;
    if (pType != null && pType.isArray() && mComponentPropertyType == null) mComponentPropertyType = pType.getComponentType();
  }
  public Class getComponentPropertyType() { return mComponentPropertyType; }
  public void setComponentPropertyType(Class pType) { mComponentPropertyType = pType; }
  public boolean isReadable() { return mReadable; }
  public void setReadable(boolean p) { mReadable = p; }
  public boolean isWritable() { return mWritable; }
  public void setWritable(boolean p) { mWritable = p; }
  public DynamicBeanInfo getPropertyBeanInfo() throws java.beans.IntrospectionException { return mPropertyBeanInfo; }
  public void setPropertyBeanInfo(DynamicBeanInfo pInfo) { mPropertyBeanInfo = pInfo; }
  public ResourceBundle getResourceBundle() { return mResourceBundle; }
  public java.beans.PropertyEditor getUIPropertyEditor() {
    return mPropertyType == null ? null : java.beans.PropertyEditorManager.findEditor(mPropertyType);
  }
  public void setResourceBundle(ResourceBundle pBundle) { mResourceBundle = pBundle; }
  public String toString() { return getName() + ":" + (mPropertyType == null ? "?" : mPropertyType.getName()); }
}
