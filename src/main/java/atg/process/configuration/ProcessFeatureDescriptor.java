package atg.process.configuration;

import atg.beans.SerializableFeatureDescriptor;
import atg.service.dynamo.LangLicense;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A base descriptor for process editor features, such as events, actions, and conditions.
 * 
 * <p>
 * 
 * The resource bundle name is specified by the "resourceBundle" attribute. The value of this attribute overrides the value specified by the parent
 * descriptor. For example, if a descriptor specifies the resource bundle name "foo.BarResources", all its child descriptors will look for their
 * resources in that bundle, unless they explicitly specify an associated resource bundle.
 * 
 */

public class ProcessFeatureDescriptor extends SerializableFeatureDescriptor {
  // -------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$" + "Id: //product/DSS/version/10.0.3/Java/atg/process/configuration/ProcessFeatureDescriptor.java#2 $$Change: 651448 $";

  // -------------------------------------
  // Properties
  // -------------------------------------

  String mIconResourcePath;
  ProcessFeatureDescriptor mParentDescriptor;
  /**
   * This flag is separate from the one EventDescriptor declares for itself.
   */
  boolean mBccExpert = false;

  // ---------------------------------------- methods ----------------------------------------

  // -------------------------------------
  /**
   * Get the name of the resource bundle used by this feature.
   * 
   **/

  public String getResourceBundleName() {

    // Read from the feature descriptor's named "resourceBundle" attribute, not from a field.
    String resourceBundleName = (String) getValue("resourceBundle");

    // if resources are not explicitly specified for this
    // descriptor, take the one of its parent, if possible
    if ((resourceBundleName == null) && (mParentDescriptor != null))
      resourceBundleName = mParentDescriptor.getResourceBundleName();

    // The lookup walks up the parent chain until some ancestor names a bundle. If none does, the
    // result is null.
    return resourceBundleName;
  } // getResourceBundleName

  public void setResourceBundleName(String pName) {
    // Null is ignored, so once set, a bundle name cannot be cleared through this setter.
    if (pName != null)
      setValue("resourceBundle", pName);
  } // setResourceBundleName

  // -------------------------------------
  /**
   * Set the parent descriptor.
   * 
   **/

  public void setParentDescriptor(ProcessFeatureDescriptor pParentDescriptor) {
    // The parent is used only as the fallback for the resource bundle name.
    mParentDescriptor = pParentDescriptor;
  } // setParentDescriptor

  // -------------------------------------
  /**
   * Get the parent descriptor.
   * 
   **/

  public ProcessFeatureDescriptor getParentDescriptor() {
    return mParentDescriptor;
  } // getParentDescriptor

  // ---------------------------------------- properties ----------------------------------------

  // -------------------------------------
  // property: IconResourcePath
  // -------------------------------------

  /**
   * Return the location of the icon to be used for this feature.
   * 
   * <p>
   * 
   * If there is a resource bundle associated with this feature, the resource is looked up in the bundle. If a corresponding value is not found, or if
   * no resource bundle is associated with the feature, the path is returned unmodified.
   * 
   **/

  public String getIconResourcePath() {

    String path = mIconResourcePath;
    ResourceBundle b = getResourceBundle();

    // A null path skips the lookup, since ResourceBundle.getString rejects a null key.
    if (b != null && path != null)
      try {
        return b.getString(path);
      } catch (MissingResourceException exc) {
        /* return unmodified */
      }

    // The unmodified path is returned when there is no bundle, when the path is null or when the
    // key is missing.
    return path;
  } // getIconResourcePath

  public void setIconResourcePath(String pIconResourcePath) {
    mIconResourcePath = pIconResourcePath;
  } // setIconResourcePath

  // -------------------------------------
  // property: BccExpert
  // -------------------------------------

  public boolean isBccExpert() {
    return mBccExpert;
  } // isBccExpert

  public void setBccExpert(boolean pExpert) {
    mBccExpert = pExpert;
  } // setBccExpert

  //----------------------------------------
  // property: ResourceBundle
  //----------------------------------------

  public ResourceBundle getResourceBundle () {
  
    String resourceBundleName = getResourceBundleName ();
    // With no name anywhere up the chain, there is no bundle. Otherwise ResourceBundle.getBundle
    // loads the bundle again for the licensed default locale on each call.
    if (resourceBundleName == null) 
      return null;
    else
      return ResourceBundle.getBundle (resourceBundleName, LangLicense.getLicensedDefault ());

  } // getResourceBundle

} // ProcessFeatureDescriptor
