/* Stand-in for the host's generic secured object: holds an ACL and a security context. */
package atg.security;

public class GenericSecuredObject implements SecuredObject {
  AccessControlList mAcl;
  SecurityContext mSecurityContext;

  public AccessControlList getAccessControlList() { return mAcl; }

  public void unsecuredSetAccessControlList(AccessControlList pAcl) throws SecurityException { mAcl = pAcl; }

  public SecurityContext getSecurityContext() { return mSecurityContext; }

  public void setSecurityContext(SecurityContext pContext) { mSecurityContext = pContext; }
}
