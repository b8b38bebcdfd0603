// Stand-in for the host's conversion of a configured text value to an XMLFile.
package atg.xml;

import java.beans.PropertyEditorSupport;

public class XMLFileEditor extends PropertyEditorSupport {
  public void setAsText(String pText) { setValue(new XMLFile(pText.trim())); }
}
