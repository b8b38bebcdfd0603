// Stand-in for the client framework's Xcl: looks up a template by dotted name; the template is the class
// path resource <name with / for .>.xml.
package atg.xcl;

import java.util.HashMap;
import java.util.Map;

public class Xcl {
  private static final Map sTemplates = new HashMap();
  public static synchronized XclTemplate getTemplate(String pName) {
    XclTemplate t = (XclTemplate) sTemplates.get(pName);
    if (t == null) {
      t = new XclTemplate(pName);
      sTemplates.put(pName, t);
    }
    return t;
  }
}
