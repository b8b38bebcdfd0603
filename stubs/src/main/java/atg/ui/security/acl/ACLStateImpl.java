// Stand-in for the client framework's ACLStateImpl: the access list of a secured object, sent to the client
// as its text.
package atg.ui.security.acl;

import atg.security.GenericSecuredObject;

public class ACLStateImpl implements ClientACLEditable {
  private String mDisplayName;
  private String mACL;
  public ACLStateImpl(String pDisplayName, GenericSecuredObject pObject) {
    mDisplayName = pDisplayName;
    mACL = pObject == null || pObject.getAccessControlList() == null ? null : pObject.getAccessControlList().toString();
  }
  public String getDisplayName() { return mDisplayName; }
  public void setDisplayName(String pName) { mDisplayName = pName; }
  public String getACL() { return mACL; }
  public void setACL(String pACL) { mACL = pACL; }
}
