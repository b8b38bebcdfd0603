/* Stand-in for the host's user directory: finds users, organizations and roles. */
package atg.userdirectory;

public interface UserDirectory {
  String getUserDirectoryName();

  User findUserByPrimaryKey(String pKey);

  Organization findOrganizationByPrimaryKey(Object pKey);

  Role findRoleByPrimaryKey(Object pKey);

  /** The principal with this name (user login first, then organization, then role), or null. */
  DirectoryPrincipal findPrincipalByName(String pName);
}
