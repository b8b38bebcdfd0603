// Stand-in for the host's lock releaser: releases the locks it is given, held by the calling thread, when the
// transaction completes.
package atg.service.lockmanager;

import java.util.ArrayList;
import java.util.List;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;

public class LockReleaser implements Synchronization {
  final ClientLockManager mLockManager;
  final Thread mOwner = Thread.currentThread();
  final List<Object> mReadKeys = new ArrayList<>(), mWriteKeys = new ArrayList<>();

  public LockReleaser(ClientLockManager pLockManager, Transaction pTransaction) throws LockManagerException {
    mLockManager = pLockManager;
    if (pTransaction == null) throw new LockManagerException("No transaction to release locks at");
    try { pTransaction.registerSynchronization(this); }
    catch (Exception e) { throw new LockManagerException("Cannot register with " + pTransaction, e); }
  }

  /** Releases, at the end of the transaction, a write lock the thread holds. */
  public void addWriteLock(Object pKey) throws DeadlockException, LockManagerException {
    if (!mLockManager.hasWriteLock(pKey)) throw new LockManagerException("No write lock held on " + pKey);
    synchronized (this) { mWriteKeys.add(pKey); }
  }
  /** Releases, at the end of the transaction, a read lock the thread holds. */
  public void addReadLock(Object pKey) throws DeadlockException, LockManagerException {
    if (!mLockManager.hasReadLock(pKey)) throw new LockManagerException("No read lock held on " + pKey);
    synchronized (this) { mReadKeys.add(pKey); }
  }

  public void beforeCompletion() {}
  public synchronized void afterCompletion(int pStatus) {
    for (Object k : mWriteKeys)
      try { mLockManager.releaseWriteLock(k, mOwner); } catch (LockManagerException e) { mLockManager.logError(e); }
    for (Object k : mReadKeys)
      try { mLockManager.releaseReadLock(k, mOwner); } catch (LockManagerException e) { mLockManager.logError(e); }
    mWriteKeys.clear();
    mReadKeys.clear();
  }
}
