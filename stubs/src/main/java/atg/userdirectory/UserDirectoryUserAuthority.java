/* Stand-in for the host's user authority over a user directory: one persona per directory
   principal, named by the principal's name (a user's login, an organization's or role's name).
   A persona belongs to the personae of the principal's effective principals. */
package atg.userdirectory;

import atg.nucleus.GenericService;
import atg.security.Persona;
import atg.security.UserAuthority;

public class UserDirectoryUserAuthority extends GenericService implements UserAuthority {

  UserDirectory mUserDirectory;

  public UserDirectory getUserDirectory() { return mUserDirectory; }
  public void setUserDirectory(UserDirectory pUserDirectory) { mUserDirectory = pUserDirectory; }

  public Persona getPersona(String pName) {
    DirectoryPrincipal principal = pName == null ? null : mUserDirectory.findPrincipalByName(pName);
    return principal == null ? null : new DirectoryPersona(principal);
  }

  public Persona getPersonaForPrincipal(DirectoryPrincipal pPrincipal) {
    return pPrincipal == null ? null : new DirectoryPersona(pPrincipal);
  }

  public DirectoryPrincipal getPrincipalForPersona(Persona pPersona) {
    return (pPersona instanceof DirectoryPersona) ? ((DirectoryPersona) pPersona).mPrincipal : null;
  }

  class DirectoryPersona implements Persona {
    DirectoryPrincipal mPrincipal;

    DirectoryPersona(DirectoryPrincipal pPrincipal) { mPrincipal = pPrincipal; }

    public String getName() { return mPrincipal.getName(); }

    public UserAuthority getUserAuthority() { return UserDirectoryUserAuthority.this; }

    public boolean isMemberOf(Persona pPersona) {
      if (equals(pPersona)) return true;
      if (!(pPersona instanceof DirectoryPersona) || !(mPrincipal instanceof User)) return false;
      return ((User) mPrincipal).getEffectivePrincipals().contains(((DirectoryPersona) pPersona).mPrincipal);
    }

    public boolean equals(Object pOther) {
      return pOther instanceof DirectoryPersona && ((DirectoryPersona) pOther).mPrincipal.equals(mPrincipal);
    }

    public int hashCode() { return mPrincipal.hashCode(); }

    public String toString() { return getName(); }
  }
}
