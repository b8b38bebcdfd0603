/* Stand-in for the host's working context: the development line the current thread works in. */
package atg.versionmanager;

public class WorkingContext {
  static ThreadLocal sCurrent = new ThreadLocal();

  public static DevelopmentLine getCurrentDevelopmentLine() { return (DevelopmentLine) sCurrent.get(); }

  public static void setCurrentDevelopmentLine(DevelopmentLine pLine) { sCurrent.set(pLine); }
}
