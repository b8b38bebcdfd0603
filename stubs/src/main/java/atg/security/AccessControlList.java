/* Stand-in for the host's access control list. String form: entries separated by ';', each
   "personaName:right,right" (the persona name runs to the last ':'). Persona names are resolved through the context's configured user authority, right
   names through the context. */
package atg.security;

import java.util.ArrayList;
import java.util.List;

public class AccessControlList {
  List mEntries = new ArrayList();

  public static AccessControlList parse(String pAcl, SecurityContext pContext)
    throws SecurityException
  {
    return parse(pAcl, pContext, false);
  }

  /** With pBestEffort, entries naming unknown personae or rights are skipped instead of failing. */
  public static AccessControlList parse(String pAcl, SecurityContext pContext, boolean pBestEffort)
    throws SecurityException
  {
    AccessControlList acl = new AccessControlList();
    UserAuthority authority = pContext.getSecurityConfiguration() == null ? null
      : pContext.getSecurityConfiguration().getUserAuthority();
    String[] clauses = pAcl.split(";");
    for (int i = 0; i < clauses.length; i++) {
      String clause = clauses[i].trim();
      if (clause.length() == 0) continue;
      int colon = clause.lastIndexOf(':');
      Persona persona = (colon <= 0 || authority == null) ? null
        : authority.getPersona(clause.substring(0, colon).trim());
      if (persona == null) {
        if (pBestEffort) continue;
        throw new SecurityException("Unknown persona in ACL entry \"" + clause + "\"");
      }
      List rights = new ArrayList();
      String[] names = clause.substring(colon + 1).split(",");
      for (int j = 0; j < names.length; j++) {
        AccessRight right = pContext.getAccessRight(names[j].trim());
        if (right != null) rights.add(right);
        else if (!pBestEffort)
          throw new SecurityException("Unknown access right \"" + names[j] + "\" in ACL entry \"" + clause + "\"");
      }
      acl.mEntries.add(new AccessControlEntry(persona, rights));
    }
    return acl;
  }

  public AccessControlEntry[] getEntries() {
    return (AccessControlEntry[]) mEntries.toArray(new AccessControlEntry[mEntries.size()]);
  }

  /** The personae the entries name, each once, in entry order. */
  public Persona[] getPersonae() {
    List personae = new ArrayList();
    for (int i = 0; i < mEntries.size(); i++) {
      Persona p = ((AccessControlEntry) mEntries.get(i)).getPersona();
      if (!personae.contains(p)) personae.add(p);
    }
    return (Persona[]) personae.toArray(new Persona[personae.size()]);
  }

  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < mEntries.size(); i++)
      sb.append(i == 0 ? "" : ";").append(mEntries.get(i));
    return sb.toString();
  }
}
