// Stand-in for the host's messaging system (patch bay). Routes are read at start from every "*.routes" file in
// the config folder routesFolder (each part ships its own file), one route a line, '#' comments:
//   /source/Component outputPort -> /sink/Component inputPort     (port to port)
//   /source/Component outputPort -> someTopic                      (port to a named destination)
//   someTopic -> /sink/Component inputPort                         (destination to port)
// A port-to-port route ending in " sync" is delivered in the sender's thread and transaction instead.
// Every routed MessageSource gets a MessageSourceContext and is started. A message sent inside a transaction
// is delivered after the commit (dropped on rollback); a message with the object property ATG_JMS_DELIVERY_DATE
// (ms) is held until that time. Messages are delivered in the order they fall due (one sent now after those due
// earlier). Delivery runs on one thread, each message to each sink in its own transaction, with the sender's
// current request and response (ServletUtil) and development line (WorkingContext: the project a visitor
// previews) made current while it runs. Tests may move the messaging clock ahead (advanceClock) so that held
// messages fall due sooner.
package atg.dms.patchbay;

import atg.dms.local.ObjectMessageImpl;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.WorkingContext;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

public class PatchBay extends GenericService {
  public static final String DELIVERY_DATE = "ATG_JMS_DELIVERY_DATE";

  String mRoutesFolder = "/atg/dynamo/messaging/routes";
  TransactionManager mTransactionManager;
  /** "component port" or topic name -> its destinations ("component port" or topic names) */
  final Map<String, Set<String>> mRoutes = new LinkedHashMap<>();
  ScheduledThreadPoolExecutor mExecutor;
  final Object mIdle = new Object();
  /** messages sent, due now and not yet delivered */
  final java.util.concurrent.atomic.AtomicInteger mDue = new java.util.concurrent.atomic.AtomicInteger();
  /** Held messages: {due time, delivery, sequence}, earliest first */
  final java.util.PriorityQueue<Object[]> mHeld = new java.util.PriorityQueue<>((a, b) -> a[0].equals(b[0])
    ? Long.compare((Long) a[2], (Long) b[2]) : Long.compare((Long) a[0], (Long) b[0]));
  long mSequence;
  volatile long mClockOffset;

  public void setRoutesFolder(String p) { mRoutesFolder = p; }
  public String getRoutesFolder() { return mRoutesFolder; }
  public void setTransactionManager(TransactionManager p) { mTransactionManager = p; }
  public TransactionManager getTransactionManager() { return mTransactionManager; }

  public void doStartService() throws ServiceException {
    mExecutor = new ScheduledThreadPoolExecutor(1, r -> { Thread t = new Thread(r, "PatchBay"); t.setDaemon(true); return t; });
    for (File f : routeFiles()) {
      try { for (String line : Files.readAllLines(f.toPath())) addRoute(line); }
      catch (IOException e) { throw new ServiceException(e); }
    }
    Set<String> components = new LinkedHashSet<>();
    for (Map.Entry<String, Set<String>> e : mRoutes.entrySet()) {
      components.add(e.getKey());
      components.addAll(e.getValue());
    }
    List<MessageSource> sources = new ArrayList<>();
    for (String c : components) {
      if (!c.startsWith("/")) continue;
      if (c.endsWith(" sync")) c = c.substring(0, c.length() - 5);
      String path = c.substring(0, c.indexOf(' '));
      Object o = getNucleus().resolveName(path);
      if (o == null) { if (isLoggingError()) logError("routed component " + path + " not found"); continue; }
      if (mRoutes.containsKey(c) && o instanceof MessageSource && !sources.contains(o)) {
        ((MessageSource) o).setMessageSourceContext(new Context(path));
        sources.add((MessageSource) o);
      }
    }
    for (MessageSource s : sources) s.startMessageSource();
  }

  public void doStopService() {
    if (mExecutor != null) mExecutor.shutdownNow();
  }

