// Stand-in for the host's tree node holding a registry tree object.
package atg.service.registry;

public class RegistryTreeNode implements java.io.Serializable {
  final RegistryTreeObject mObject;
  public RegistryTreeNode(RegistryTreeObject pObject) { mObject = pObject; }
  public RegistryTreeObject getRegistryTreeObject() { return mObject; }
}
