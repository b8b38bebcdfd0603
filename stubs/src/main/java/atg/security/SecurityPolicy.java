/* Stand-in for the host's security policy: answers whether a user or persona has a right on an object. */
package atg.security;

public interface SecurityPolicy {
  int NO_DECISION = 0;
  int GRANTED = 1;

  boolean hasAccess(SecuredObject pObject, User pUser, AccessRight pRight) throws SecurityException;

  AccessControlList getEffectiveAccessControlList(SecuredObject pObject) throws SecurityException;

  int getAccess(AccessControlList pAcl, SecuredObject pObject, Persona pPersona,
                AccessRight pRight, boolean pOwnerOnly) throws SecurityException;
}
