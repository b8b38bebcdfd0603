// Stand-in for the host's registry entry as shown in the admin client's trees and tables.
package atg.service.registry;

public class RegistryTreeObject implements java.io.Serializable, Comparable {
  protected Descriptor mDescriptor;
  protected String mDisplayName;
  public RegistryTreeObject() {}
  public RegistryTreeObject(Descriptor pDescriptor) { mDescriptor = pDescriptor; }
  public Descriptor getDescriptor() { return mDescriptor; }
  public String getPathname() { return mDescriptor.getID(); }
  public String getName() {
    String p = getPathname();
    return p.substring(p.lastIndexOf('/', p.length() - 2) + 1);
  }
  public boolean isDirectory() { return mDescriptor instanceof DirectoryDescriptor; }
  public String getDisplayName() { return mDisplayName != null ? mDisplayName : getName(); }
  public int compareTo(Object pOther) { return getPathname().compareTo(((RegistryTreeObject) pOther).getPathname()); }
  public String getDescription() { return mDescriptor == null ? null : mDescriptor.getValue("description"); }
  public String getType() { return mDescriptor == null ? null : mDescriptor.getValue("type"); }
  public String getParentPathname() {
    String p = getPathname();
    return p.substring(0, p.lastIndexOf('/', p.length() - 2) + 1);
  }
  public String getChildPathname(String pName) {
    String p = getPathname();
    return (p.endsWith("/") ? p : p + "/") + pName;
  }
  /** No access control, check-out or foreign items in this registry. */
  public boolean isSecured() { return false; }
  public boolean hasAccess(atg.security.AccessRight pRight) { return true; }
  public boolean isAdded() { return false; }
  public boolean isCheckedOut() { return false; }
  public boolean isForeign() { return false; }
  public String toString() { return getName(); }
}
