// Stand-in for the host's publishing module check: the publishing module is not installed here.
package atg.epub.project;

public class Publishing {
  public static void verifyPublishingModule() throws ProjectException {
    throw new ProjectException("The publishing module is not installed");
  }
}
