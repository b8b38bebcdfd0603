// Stand-in for the host's serializable feature descriptor (name, display name, description, flags, named values),
// whose display name and description may be keys into the descriptor's resource bundle.
package atg.beans;

import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class SerializableFeatureDescriptor implements java.io.Serializable {
  String mName, mDisplayName, mShortDescription, mDisplayNameResource, mShortDescriptionResource;
  boolean mExpert, mHidden, mPreferred;
  final Map<String, Object> mValues = new HashMap<>();

  public String getName() { return mName; }
  public void setName(String p) { mName = p; }
  public String getDisplayName() {
    String s = resource(mDisplayNameResource);
    return s != null ? s : mDisplayName != null ? mDisplayName : mName;
  }
  public void setDisplayName(String p) { mDisplayName = p; }
  public String getShortDescription() {
    String s = resource(mShortDescriptionResource);
    return s != null ? s : mShortDescription != null ? mShortDescription : getDisplayName();
  }
  public void setShortDescription(String p) { mShortDescription = p; }
  public String getDisplayNameResource() { return mDisplayNameResource; }
  public void setDisplayNameResource(String p) { mDisplayNameResource = p; }
  public String getShortDescriptionResource() { return mShortDescriptionResource; }
  public void setShortDescriptionResource(String p) { mShortDescriptionResource = p; }
  public boolean isExpert() { return mExpert; }
  public void setExpert(boolean p) { mExpert = p; }
  public boolean isHidden() { return mHidden; }
  public void setHidden(boolean p) { mHidden = p; }
  public boolean isPreferred() { return mPreferred; }
  public void setPreferred(boolean p) { mPreferred = p; }
  public Object getValue(String pName) { return mValues.get(pName); }
  public void setValue(String pName, Object pValue) { mValues.put(pName, pValue); }

  /** The bundle the *Resource keys are looked up in; none here, subclasses supply one. */
  public ResourceBundle getResourceBundle() { return null; }

  String resource(String pKey) {
    ResourceBundle b = pKey == null ? null : getResourceBundle();
    if (b == null) return null;
    try { return b.getString(pKey); }
    catch (MissingResourceException e) { return null; }
  }
  public String toString() { return getClass().getSimpleName() + "[" + mName + "]"; }
}
