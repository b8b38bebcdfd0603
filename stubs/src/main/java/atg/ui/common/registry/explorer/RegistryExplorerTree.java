// Stand-in for the client framework's RegistryExplorerTree: the folder tree of a registry.
package atg.ui.common.registry.explorer;

import atg.service.registry.RegistryTreeObject;
import atg.ui.common.registry.RegistryTree;

public class RegistryExplorerTree extends RegistryTree {
  protected boolean shows(RegistryTreeObject pItem) { return pItem.isDirectory(); }
}
