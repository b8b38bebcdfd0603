/* Stand-in for the host's secured object: something an ACL guards. */
package atg.security;

public interface SecuredObject {
  AccessControlList getAccessControlList();

  /** Sets the ACL without checking the caller's right to do so. */
  void unsecuredSetAccessControlList(AccessControlList pAcl) throws SecurityException;

  SecurityContext getSecurityContext();
}
