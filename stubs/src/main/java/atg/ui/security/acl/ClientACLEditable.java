// Stand-in for the client framework's ClientACLEditable: an access list as the client edits it.
package atg.ui.security.acl;

public interface ClientACLEditable extends java.io.Serializable {
  String getDisplayName();
  void setDisplayName(String pName);
}
