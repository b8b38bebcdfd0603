/* Stand-in for the host's security user: the set of personae one signed-in user acts as. */
package atg.security;

import java.util.ArrayList;
import java.util.List;

public class User {
  List mPersonae = new ArrayList();

  public void addPersona(Persona pPersona) {
    if (pPersona != null && !mPersonae.contains(pPersona))
      mPersonae.add(pPersona);
  }

  public Persona[] getPersonae() {
    return (Persona[]) mPersonae.toArray(new Persona[mPersonae.size()]);
  }

  /** The first persona issued by the given authority, or null. */
  public Persona getPrimaryPersona(UserAuthority pAuthority) {
    for (int i = 0; i < mPersonae.size(); i++) {
      Persona p = (Persona) mPersonae.get(i);
      if (p.getUserAuthority() == pAuthority) return p;
    }
    return null;
  }

  /** The authorities of this user's personae, each once. */
  public UserAuthority[] getUserAuthorities() {
    List auths = new ArrayList();
    for (int i = 0; i < mPersonae.size(); i++) {
      UserAuthority a = ((Persona) mPersonae.get(i)).getUserAuthority();
      if (!auths.contains(a)) auths.add(a);
    }
    return (UserAuthority[]) auths.toArray(new UserAuthority[auths.size()]);
  }

  public boolean equals(Object pOther) {
    return pOther instanceof User && mPersonae.equals(((User) pOther).mPersonae);
  }

  public int hashCode() { return mPersonae.hashCode(); }

  public String toString() { return "User" + mPersonae; }
}
