// Stand-in for the host's SQL repository item descriptor (table and sub-type mapping); none is configured here.
package atg.adapter.gsa;

import java.util.Set;

public abstract class GSAItemDescriptor implements atg.repository.RepositoryItemDescriptor {
  public abstract Table getPrimaryTable();
  public abstract GSAPropertyDescriptor getSubTypeProperty();
  public abstract Set getSubTypeValues();
  public abstract GSAItemDescriptor[] getSubTypeDescriptors();
}
