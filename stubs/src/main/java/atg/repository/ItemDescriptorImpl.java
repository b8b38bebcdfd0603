// Stand-in for the host's item descriptor implementation: an item type of the in-memory repository
// (RepositoryImpl) with its property descriptors, read from the repository's definition files.
package atg.repository;

import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicPropertyDescriptor;
import java.beans.BeanDescriptor;
import java.util.LinkedHashMap;
import java.util.Map;

public class ItemDescriptorImpl implements RepositoryItemDescriptor {
  String mName;
  RepositoryImpl mRepository;
  final Map<String, RepositoryPropertyDescriptor> mProperties = new LinkedHashMap<>();
  RepositoryView mView;

  public ItemDescriptorImpl() {}
  public ItemDescriptorImpl(String pName, RepositoryImpl pRepository) {
    mName = pName;
    mRepository = pRepository;
    RepositoryPropertyDescriptor id = new RepositoryPropertyDescriptor(RepositoryImpl.ID_PROPERTY, String.class);
    id.setItemDescriptor(this);
    mProperties.put(id.getName(), id);
  }

  public String getItemDescriptorName() { return mName; }
  public Repository getRepository() { return mRepository; }
  public RepositoryView getRepositoryView() {
    if (mView == null) mView = mRepository.new View(this);
    return mView;
  }
  public String[] getPropertyNames() { return mProperties.keySet().toArray(new String[0]); }
  public void addPropertyDescriptor(RepositoryPropertyDescriptor pDesc) {
    pDesc.setItemDescriptor(this);
    mProperties.put(pDesc.getName(), pDesc);
  }

  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor bd = new BeanDescriptor(RepositoryItemImpl.class);
    bd.setName(mName);
    bd.setDisplayName(mName);
    return bd;
  }
  public RepositoryPropertyDescriptor getPropertyDescriptor(String pName) { return mProperties.get(pName); }
  public DynamicPropertyDescriptor[] getPropertyDescriptors() {
    return mProperties.values().toArray(new DynamicPropertyDescriptor[0]);
  }
  public boolean hasProperty(String pName) { return mProperties.containsKey(pName); }
  /** True for an item of this type. */
  public boolean isInstance(Object pBean) {
    return pBean instanceof RepositoryItemImpl && ((RepositoryItemImpl) pBean).mDescriptor == this;
  }
  public boolean areInstances(DynamicBeanInfo pInfo) { return pInfo == this; }
  public String toString() { return mName; }
}
