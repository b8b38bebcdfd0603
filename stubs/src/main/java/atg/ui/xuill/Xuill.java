// Stand-in for the client framework's Xuill: the UI template lookup (menus, dialogs, panels, icon sets);
// same templates as atg.xcl.Xcl.
package atg.ui.xuill;

import atg.xcl.Xcl;
import atg.xcl.XclTemplate;

public class Xuill {
  public static XclTemplate getTemplate(String pName) { return Xcl.getTemplate(pName); }
}
