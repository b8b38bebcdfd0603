// Stand-in for the client framework's RegistryTaskContext: what an editor task asks of the browser task
// that opened it.
package atg.ui.common.registry;

import atg.ui.common.model.ProjectModel;

public interface RegistryTaskContext {
  ProjectModel getProjectModel();
  String getResourceString(String pKey);
  String getRegistryName();
  /** The item at pPath changed in the registry: refresh it where it is shown. */
  void setItemDirty(String pPath);
}
