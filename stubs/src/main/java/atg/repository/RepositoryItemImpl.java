// Stand-in for the host's repository item implementation: a live item of the in-memory repository
// (RepositoryImpl). It keeps its identity; multi-valued properties are live collections changed in place.
// Transient until added (directly, or by an update of an item that refers to it); removed once removed.
package atg.repository;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class RepositoryItemImpl implements MutableRepositoryItem {
  String mId;
  ItemDescriptorImpl mDescriptor;
  final Map<String, Object> mValues = new HashMap<>();
  volatile boolean mTransient = true;
  volatile boolean mRemoved;
  /** For each cascade property, the items it held when the item was last stored. */
  final Map<String, java.util.Set<RepositoryItemImpl>> mCascaded = new HashMap<>();

  public RepositoryItemImpl(String pId, ItemDescriptorImpl pDescriptor) {
    mId = pId;
    mDescriptor = pDescriptor;
    for (RepositoryPropertyDescriptor pd : pDescriptor.mProperties.values()) {
      Object v = RepositoryImpl.initialValue(pd);
      if (v != null) mValues.put(pd.getName(), v);
    }
  }

  public String getRepositoryId() { return mId; }
  public RepositoryItemDescriptor getItemDescriptor() { return mDescriptor; }
  public Repository getRepository() { return mDescriptor.mRepository; }
  public boolean isTransient() { return mTransient; }
  public boolean isRemoved() throws RepositoryException { return mRemoved; }
  public String getItemDisplayName() { return toString(); }

  RepositoryPropertyDescriptor descriptor(String pName) {
    if (mRemoved) throw new RemovedItemException("Item " + this + " was removed");
    RepositoryPropertyDescriptor pd = mDescriptor.getPropertyDescriptor(pName);
    if (pd == null) throw new IllegalArgumentException("No property " + pName + " in item type " + mDescriptor.mName);
    return pd;
  }

  public Object getPropertyValue(String pName) {
    descriptor(pName);
    if (RepositoryImpl.ID_PROPERTY.equals(pName)) return mId;
    synchronized (mValues) { return mValues.get(pName); }
  }

  public void setPropertyValue(String pName, Object pValue) {
    RepositoryPropertyDescriptor pd = descriptor(pName);
    if (RepositoryImpl.ID_PROPERTY.equals(pName)) {
      if (!mTransient) throw new IllegalArgumentException("The id of " + this + " cannot change");
      mId = (String) pValue;
      return;
    }
    Object v = RepositoryImpl.convert(pValue, pd);
    synchronized (mValues) { mValues.put(pName, v); }
  }

  /** The values of all properties (collections as they are), for cascades and removal. */
  Collection<Object> values() {
    synchronized (mValues) { return new java.util.ArrayList<>(mValues.values()); }
  }

  /** A multi-line dump: the item and each property's value. */
  public String printItem() {
    StringBuilder sb = new StringBuilder(toString());
    for (String name : mDescriptor.getPropertyNames())
      sb.append("\n  ").append(name).append('=').append(mRemoved ? "(removed)" : getPropertyValue(name));
    return sb.toString();
  }

  public String toString() { return mDescriptor.mName + ":" + mId; }
}
