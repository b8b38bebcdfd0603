// Stand-in for the host's descriptor of a registry folder.
package atg.service.registry;

public class DirectoryDescriptor extends SimpleDOMDescriptor {
  public DirectoryDescriptor(String pID) { super(pID, null); }
}
