// Stand-in for the host's performance monitor: disabled, its operations record nothing.
package atg.service.perfmonitor;

public class PerformanceMonitor {
  public static boolean isEnabled() { return false; }
  public static void startOperation(String pOpName, String pParameter) {}
  public static void endOperation(String pOpName, String pParameter) {}
  public static void endOperation(String pOpName, String pParameter, Object pSource) {}
}
