/* Stand-in for the host's directory user. */
package atg.userdirectory;

import java.util.Collection;

public interface User extends DirectoryPrincipal {
  String getLogin();

  Organization getParentOrganization();

  /** Parent organization, its parent, and so on. */
  Collection getAncestorOrganizations();

  Collection getAssignedRoles();

  /** The user, its assigned roles, its ancestor organizations and their roles. */
  Collection getEffectivePrincipals();

  void assignRole(Role pRole) throws DirectoryModificationException;

  void removeRole(Role pRole) throws DirectoryModificationException;
}
