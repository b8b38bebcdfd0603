package atg.scenario.filter;

import atg.userdirectory.repository.RepositoryUserDirectoryImpl;

import java.io.Serializable;

/**
 * The UserDirectoryFilterConfiguration provides a configuration for the 
 * ProfileRoleFilter and ProfileOrgFilter.
 *
 */
public class UserDirectoryFilterConfiguration
  implements Serializable
{
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/filter/UserDirectoryFilterConfiguration.java#2 $$Change: 651448 $";

  //------------------------------------- 
  /**
   * The user directory identifies the user directory that is used to
   * determine whether a particular user is one of the principals of
   * a role determined by a ProfileRoleFilter.
   * 
   */
  transient RepositoryUserDirectoryImpl mUserDirectory;

  //-------------------------------------
  /**
   * The name of the ancestors property.  The filters use "ancestors"
   * when it is not set.
   * 
   */
  String mAncestorsPropertyName;

  //------------------------------------- 
  /**
   * The name of the property that stores a user's roles.  The filters
   * use "roles" when it is not set.
   * 
   */
  String mRolesPropertyName;

  //-------------------------------------
  // methods

  //-------------------------------------
  /**
   * Returns the user directory
   */
  public RepositoryUserDirectoryImpl getUserDirectory ()
  {
    // mUserDirectory is transient, so a deserialized configuration returns null here until it is
    // set again. Both filters reject a null directory in configure.
    return mUserDirectory;
  }

  //-------------------------------------
  /**
   * Sets the user directory
   */
  public void setUserDirectory (RepositoryUserDirectoryImpl pUserDirectory)
  {
    mUserDirectory = pUserDirectory;
  }

  //-------------------------------------
  /**
   * Returns the name of the ancestors property
   */
  public String getAncestorsPropertyName ()
  {
    // null means the filters use "ancestors".
    return mAncestorsPropertyName;
  }

  //-------------------------------------
  /**
   * Sets the ancestors property name
   */
  public void setAncestorsPropertyName (String pPropertyName)
  {
    mAncestorsPropertyName = pPropertyName;
  }

  //-------------------------------------
  /**
   * Returns the property name used to access a user's roles
   */
  public String getRolesPropertyName ()
  {
    // null means the filters use "roles". ProfileRoleFilter applies this name to both profile and
    // organization items.
    return mRolesPropertyName;
  }

  //-------------------------------------
  /**
   * Sets the property name used to access a user's roles
   */
  public void setRolesPropertyName (String pPropertyName)
  {
    mRolesPropertyName = pPropertyName;
  }

} // UserDirectoryFilterConfiguration
