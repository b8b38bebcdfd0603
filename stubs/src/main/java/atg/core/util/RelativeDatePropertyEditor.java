// Stand-in for the host's property editor converting text to a RelativeDate.
package atg.core.util;

import java.beans.PropertyEditorSupport;

public class RelativeDatePropertyEditor extends PropertyEditorSupport {
  public void setAsText(String pText) { setValue(new RelativeDate(pText)); }
  public String getAsText() { return getValue() == null ? null : getValue().toString(); }
}
