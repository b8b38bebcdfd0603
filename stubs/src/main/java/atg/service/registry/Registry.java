// Stand-in for the host's registry of named items kept in folders (paths like "/folder/name.pdl").
package atg.service.registry;

public interface Registry {
  /** The item at the path through the registry's translator (raw bytes without one), null if there is none. */
  Object getItem(String pPath) throws RegistryException;
  Object getItem(String pPath, Object pContext, Translator pTranslator) throws RegistryException;
  /** Stores the item (bytes as they are, else through the translator); true if it was stored. */
  boolean putItem(String pPath, Object pItem) throws RegistryException;
  /** The same, giving the translator pContext (putItem(path, item) gives none). */
  default boolean putItem(String pPath, Object pItem, Object pContext) throws RegistryException { return putItem(pPath, pItem); }
  /** Removes the item; true if there was one. */
  boolean removeItem(String pPath);
  boolean itemExists(String pPath);
  Descriptor getDescriptor(String pPath) throws RegistryException;
  /** Descriptors of the items in a folder (not its sub-folders). */
  Descriptor[] getDescriptors(String pFolder) throws RegistryException;
  /** Names of the sub-folders of a folder. */
  String[] getDirectoryList(String pFolder);
  /** The folders (as DirectoryDescriptor) and then the items of a folder. */
  Descriptor[] getDirectoriesAndDescriptors(String pFolder) throws RegistryException;
  RegistryTreeObject[] listItems(String pFolder) throws RegistryException;
  /** The registry's root (its items' paths are relative to it). */
  String getPathPrefix();
}
