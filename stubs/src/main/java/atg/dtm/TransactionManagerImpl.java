// Stand-in for the host's JTA transaction manager (component /atg/dynamo/transaction/TransactionManager): one
// transaction per thread (shared by every instance), no resources; Synchronizations run at commit/rollback.
// afterCompletion runs once the thread is no longer associated with the transaction.
package atg.dtm;

import java.util.ArrayList;
import java.util.List;
import javax.transaction.*;
import javax.transaction.xa.XAResource;

public class TransactionManagerImpl implements TransactionManager, UserTransaction {
  static final ThreadLocal<Tx> sCurrent = new ThreadLocal<>();

  public void begin() throws NotSupportedException {
    if (sCurrent.get() != null) throw new NotSupportedException("A transaction is already active on this thread");
    sCurrent.set(new Tx());
  }
  public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException, SystemException {
    current().commit();
  }
  public void rollback() throws SystemException { current().rollback(); }
  public void setRollbackOnly() throws SystemException { current().setRollbackOnly(); }
  public int getStatus() { Tx t = sCurrent.get(); return t == null ? Status.STATUS_NO_TRANSACTION : t.mStatus; }
  public Transaction getTransaction() { return sCurrent.get(); }
  /**
   * The timeout is ignored here and transactions never time out, unlike JTA, where this sets the
   * timeout for transactions the thread begins afterwards.
   */
  public void setTransactionTimeout(int pSeconds) {}
  public Transaction suspend() { Tx t = sCurrent.get(); sCurrent.remove(); return t; }
  public void resume(Transaction pTx) throws InvalidTransactionException {
    if (sCurrent.get() != null) throw new IllegalStateException("A transaction is already active on this thread");
    if (pTx != null && !(pTx instanceof Tx)) throw new InvalidTransactionException("Not a transaction of this manager");
    if (pTx != null) sCurrent.set((Tx) pTx);
  }

  Tx current() {
    Tx t = sCurrent.get();
    if (t == null) throw new IllegalStateException("No transaction on this thread");
    return t;
  }

  static class Tx implements Transaction {
    volatile int mStatus = Status.STATUS_ACTIVE;
    final List<Synchronization> mSyncs = new ArrayList<>();

    public void registerSynchronization(Synchronization pSync) throws RollbackException {
      if (mStatus == Status.STATUS_MARKED_ROLLBACK) throw new RollbackException("Transaction is marked for rollback");
      if (mStatus != Status.STATUS_ACTIVE && mStatus != Status.STATUS_PREPARING)
        throw new IllegalStateException("Transaction is not active");
      synchronized (mSyncs) { mSyncs.add(pSync); }
    }
    /**
     * No resource is enlisted here, so nothing takes part in prepare, commit or rollback, unlike
     * JTA, where an enlisted XAResource joins the two-phase commit; true is returned all the same.
     */
    public boolean enlistResource(XAResource pRes) { return true; }
    /**
     * Delisting likewise does nothing here but return true, whatever the flag.
     */
    public boolean delistResource(XAResource pRes, int pFlag) { return true; }
    public int getStatus() { return mStatus; }
    public void setRollbackOnly() {
      if (mStatus == Status.STATUS_ACTIVE || mStatus == Status.STATUS_PREPARING) mStatus = Status.STATUS_MARKED_ROLLBACK;
    }

    public void commit() throws RollbackException {
      checkActive();
      RuntimeException failure = null;
      if (mStatus == Status.STATUS_ACTIVE) {
        mStatus = Status.STATUS_PREPARING;
        for (int i = 0; i < size() && mStatus == Status.STATUS_PREPARING; i++) {
          try { sync(i).beforeCompletion(); }
          catch (RuntimeException e) { failure = e; mStatus = Status.STATUS_MARKED_ROLLBACK; }
        }
      }
      if (mStatus != Status.STATUS_PREPARING) {
        complete(Status.STATUS_ROLLEDBACK);
        RollbackException re = new RollbackException("Transaction rolled back");
        if (failure != null) re.initCause(failure);
        throw re;
      }
      complete(Status.STATUS_COMMITTED);
    }
    public void rollback() {
      checkActive();
      complete(Status.STATUS_ROLLEDBACK);
    }
    void checkActive() {
      if (mStatus != Status.STATUS_ACTIVE && mStatus != Status.STATUS_MARKED_ROLLBACK)
        throw new IllegalStateException("Transaction already completed");
    }
    int size() { synchronized (mSyncs) { return mSyncs.size(); } }
    Synchronization sync(int i) { synchronized (mSyncs) { return mSyncs.get(i); } }

    void complete(int pStatus) {
      mStatus = pStatus;
      if (sCurrent.get() == this) sCurrent.remove();
      for (int i = 0; i < size(); i++) {
        try { sync(i).afterCompletion(pStatus); }
        catch (RuntimeException e) { e.printStackTrace(); }
      }
    }
    public String toString() { return "Transaction@" + Integer.toHexString(hashCode()) + "[status " + mStatus + "]"; }
  }
}
