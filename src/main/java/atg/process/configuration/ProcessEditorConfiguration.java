/*
 * Holds the process editor's settings: a privilege, a subject name given either directly or as a
 * resource key, and a task group, menu and priority. As a ProcessFeatureDescriptor it can carry a
 * resource bundle name, which getSubjectName uses to turn the key into text.
 */
package atg.process.configuration;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Specifies the configuration of the ProcessEditor GUI.
 * 
 **/

public class ProcessEditorConfiguration extends ProcessFeatureDescriptor {

  // -------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$" + "Id: //product/DSS/version/10.0.3/Java/atg/process/configuration/ProcessEditorConfiguration.java#2 $$Change: 651448 $";

  // -------------------------------------
  // Properties
  // -------------------------------------

  String mPrivilege;
  String mSubjectName;
  String mSubjectNameResource;
  String mTaskGroup;
  String mTaskMenu;
  /**
   * This is a wrapper type, so an unset priority is null rather than zero.
   */
  Integer mTaskPriority;

  // ---------------------------------------- properties ----------------------------------------

  // -------------------------------------
  // property: Privilege
  // -------------------------------------

  public String getPrivilege() {
    return mPrivilege;
  } // getPrivilege

  public void setPrivilege(String pPrivilege) {
    mPrivilege = pPrivilege;
  } // setPrivilege

  // -------------------------------------
  // property: SubjectName
  // -------------------------------------

  public String getSubjectName() {
    // resource name has precedence over subject name
    if (mSubjectNameResource == null)
      return mSubjectName;
    else {
      // The bundle comes from this descriptor's resourceBundle value or, failing that, from its
      // parent chain; with neither, b is null and the key itself is returned.
      ResourceBundle b = getResourceBundle();
      if (b != null)
        try {
          // If the key is in the bundle, its text is returned; if the bundle lacks it, the
          // MissingResourceException is caught and control falls through.
          return b.getString(mSubjectNameResource);
        } catch (MissingResourceException exc) {
          /* fall through */
        }
      // Reached when there is no bundle or no entry. The key itself is returned, not mSubjectName,
      // so a directly set name is never used while a resource key is set.
      return mSubjectNameResource;
    }
  } // getSubjectName

  public void setSubjectName(String pSubjectName) {
    // This value is read by getSubjectName only while subjectNameResource is null.
    mSubjectName = pSubjectName;
  } // setSubjectName

  // -------------------------------------
  // property: SubjectNameResource
  // -------------------------------------

  public String getSubjectNameResource() {
    return mSubjectNameResource;
  } // getSubjectNameResource

  public void setSubjectNameResource(String pSubjectNameResource) {
    mSubjectNameResource = pSubjectNameResource;
  } // setSubjectNameResource

  // -------------------------------------
  // property: TaskGroup
  // -------------------------------------

  public String getTaskGroup() {
    return mTaskGroup;
  } // getTaskGroup

  public void setTaskGroup(String pTaskGroup) {
    mTaskGroup = pTaskGroup;
  } // setTaskGroup

  // -------------------------------------
  // property: TaskMenu
  // -------------------------------------

  public String getTaskMenu() {
    return mTaskMenu;
  } // getTaskMenu

  public void setTaskMenu(String pTaskMenu) {
    mTaskMenu = pTaskMenu;
  } // setTaskMenu

  // -------------------------------------
  // property: TaskPriority
  // -------------------------------------

  public Integer getTaskPriority() {
    return mTaskPriority;
  } // getTaskPriority

  public void setTaskPriority(Integer pTaskPriority) {
    mTaskPriority = pTaskPriority;
  } // setTaskPriority

} // ProcessEditorConfiguration
