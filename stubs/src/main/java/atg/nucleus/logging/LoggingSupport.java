// Stand-in for the host's atg.nucleus.logging.LoggingSupport: ApplicationLogging that either forwards to
// another logger or prints to standard output itself.
package atg.nucleus.logging;

import java.util.Date;

public class LoggingSupport implements ApplicationLogging {
  ApplicationLogging mLogger;
  boolean mError = true, mWarning = true, mInfo = true, mDebug = false;

  public LoggingSupport() {}

  public LoggingSupport(ApplicationLogging pLogger) { mLogger = pLogger; }

  public boolean isLoggingError() { return mLogger != null ? mLogger.isLoggingError() : mError; }
  public boolean isLoggingWarning() { return mLogger != null ? mLogger.isLoggingWarning() : mWarning; }
  public boolean isLoggingInfo() { return mLogger != null ? mLogger.isLoggingInfo() : mInfo; }
  public boolean isLoggingDebug() { return mLogger != null ? mLogger.isLoggingDebug() : mDebug; }
  public void setLoggingError(boolean p) { mError = p; }
  public void setLoggingWarning(boolean p) { mWarning = p; }
  public void setLoggingInfo(boolean p) { mInfo = p; }
  public void setLoggingDebug(boolean p) { mDebug = p; }

  public void logError(String m) { logError(m, null); }
  public void logError(Throwable t) { logError(null, t); }
  /**
   * With no delegate logger, the message is printed to standard output by print, whereas ATG's
   * LoggingSupport passes a log event to its registered log listeners.
   */
  public void logError(String m, Throwable t) { if (mLogger != null) mLogger.logError(m, t); else print("Error", null, m, t); }
  public void logWarning(String m) { logWarning(m, null); }
  public void logWarning(Throwable t) { logWarning(null, t); }
  public void logWarning(String m, Throwable t) { if (mLogger != null) mLogger.logWarning(m, t); else print("Warning", null, m, t); }
  public void logInfo(String m) { logInfo(m, null); }
  public void logInfo(Throwable t) { logInfo(null, t); }
  public void logInfo(String m, Throwable t) { if (mLogger != null) mLogger.logInfo(m, t); else print("Info", null, m, t); }
  public void logDebug(String m) { logDebug(m, null); }
  public void logDebug(Throwable t) { logDebug(null, t); }
  public void logDebug(String m, Throwable t) { if (mLogger != null) mLogger.logDebug(m, t); else print("Debug", null, m, t); }

  /** Writes one log line (and the stack trace, if any) to standard output. */
  public static void print(String pLevel, String pSource, String pMessage, Throwable pThrowable) {
    synchronized (System.out) {
      System.out.println("**** " + pLevel + "\t" + new Date() + "\t" + (pSource == null ? "" : pSource) + "\t"
                         + (pMessage != null ? pMessage : pThrowable));
      if (pThrowable != null) pThrowable.printStackTrace(System.out);
    }
  }
}