  File[] routeFiles() {
    List<File> files = new ArrayList<>();
    Nucleus n = getNucleus();
    for (File root : n.getConfigPath()) {
      File[] fs = new File(root, mRoutesFolder.substring(1)).listFiles((d, name) -> name.endsWith(".routes"));
      if (fs != null) { Arrays.sort(fs); files.addAll(Arrays.asList(fs)); }
    }
    return files.toArray(new File[0]);
  }

  void addRoute(String pLine) {
    String line = pLine.replaceAll("#.*", "").trim();
    int arrow = line.indexOf("->");
    if (arrow < 0) return;
    String from = line.substring(0, arrow).trim().replaceAll("\\s+", " ");
    String to = line.substring(arrow + 2).trim().replaceAll("\\s+", " ");
    mRoutes.computeIfAbsent(from, k -> new LinkedHashSet<>()).add(to);
  }

  /** The "component port" sinks a message from pFrom reaches, following topics. */
  Set<String> sinks(String pFrom, Set<String> pSeen) {
    Set<String> out = new LinkedHashSet<>();
    if (!pSeen.add(pFrom)) return out;
    for (String to : mRoutes.getOrDefault(pFrom, Set.of())) {
      if (to.startsWith("/")) out.add(to);
      else out.addAll(sinks(to, pSeen));
    }
    return out;
  }

  /** Sends pMessage as if from pSource's output port, or to the topic pSource if pPortName is null. */
  public void sendMessage(String pSource, String pPortName, Message pMessage) throws JMSException {
    final Set<String> sinks = sinks(pPortName == null ? pSource : pSource + " " + pPortName, new LinkedHashSet<>());
    if (isLoggingDebug()) logDebug("message " + pMessage + " from " + pSource + " " + pPortName + " to " + sinks);
    for (Iterator<String> i = sinks.iterator(); i.hasNext(); ) {
      String sink = i.next();
      if (sink.endsWith(" sync")) {
        i.remove();
        deliver(pMessage, Set.of(sink.substring(0, sink.length() - 5)), null, null, null);
      }
    }
    if (sinks.isEmpty()) return;
    final DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    final DynamoHttpServletResponse response = ServletUtil.getCurrentResponse();
    final DevelopmentLine line = WorkingContext.getCurrentDevelopmentLine();
    Object date = pMessage.getObjectProperty(DELIVERY_DATE);
    final long due = date == null ? 0 : ((Number) date).longValue();
    Runnable post = () -> {
      final boolean counted = due <= currentTime();
      if (counted) mDue.incrementAndGet();
      hold(due == 0 ? System.currentTimeMillis() : due, () -> { try { deliver(pMessage, sinks, request, response, line); } finally { if (counted) done(); } });
    };
    Transaction tx = null;
    try { if (mTransactionManager != null) tx = mTransactionManager.getTransaction(); }
    catch (Exception e) { }
    if (tx == null) { post.run(); return; }
    try {
      tx.registerSynchronization(new Synchronization() {
        public void beforeCompletion() {}
        public void afterCompletion(int pStatus) {
          if (pStatus == Status.STATUS_COMMITTED) post.run();
        }
      });
    }
    catch (Exception e) { post.run(); }
  }

