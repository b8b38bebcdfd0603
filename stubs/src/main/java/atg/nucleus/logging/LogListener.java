// Stand-in for the host's atg.nucleus.logging.LogListener: a receiver of a component's log events.
package atg.nucleus.logging;

public interface LogListener {
  void logEvent(String pLevel, String pSource, String pMessage, Throwable pThrowable);
}
