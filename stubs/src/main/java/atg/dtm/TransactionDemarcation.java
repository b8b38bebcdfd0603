// Stand-in for the host's transaction demarcation: begin(tm, mode) sets up the transaction the mode asks for,
// end() completes what begin started (commit, or rollback if marked) and resumes a suspended transaction.
package atg.dtm;

import javax.transaction.Status;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

public class TransactionDemarcation {
  public static final int MANDATORY = 1, NEVER = 2, REQUIRED = 3, REQUIRES_NEW = 4, SUPPORTS = 5, NOT_SUPPORTED = 6;

  TransactionManager mTransactionManager;
  int mMode;
  boolean mBegun, mActive;
  Transaction mSuspended;

  public void begin(TransactionManager pTm, int pMode) throws TransactionDemarcationException {
    if (pTm == null) throw new TransactionDemarcationException("No transaction manager");
    mTransactionManager = pTm;
    mMode = pMode;
    mBegun = false;
    mSuspended = null;
    try {
      Transaction current = pTm.getTransaction();
      switch (pMode) {
        case MANDATORY:
          if (current == null) throw new TransactionDemarcationException("A transaction is required");
          break;
        case NEVER:
          if (current != null) throw new TransactionDemarcationException("A transaction is not allowed");
          break;
        case REQUIRED:
          if (current == null) { pTm.begin(); mBegun = true; }
          break;
        case REQUIRES_NEW:
          if (current != null) mSuspended = pTm.suspend();
          pTm.begin();
          mBegun = true;
          break;
        case SUPPORTS:
          break;
        case NOT_SUPPORTED:
          if (current != null) mSuspended = pTm.suspend();
          break;
        default:
          throw new TransactionDemarcationException("Unknown transaction mode " + pMode);
      }
      mActive = true;
    }
    catch (TransactionDemarcationException e) { throw e; }
    catch (Exception e) { throw new TransactionDemarcationException("Cannot begin transaction", e); }
  }

  /** Completes what begin started; a second call does nothing. Returns the status the transaction ended with. */
  public int end() throws TransactionDemarcationException {
    if (!mActive) return Status.STATUS_NO_TRANSACTION;
    mActive = false;
    int status = Status.STATUS_NO_TRANSACTION;
    try {
      if (mBegun) {
        if (mTransactionManager.getStatus() == Status.STATUS_MARKED_ROLLBACK) {
          mTransactionManager.rollback();
          status = Status.STATUS_ROLLEDBACK;
        }
        else {
          mTransactionManager.commit();
          status = Status.STATUS_COMMITTED;
        }
      }
    }
    catch (Exception e) { throw new TransactionDemarcationException("Cannot end transaction", e); }
    finally {
      if (mSuspended != null) {
        try { mTransactionManager.resume(mSuspended); }
        catch (Exception e) { throw new TransactionDemarcationException("Cannot resume transaction", e); }
        finally { mSuspended = null; }
      }
    }
    return status;
  }

  /** As end(), but rolls back the transaction that begin started when pRollback is true. */
  public int end(boolean pRollback) throws TransactionDemarcationException {
    if (pRollback && mActive && mBegun) {
      try { mTransactionManager.setRollbackOnly(); }
      catch (Exception e) { throw new TransactionDemarcationException("Cannot mark transaction for rollback", e); }
    }
    return end();
  }

  public Transaction getTransaction() {
    try { return mTransactionManager == null ? null : mTransactionManager.getTransaction(); }
    catch (Exception e) { return null; }
  }
  public TransactionManager getTransactionManager() { return mTransactionManager; }
  public int getMode() { return mMode; }
}