  void deliver(Message pMessage, Set<String> pSinks, DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse,
               DevelopmentLine pLine) {
    DynamoHttpServletRequest oldRequest = ServletUtil.getCurrentRequest();
    DynamoHttpServletResponse oldResponse = ServletUtil.getCurrentResponse();
    DevelopmentLine oldLine = WorkingContext.getCurrentDevelopmentLine();
    if (pLine != null) WorkingContext.setCurrentDevelopmentLine(pLine);
    if (pRequest != null || pResponse != null) {
      ServletUtil.setCurrentRequest(pRequest);
      ServletUtil.setCurrentResponse(pResponse);
    }
    try {
      for (String sink : pSinks) {
        int sp = sink.indexOf(' ');
        Object o = getNucleus().resolveName(sink.substring(0, sp));
        if (!(o instanceof MessageSink)) {
          if (isLoggingError()) logError("route target " + sink + " is not a message sink");
          continue;
        }
        boolean began = false;
        try {
          if (mTransactionManager != null && mTransactionManager.getTransaction() == null) {
            mTransactionManager.begin();
            began = true;
          }
          ((MessageSink) o).receiveMessage(sink.substring(sp + 1), pMessage);
          if (began) {
            if (mTransactionManager.getStatus() == Status.STATUS_MARKED_ROLLBACK) mTransactionManager.rollback();
            else mTransactionManager.commit();
          }
        }
        catch (Throwable t) {
          if (isLoggingError()) logError("delivering " + pMessage + " to " + sink, t);
          try { if (began) mTransactionManager.rollback(); } catch (Exception e) { }
        }
      }
    }
    finally {
      if (pRequest != null || pResponse != null) {
        ServletUtil.setCurrentRequest(oldRequest);
        ServletUtil.setCurrentResponse(oldResponse);
      }
      if (pLine != null) WorkingContext.setCurrentDevelopmentLine(oldLine);
      synchronized (mIdle) { mIdle.notifyAll(); }
    }
  }

  /** The messaging clock: the time plus what advanceClock added. */
  public long currentTime() { return System.currentTimeMillis() + mClockOffset; }

  /** Moves the messaging clock ahead (or back), so that messages held until then are delivered now. */
  public void advanceClock(long pMillis) {
    mClockOffset += pMillis;
    mExecutor.execute(this::releaseDue);
  }

  void hold(long pDue, Runnable pDelivery) {
    synchronized (mHeld) { mHeld.add(new Object[] { pDue, pDelivery, mSequence++ }); }
    mExecutor.execute(this::releaseDue);
  }

  /** Runs the held deliveries that are due and plans the next check. */
  void releaseDue() {
    while (true) {
      Runnable r;
      synchronized (mHeld) {
        Object[] first = mHeld.peek();
        if (first == null) return;
        long wait = (Long) first[0] - currentTime();
        if (wait > 0) { mExecutor.schedule(this::releaseDue, wait, TimeUnit.MILLISECONDS); return; }
        r = (Runnable) mHeld.poll()[1];
      }
      r.run();
    }
  }

  void done() {
    synchronized (mIdle) { mDue.decrementAndGet(); mIdle.notifyAll(); }
  }

  boolean hasDueWork() {
    if (mDue.get() > 0) return true;
    synchronized (mHeld) {
      if (!mHeld.isEmpty() && (Long) mHeld.peek()[0] <= currentTime()) return true;
    }
    return mExecutor.getActiveCount() > 0
      || mExecutor.getQueue().stream().anyMatch(r -> ((java.util.concurrent.Delayed) r).getDelay(TimeUnit.MILLISECONDS) <= 0);
  }

  /** Waits until no message that is due now is waiting or being delivered; false on timeout. */
  public boolean waitUntilIdle(long pTimeoutMs) throws InterruptedException {
    long end = System.currentTimeMillis() + pTimeoutMs;
    synchronized (mIdle) {
      while (hasDueWork()) {
        long left = end - System.currentTimeMillis();
        if (left <= 0) return false;
        mIdle.wait(Math.min(left, 20));
      }
    }
    return true;
  }

  /** The context of one routed message source. */
  class Context implements MessageSourceContext {
    final String mSource;
    Context(String pSource) { mSource = pSource; }
    public ObjectMessage createObjectMessage(String pPortName) { return new ObjectMessageImpl(); }
    public ObjectMessage createObjectMessage(String pPortName, Serializable pObject) { return new ObjectMessageImpl(pObject); }
    public void sendMessage(String pPortName, Message pMessage) throws JMSException { PatchBay.this.sendMessage(mSource, pPortName, pMessage); }
  }
}
