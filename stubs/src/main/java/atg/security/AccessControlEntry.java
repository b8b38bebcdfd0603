/* Stand-in for the host's ACL entry: one persona and the rights granted to it. */
package atg.security;

import java.util.List;

public class AccessControlEntry {
  Persona mPersona;
  List mRights;

  public AccessControlEntry(Persona pPersona, List pRights) {
    mPersona = pPersona;
    mRights = pRights;
  }

  public Persona getPersona() { return mPersona; }
  public List getAccessRights() { return mRights; }

  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(mPersona.getName()).append(':');
    for (int i = 0; i < mRights.size(); i++)
      sb.append(i == 0 ? "" : ",").append(((AccessRight) mRights.get(i)).getName());
    return sb.toString();
  }
}
