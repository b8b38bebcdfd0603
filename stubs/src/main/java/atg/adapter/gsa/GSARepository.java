// Stand-in for the host's SQL repository: the in-memory repository (atg.repository.RepositoryImpl) whose item types
// are GSAItemDescriptors (no sub-types; a table per type), with the data source it would use. Like the host's, an
// item taken with getItemForUpdate inside a transaction is saved (updateItem) when the transaction commits, so
// callers need not call updateItem (the engine's ProcessUtils.updateItem does not for this repository).
package atg.adapter.gsa;

import atg.repository.ItemDescriptorImpl;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryImpl;
import atg.repository.RepositoryItemDescriptor;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import javax.sql.DataSource;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

public class GSARepository extends RepositoryImpl {
  DataSource mDataSource;
  TransactionManager mTransactionManager;
  /** per transaction: the items to save at its commit */
  final Map<Transaction, Set<MutableRepositoryItem>> mPending = Collections.synchronizedMap(new IdentityHashMap<>());

  public DataSource getDataSource() { return mDataSource; }
  public void setDataSource(DataSource p) { mDataSource = p; }
  /** Defaults to /atg/dynamo/transaction/TransactionManager. */
  public TransactionManager getTransactionManager() {
    if (mTransactionManager == null) mTransactionManager = (TransactionManager) resolveName("/atg/dynamo/transaction/TransactionManager");
    return mTransactionManager;
  }
  public void setTransactionManager(TransactionManager p) { mTransactionManager = p; }

  protected ItemDescriptorImpl createItemDescriptor(String pName) { return new GSAItemDescriptor(pName, this); }

  /** The first item type defined. */
  public RepositoryItemDescriptor getDefaultItemDescriptor() {
    String[] names = getItemDescriptorNames();
    try { return names.length == 0 ? null : getItemDescriptor(names[0]); }
    catch (RepositoryException e) { return null; }
  }

  public MutableRepositoryItem getItemForUpdate(String pId, String pType) throws RepositoryException {
    MutableRepositoryItem item = super.getItemForUpdate(pId, pType);
    if (item == null || item.isTransient()) return item;
    try {
      final Transaction tx = getTransactionManager() == null ? null : getTransactionManager().getTransaction();
      if (tx == null) return item;
      Set<MutableRepositoryItem> items = mPending.get(tx);
      if (items == null) {
        final Set<MutableRepositoryItem> saved = Collections.newSetFromMap(new IdentityHashMap<>());
        mPending.put(tx, items = saved);
        tx.registerSynchronization(new Synchronization() {
          public void beforeCompletion() {
            mPending.remove(tx);
            for (MutableRepositoryItem i : saved) {
              try { if (!(i instanceof atg.repository.RepositoryItemImpl && ((atg.repository.RepositoryItemImpl) i).isRemoved())) updateItem(i); }
              catch (RepositoryException | RuntimeException e) { if (isLoggingError()) logError(e); }
            }
          }
          public void afterCompletion(int pStatus) { mPending.remove(tx); }
        });
      }
      items.add(item);
    }
    catch (Exception e) {
      if (isLoggingError()) logError(e);
    }
    return item;
  }
}
