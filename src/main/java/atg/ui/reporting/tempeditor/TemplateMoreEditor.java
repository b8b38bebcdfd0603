/*
 * Editor section with no behavior of its own: the focus moves, save and clear are all empty, so it
 * never changes the template or focus, and it adds no instance fields.
 */
package atg.ui.reporting.tempeditor;

public class TemplateMoreEditor extends AbstractEditor
{
  public static String CLASS_VERSION =
  "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/TemplateMoreEditor.java#2 $$Change: 651448 $";

  /**
   * @see atg.ui.reporting.tempeditor.Editor
   */
  @Override
  public void setNextFocus() {
  }

  /**
   * @see atg.ui.reporting.tempeditor.Editor
   */
  @Override
  public void setPreviousFocus() {
  }
  
  /**
   * @see atg.ui.reporting.tempeditor.Editor
   */
  @Override
  public void save() {
  }

  /**
   * @see atg.ui.reporting.tempeditor.Editor
   */
  @Override
  public void clear() {
  }


}
