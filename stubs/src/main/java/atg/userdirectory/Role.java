/* Stand-in for the host's directory role (its members are the users holding it). */
package atg.userdirectory;

public interface Role extends DirectoryPrincipal {
}
