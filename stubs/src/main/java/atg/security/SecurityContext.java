/* Stand-in for the host's security context: a configuration plus the access rights an ACL may use. */
package atg.security;

import java.util.Map;

public class SecurityContext {
  SecurityConfiguration mConfiguration;
  AccessRight[] mAccessRights;
  Map mRightsByName;
  AccessControlList mDefaultAcl;

  public SecurityContext(SecurityConfiguration pConfiguration, AccessRight[] pAccessRights,
                         Map pRightsByName, AccessControlList pDefaultAcl) {
    mConfiguration = pConfiguration;
    mAccessRights = pAccessRights;
    mRightsByName = pRightsByName;
    mDefaultAcl = pDefaultAcl;
  }

  public SecurityConfiguration getSecurityConfiguration() { return mConfiguration; }

  public SecurityPolicy getSecurityPolicy() {
    return mConfiguration == null ? null : mConfiguration.getSecurityPolicy();
  }

  /** The right with this name, or null. */
  public AccessRight getAccessRight(String pName) {
    return mRightsByName == null ? null : (AccessRight) mRightsByName.get(pName);
  }

  /** The ACL used for objects that have none. */
  public AccessControlList getDefaultAccessControlList() { return mDefaultAcl; }
}
