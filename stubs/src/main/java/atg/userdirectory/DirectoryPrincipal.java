/* Stand-in for the host's directory principal: a user, organization or role in a user directory. */
package atg.userdirectory;

import java.util.Collection;

public interface DirectoryPrincipal {
  Object getPrimaryKey();

  /** The principal's name (a user's login, an organization's or role's name). */
  String getName();

  /** The principals that belong to this one (for a user: none). */
  Collection getMembers();
}
