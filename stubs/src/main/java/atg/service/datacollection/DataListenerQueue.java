// Stand-in for the host's data collection API: hands data items over to its listeners on a
// thread of its own, in the order they arrive.
package atg.service.datacollection;

import atg.nucleus.GenericService;

import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class DataListenerQueue extends GenericService implements DataListener, Runnable {
  List mListeners = new Vector();
  LinkedList mItems = new LinkedList();
  Thread mThread;

  public void addDataListener(DataListener pListener) {
    if (!mListeners.contains(pListener)) mListeners.add(pListener);
  }

  public void removeDataListener(DataListener pListener) { mListeners.remove(pListener); }

  public void addDataItem(Object pDataItem) {
    synchronized (mItems) {
      mItems.addLast(pDataItem);
      mItems.notifyAll();
    }
  }

  public void run() {
    while (true) {
      Object item;
      synchronized (mItems) {
        while (mItems.isEmpty() && mThread == Thread.currentThread()) {
          try { mItems.wait(); } catch (InterruptedException e) { }
        }
        if (mItems.isEmpty()) return;
        item = mItems.removeFirst();
      }
      Object[] listeners = mListeners.toArray();
      for (int i = 0; i < listeners.length; i++) {
        try {
          ((DataListener) listeners[i]).addDataItem(item);
        } catch (RuntimeException e) {
          if (isLoggingError()) logError(e);
        }
      }
    }
  }

  public void doStartService() {
    synchronized (mItems) {
      if (mThread != null) return;
      mThread = new Thread(this, "DataListenerQueue " + getAbsoluteName());
      mThread.setDaemon(true);
    }
    mThread.start();
  }

  /** Stops the thread once the items queued so far are delivered. */
  public void doStopService() {
    Thread thread;
    synchronized (mItems) {
      thread = mThread;
      mThread = null;
      mItems.notifyAll();
    }
    if (thread != null) {
      try { thread.join(10000); } catch (InterruptedException e) { }
    }
  }
}
