/* Stand-in for the host's relative role: a function held relative to a target principal. */
package atg.userdirectory;

public interface RelativeRole extends Role {
  String getFunctionName();

  DirectoryPrincipal getTargetPrincipal();
}
