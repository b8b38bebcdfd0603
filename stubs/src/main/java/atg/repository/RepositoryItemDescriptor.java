// Stand-in for the host's item descriptor (item type): its name, repository, view and property descriptors.
package atg.repository;

import atg.beans.DynamicBeanInfo;

public interface RepositoryItemDescriptor extends DynamicBeanInfo {
  String getItemDescriptorName();
  Repository getRepository();
  RepositoryView getRepositoryView();
  String[] getPropertyNames();
}
