package atg.ui.reporting.tempeditor;

import atg.reporting.template.ChartTemplate;
import atg.reporting.template.ChartType;
import atg.ui.common.DevTextField;
import atg.ui.reporting.ReportingResources;

import java.awt.Graphics;

import javax.swing.JTextField;

/**
 *  This class provides a way to edit chart template titles.
 */
public class TemplateTitleEditor
  extends AbstractEditor
{
  //---------------------------------------------------------------------------
  // Class Variables
  //---------------------------------------------------------------------------

  /**
   *  Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/TemplateTitleEditor.java#2 $$Change: 651448 $";

  /**
   * Template identifying string
   */
  public final static String TEMPLATE =
    ReportingResources.getString("chartTemplateTitle");


  //---------------------------------------------------------------------------
  // Properties
  //---------------------------------------------------------------------------

  // Title field
  JTextField mTitle;


  //---------------------------------------------------------------------------
  // Methods
  //---------------------------------------------------------------------------
  /**
   * Sets title field.
   *
   * @param pField   Value for the title field
   */
  public
  void setField(JTextField pField)
  {
    mTitle = pField;
    // Installs DevTextField.NO_ENTER_KEYMAP on the field. The field must be set before setSection
    // uses it.
    mTitle.setKeymap(DevTextField.NO_ENTER_KEYMAP);
  }

  /**
   * Initializes the editor components with data from the specified section.
   *
   * @param pSection   The section whose data to show.
   */
  public
  void setSection(Section pSection)
  {
    super.setSection(pSection);

    // Save the title
    String name = mTemplate.getTitle();

    // If the title is not set,
    if(name == null)
    {
      // then set the default
      ChartType chartType =
        ((ChartTemplate)mTemplate).getChartType();

      // The default name is only shown here. It reaches the template on save. This assumes a chart
      // template whose chart type is already set.
      name = chartType.getDefaultName();
    }

    // Display title metadata.
    mTitle.setText(name);
  }

  /**
   * Gives the focus to the next focusable component of this board.
   */
  public
  void setNextFocus()
  {
    mTitle.requestFocus();
  }

  /**
   * Gives the focus to the previous focusable component of this board.
   */
  public
  void setPreviousFocus()
  {
    // Give the focus to the previous element.
    mTitle.requestFocus();
  }

  /**
   * Saves the template metadata set.
   */
  public
  void save()
  {
    // Save the template
    mTemplate.setTitle(mTitle.getText());
  }

  /**
   * Clears the template metadata set.
   */
  public
  void clear()
  {
    // Clear the title
    mTemplate.setTitle(null);
  }

  /**
   *  Paints the separator border for the bottom of the rectangle.
   *
   * @param pG  The graphics context to use.
   */
  protected
  void paintComponent(Graphics pG)
  {
    // Draws only a one-pixel line on the bottom row, e.g. y = 39 for a height of 40. The
    // superclass painting is not called.
    pG.setColor(SECTION_COLOR);
    pG.drawLine(0,
                getHeight() - 1,
                getWidth(),
                getHeight() - 1);
  }
}
