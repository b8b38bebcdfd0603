/* Stand-in for the host's directory organization (a group of users and child organizations). */
package atg.userdirectory;

public interface Organization extends DirectoryPrincipal {
  void addChild(DirectoryPrincipal pChild) throws DirectoryModificationException;

  void removeChild(DirectoryPrincipal pChild) throws DirectoryModificationException;
}
