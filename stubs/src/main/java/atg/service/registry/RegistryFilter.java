// Stand-in for the host's filter of registry tree nodes.
package atg.service.registry;

public interface RegistryFilter {
  boolean acceptNode(RegistryTreeNode pNode);
}
