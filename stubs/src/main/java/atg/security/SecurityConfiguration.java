/* Stand-in for the host's security configuration: the policy and the authority that names personae. */
package atg.security;

public class SecurityConfiguration {
  SecurityPolicy mSecurityPolicy = new StandardSecurityPolicy();
  UserAuthority mUserAuthority;

  public SecurityPolicy getSecurityPolicy() { return mSecurityPolicy; }
  public void setSecurityPolicy(SecurityPolicy pPolicy) { mSecurityPolicy = pPolicy; }

  /** Resolves the persona names found in ACL strings. */
  public UserAuthority getUserAuthority() { return mUserAuthority; }
  public void setUserAuthority(UserAuthority pAuthority) { mUserAuthority = pAuthority; }
}
