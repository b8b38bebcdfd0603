// Stand-in for the client host's ComponentTreeObject: a server component as listed in the client.
package atg.ui.component.model;

public class ComponentTreeObject {
  private final String mPathname;
  private final Class mClass;
  private final boolean mStarted;
  public ComponentTreeObject(String pPathname, Class pClass) { this(pPathname, pClass, true); }
  /** pStarted: a running instance (global scope); session and request components have none of their own. */
  public ComponentTreeObject(String pPathname, Class pClass, boolean pStarted) { mPathname = pPathname; mClass = pClass; mStarted = pStarted; }
  public String getPathname() { return mPathname; }
  public Class getComponentClass() { return mClass; }
  public boolean isStarted() { return mStarted; }
  public boolean isNameContext() { return false; }
  public boolean isChangeToLiveStateAllowed() { return true; }
}
