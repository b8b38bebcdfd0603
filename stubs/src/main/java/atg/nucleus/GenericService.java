// Stand-in for the host's atg.nucleus.GenericService: base class of components. Holds the component's name
// and container, runs doStartService/doStopService, resolves names through the container, logs to standard
// output (and to added LogListeners) and supplies the component's admin servlet.
package atg.nucleus;

import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.LogListener;
import atg.nucleus.logging.LoggingSupport;
import atg.nucleus.naming.ComponentName;
import atg.nucleus.naming.ComponentNameResolver;

import java.util.ArrayList;
import java.util.List;
import javax.servlet.Servlet;

public class GenericService implements ServiceListener, ApplicationLogging, ComponentNameResolver {
  Nucleus mNucleus;
  String mAbsoluteName;
  boolean mRunning;
  Servlet mAdminServlet;
  Configuration mServiceConfiguration;
  final List<LogListener> mLogListeners = new ArrayList<>();
  boolean mLoggingError = true, mLoggingWarning = true, mLoggingInfo = true, mLoggingDebug = false;

  public GenericService() {}

  //-------- lifecycle --------
  public void startService(ServiceEvent pEvent) throws ServiceException {
    if (pEvent.getService() != this || mRunning) return;
    if (pEvent.getNucleus() != null) mNucleus = pEvent.getNucleus();
    mRunning = true;
    doStartService();
  }

  public void stopService() throws ServiceException {
    if (!mRunning) return;
    mRunning = false;
    doStopService();
  }

  public void doStartService() throws ServiceException {}

  public void doStopService() throws ServiceException {}

  public boolean isRunning() { return mRunning; }

  //-------- naming --------
  public Nucleus getNucleus() { return mNucleus != null ? mNucleus : Nucleus.getGlobalNucleus(); }

  public void setNucleus(Nucleus pNucleus) { mNucleus = pNucleus; }

  public String getAbsoluteName() { return mAbsoluteName; }

  public Configuration getServiceConfiguration() { return mServiceConfiguration; }

  public void setAbsoluteName(String pName) { mAbsoluteName = pName; }

  public String getName() {
    return mAbsoluteName == null ? null : mAbsoluteName.substring(mAbsoluteName.lastIndexOf('/') + 1);
  }

  public Object resolveName(String pName) {
    Nucleus n = getNucleus();
    return n == null ? null : n.resolveName(relative(pName), true);
  }

  public Object resolveName(ComponentName pName) { return resolveName(pName.getName()); }

  /** A name not starting with '/' is taken relative to this component's folder. */
  String relative(String pName) {
    if (pName == null || pName.startsWith("/") || mAbsoluteName == null) return pName;
    return mAbsoluteName.substring(0, mAbsoluteName.lastIndexOf('/') + 1) + pName;
  }

  //-------- admin servlet --------
  protected Servlet createAdminServlet() { return new ServiceAdminServlet(this, getNucleus()); }

  public synchronized Servlet getAdminServlet() {
    if (mAdminServlet == null) mAdminServlet = createAdminServlet();
    return mAdminServlet;
  }

  //-------- logging --------
  public void addLogListener(LogListener pListener) { synchronized (mLogListeners) { mLogListeners.add(pListener); } }

  public void removeLogListener(LogListener pListener) { synchronized (mLogListeners) { mLogListeners.remove(pListener); } }

  public LogListener[] getLogListeners() {
    synchronized (mLogListeners) { return mLogListeners.toArray(new LogListener[0]); }
  }

  public boolean isLoggingError() { return mLoggingError; }
  public boolean isLoggingWarning() { return mLoggingWarning; }
  public boolean isLoggingInfo() { return mLoggingInfo; }
  public boolean isLoggingDebug() { return mLoggingDebug; }
  public void setLoggingError(boolean p) { mLoggingError = p; }
  public void setLoggingWarning(boolean p) { mLoggingWarning = p; }
  public void setLoggingInfo(boolean p) { mLoggingInfo = p; }
  public void setLoggingDebug(boolean p) { mLoggingDebug = p; }

  public void logError(String m) { log("Error", m, null); }
  public void logError(Throwable t) { log("Error", null, t); }
  public void logError(String m, Throwable t) { log("Error", m, t); }
  public void logWarning(String m) { log("Warning", m, null); }
  public void logWarning(Throwable t) { log("Warning", null, t); }
  public void logWarning(String m, Throwable t) { log("Warning", m, t); }
  public void logInfo(String m) { log("Info", m, null); }
  public void logInfo(Throwable t) { log("Info", null, t); }
  public void logInfo(String m, Throwable t) { log("Info", m, t); }
  public void logDebug(String m) { log("Debug", m, null); }
  public void logDebug(Throwable t) { log("Debug", null, t); }
  public void logDebug(String m, Throwable t) { log("Debug", m, t); }

  void log(String pLevel, String pMessage, Throwable pThrowable) {
    String source = mAbsoluteName != null ? mAbsoluteName : getClass().getName();
    LoggingSupport.print(pLevel, source, pMessage, pThrowable);
    for (LogListener l : getLogListeners()) l.logEvent(pLevel, source, pMessage, pThrowable);
  }

  public String toString() { return mAbsoluteName != null ? mAbsoluteName : super.toString(); }
}
