// Stand-in for the host's SQL repository item type: one table named after the type, no sub-types.
package atg.adapter.gsa;

import atg.repository.ItemDescriptorImpl;
import atg.repository.RepositoryImpl;
import java.util.Set;

public class GSAItemDescriptor extends ItemDescriptorImpl {
  public GSAItemDescriptor() {}
  public GSAItemDescriptor(String pName, RepositoryImpl pRepository) { super(pName, pRepository); }

  public Table getPrimaryTable() { return new Table(getItemDescriptorName()); }
  public GSAPropertyDescriptor getSubTypeProperty() { return null; }
  public Set getSubTypeValues() { return null; }
  public GSAItemDescriptor[] getSubTypeDescriptors() { return new GSAItemDescriptor[0]; }
}
