// Stand-in for the host's lock manager client: local (in-JVM) read/write locks per key, owned by threads and
// re-entrant. A thread holding only read locks on a key that asks for the write lock, or a wait longer than
// lockTimeout ms, gets a DeadlockException. A lock server is not supported (useLockServer stays a flag).
package atg.service.lockmanager;

import atg.nucleus.GenericService;
import java.util.HashMap;
import java.util.Map;

public class ClientLockManager extends GenericService {
  boolean mUseLockServer;
  long mLockTimeout = 60000;
  final Map<Object, Entry> mLocks = new HashMap<>();

  static class Entry {
    final Map<Thread, Integer> mReaders = new HashMap<>();
    Thread mWriter;
    int mWrites;
    boolean isFree() { return mWriter == null && mReaders.isEmpty(); }
  }

  public boolean getUseLockServer() { return mUseLockServer; }
  /**
   * Setting this to true changes nothing in this stub, where every lock stays local to the JVM,
   * whereas the host's lock manager then takes its locks through a lock server, so that they hold
   * across servers.
   */
  public void setUseLockServer(boolean p) { mUseLockServer = p; }
  public long getLockTimeout() { return mLockTimeout; }
  public void setLockTimeout(long p) { mLockTimeout = p; }

  public synchronized void acquireReadLock(Object pKey) throws DeadlockException {
    Thread me = Thread.currentThread();
    Entry e = await(pKey, x -> x.mWriter == null || x.mWriter == me);
    e.mReaders.merge(me, 1, Integer::sum);
  }

  public synchronized void acquireWriteLock(Object pKey) throws DeadlockException {
    Thread me = Thread.currentThread();
    Entry held = mLocks.get(pKey);
    if (held != null && held.mWriter != me && held.mReaders.containsKey(me))
      throw new DeadlockException("Thread " + me.getName() + " holds a read lock on " + pKey + " and asks for its write lock");
    Entry e = await(pKey, x -> x.mWriter == me || x.isFree());
    e.mWriter = me;
    e.mWrites++;
  }

  public void releaseReadLock(Object pKey) throws LockManagerException { releaseReadLock(pKey, Thread.currentThread()); }
  public void releaseWriteLock(Object pKey) throws LockManagerException { releaseWriteLock(pKey, Thread.currentThread()); }

  synchronized void releaseReadLock(Object pKey, Thread pOwner) throws LockManagerException {
    Entry e = mLocks.get(pKey);
    Integer n = e == null ? null : e.mReaders.get(pOwner);
    if (n == null) throw new LockManagerException("No read lock held on " + pKey);
    if (n == 1) e.mReaders.remove(pOwner); else e.mReaders.put(pOwner, n - 1);
    done(pKey, e);
  }

  synchronized void releaseWriteLock(Object pKey, Thread pOwner) throws LockManagerException {
    Entry e = mLocks.get(pKey);
    if (e == null || e.mWriter != pOwner) throw new LockManagerException("No write lock held on " + pKey);
    if (--e.mWrites == 0) e.mWriter = null;
    done(pKey, e);
  }

  public synchronized boolean hasReadLock(Object pKey) {
    Entry e = mLocks.get(pKey);
    return e != null && e.mReaders.containsKey(Thread.currentThread());
  }
  public synchronized boolean hasWriteLock(Object pKey) {
    Entry e = mLocks.get(pKey);
    return e != null && e.mWriter == Thread.currentThread();
  }

  void done(Object pKey, Entry e) {
    if (e.isFree()) mLocks.remove(pKey);
    notifyAll();
  }

  /** Waits until the key's lock state grants the request; returns that (registered) state. */
  Entry await(Object pKey, java.util.function.Predicate<Entry> pGranted) throws DeadlockException {
    long until = System.currentTimeMillis() + mLockTimeout;
    Entry e;
    while (!pGranted.test(e = mLocks.computeIfAbsent(pKey, k -> new Entry()))) {
      long left = until - System.currentTimeMillis();
      if (left <= 0) throw new DeadlockException("Timed out waiting for the lock on " + pKey);
      try { wait(left); }
      catch (InterruptedException ie) {
        Thread.currentThread().interrupt();
        throw new DeadlockException("Interrupted waiting for the lock on " + pKey);
      }
    }
    return e;
  }
}
