// Part of the scheduler stand-in: the java.beans property editor for Schedule properties, found by
// PropertyEditorManager (name ScheduleEditor beside Schedule), so text like "every 5 seconds" can be set on a
// Schedule property from config or a form.
package atg.service.scheduler;

import java.beans.PropertyEditorSupport;

public class ScheduleEditor extends PropertyEditorSupport {
  public void setAsText(String pText) { setValue(SchedulePropertyValueParser.parse(pText)); }

  public String getAsText() { return getValue() == null ? null : ((Schedule) getValue()).scheduleString(); }
}
