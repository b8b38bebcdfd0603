// Stand-in for the client framework's XuillDevActionSet: a module's menu extension, a named Xuill template.
package atg.ui.common.menu;

public class XuillDevActionSet {
  private final String mName, mTemplateName;
  public XuillDevActionSet(String pName, String pTemplateName) { mName = pName; mTemplateName = pTemplateName; }
  public String getName() { return mName; }
  public String getTemplateName() { return mTemplateName; }
}
