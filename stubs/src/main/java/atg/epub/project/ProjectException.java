// Stand-in for the host's publishing project error.
package atg.epub.project;

public class ProjectException extends Exception {
  public ProjectException(String pMessage) { super(pMessage); }
}
