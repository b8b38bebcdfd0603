// Stand-in for the host's blocking FIFO queue: get() waits for an element.
package atg.core.util;

import java.util.LinkedList;

public class Queue {
  private final LinkedList<Object> mItems = new LinkedList<>();
  public synchronized void put(Object pItem) { mItems.addLast(pItem); notifyAll(); }
  public synchronized Object get() {
    while (mItems.isEmpty()) {
      try { wait(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); return null; }
    }
    return mItems.removeFirst();
  }
  public synchronized int size() { return mItems.size(); }
}
