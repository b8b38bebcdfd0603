/* Stand-in for the host's standard security policy: an ACL entry grants rights to a persona and
   to every persona that belongs to it; no ACL means no access. */
package atg.security;

public class StandardSecurityPolicy implements SecurityPolicy {

  public boolean hasAccess(SecuredObject pObject, User pUser, AccessRight pRight)
    throws SecurityException
  {
    AccessControlList acl = getEffectiveAccessControlList(pObject);
    Persona[] personae = pUser.getPersonae();
    for (int i = 0; i < personae.length; i++)
      if (getAccess(acl, pObject, personae[i], pRight, false) == GRANTED) return true;
    return false;
  }

  public AccessControlList getEffectiveAccessControlList(SecuredObject pObject)
  {
    AccessControlList acl = pObject.getAccessControlList();
    if (acl == null && pObject.getSecurityContext() != null)
      acl = pObject.getSecurityContext().getDefaultAccessControlList();
    return acl;
  }

  public int getAccess(AccessControlList pAcl, SecuredObject pObject, Persona pPersona,
                       AccessRight pRight, boolean pOwnerOnly)
  {
    if (pAcl == null || pPersona == null) return NO_DECISION;
    AccessControlEntry[] entries = pAcl.getEntries();
    for (int i = 0; i < entries.length; i++)
      if (entries[i].getAccessRights().contains(pRight) && pPersona.isMemberOf(entries[i].getPersona()))
        return GRANTED;
    return NO_DECISION;
  }
}
