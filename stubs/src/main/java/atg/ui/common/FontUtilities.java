// Stand-in for the client framework's FontUtilities: fonts by name (the host's bundle gives "name,style,size"
// under font.<name>; the default font otherwise).
package atg.ui.common;

import java.awt.Font;

public class FontUtilities {
  public static Font getDefaultFont() { return new Font("Dialog", Font.PLAIN, 12); }
  public static Font getRegisteredFont(String pName) {
    String v = DevApp.getResourceString("font." + pName);
    if (v == null) return getDefaultFont();
    String[] p = v.split(",");
    return new Font(p[0].trim(), UIUtilities.parseInt(p[1]), UIUtilities.parseInt(p[2]));
  }
}
