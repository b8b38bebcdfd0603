// Stand-in for the client framework's ACLUtils: builds a secured object's access list from the client's state.
package atg.ui.security.acl;

import atg.security.AccessControlList;
import atg.security.GenericSecuredObject;

public class ACLUtils {
  public static AccessControlList createACL(GenericSecuredObject pObject, ACLStateImpl pState) {
    if (pState.getACL() == null) return null;
    try { return AccessControlList.parse(pState.getACL(), pObject.getSecurityContext()); }
    catch (Exception e) { throw new IllegalArgumentException(e.getMessage(), e); }
  }
}
