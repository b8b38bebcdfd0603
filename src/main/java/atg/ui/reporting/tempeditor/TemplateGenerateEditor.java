/*
 * A section editor that shows a text description of a chart template, together with a button whose
 * action, through generate, asks the owning TemplateEditor to generate the chart. setTextArea and
 * setButton must be called before setSection or any focus move, because those use the fields
 * directly. setSection fills in the text, picking the scheduled or unscheduled message from the
 * template's enabled flag. save and clear set and reset the template's generate-viewed flag.
 */
package atg.ui.reporting.tempeditor;

import atg.reporting.template.ChartTemplate;
import atg.reporting.template.ChartType;
import atg.ui.reporting.ReportingResources;

import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JTextArea;

public class TemplateGenerateEditor
  extends AbstractEditor
{
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/TemplateGenerateEditor.java#2 $$Change: 651448 $";
  /**
   * Message patterns filled with {0} the chart type name in lower case, {1} the title and {2} the
   * frequency name.
   */
  public static final String SCHEDULED_TEMPLATE = ReportingResources.getString("descriptionTemplate");
  public static final String NOT_SCHEDULED_TEMPLATE = ReportingResources.getString("descriptionTemplateNotScheduled");

  JTextArea mTextArea;
  JButton mButton;

  //------------------------------------------------------------------------------
  public TemplateGenerateEditor()
  {  
    setSectionLine(false);
  }

  //------------------------------------------------------------------------------
  public void setTextArea(JTextArea pTextArea)
  {
    mTextArea = pTextArea;
    // Wraps at word boundaries, so a long description fits the area's width.
    mTextArea.setWrapStyleWord(true);
    mTextArea.setLineWrap(true);
  }


  //------------------------------------------------------------------------------
  public void setButton(JButton pButton)
  {
    mButton = pButton;
  }

  //------------------------------------------------------------------------------
  public void setSection(Section pSection)
  {
    super.setSection(pSection);
    // Requires the inherited template to be a ChartTemplate with a chart type set.
    ChartType  chartType = ((ChartTemplate)mTemplate).getChartType();
    String chart = chartType.getDisplayName().toLowerCase();
    String title = mTemplate.getTitle();
    String freq = mTemplate.getFrequencyName();
    boolean scheduled = mTemplate.getEnabled();
    Object args[] = new Object[] {chart, title, freq };
    mTextArea.setText(MessageFormat.format(
        scheduled ? SCHEDULED_TEMPLATE : NOT_SCHEDULED_TEMPLATE, args));
  }

  //------------------------------------------------------------------------------
  public void setNextFocus()
  {
    // There is only the button to focus, so both directions land on it.
    mButton.requestFocus();
  }

  //------------------------------------------------------------------------------
  public void setPreviousFocus()
  {
    mButton.requestFocus();
  }

  /**Marks the generate step as viewed*/
  public void save()
  {
    mTemplate.setGenerateViewed(true);
  }

  /**Marks the generate step as not viewed*/
  public void clear()
  {
    mTemplate.setGenerateViewed(false);
  }

  public void generate(){
    // The owning editor saves the sections, writes the template if it is dirty, and shows any
    // error.
    mTemplateEditor.generateTemplate();
  }
}
