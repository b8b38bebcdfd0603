// Stand-in for the client host's ComponentTreeObject: a server component as listed in the client.
package atg.ui.component.model;

public class ComponentTreeObject {
  private final String mPathname;
  private final Class mClass;
  public ComponentTreeObject(String pPathname, Class pClass) { mPathname = pPathname; mClass = pClass; }
  public String getPathname() { return mPathname; }
  public Class getComponentClass() { return mClass; }
  public boolean isStarted() { return true; }
  public boolean isNameContext() { return false; }
  public boolean isChangeToLiveStateAllowed() { return true; }
}
