// Stand-in for the client host's VersionClient (versioned assets are not used here; ProjectModel gives none).
package atg.ui.common.model;

public class VersionClient {
  public void setRepositoryVFSTypeContext(String pContext) {}
}
