package atg.ui.reporting.tempeditor;

import atg.reporting.template.ChartTemplate;
import atg.reporting.template.ChartType;
import atg.ui.common.UIUtilities;
import atg.ui.reporting.ReportingData;
import atg.ui.reporting.ReportingResources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 *  This class provides a way to edit chart template types.
 */
public class TemplateTypeEditor
  extends AbstractEditor
{
  //---------------------------------------------------------------------------
  // Class Variables
  //---------------------------------------------------------------------------

  /**
   *  Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/TemplateTypeEditor.java#2 $$Change: 651448 $";


  //---------------------------------------------------------------------------
  // Properties
  //---------------------------------------------------------------------------

  // Chart type combo
  JComboBox mTypeCombo;

  // Icon matching the chart type
  JLabel mIconLabel;

  // Listener currently registered on the chart type combo
  ActionListener mTypeListener;



  //---------------------------------------------------------------------------
  // Methods
  //---------------------------------------------------------------------------

  /**
   * Sets combo model field.
   *
   * @param pCombo   Value for the type combo field
   */
  public
  void setCombo(JComboBox pCombo)
  {
    mTypeCombo = pCombo;
  }

  /**
   * Sets label model field.
   *
   * @param pLabel   Value for the icon label field
   */
  public
  void setLabel(JLabel pLabel)
  {
    mIconLabel = pLabel;
  }


  /**
   * Initializes the editor components with data from the specified section.
   *
   * @param pSection The section whose data to show.
   */
  public
  void setSection(Section pSection)
  {
    super.setSection(pSection);

    // Get the list of available chart types
    ChartType[] descriptors = ReportingData.listChartTypes();

    // Model to use to display elements.
    DefaultComboBoxModel model = null;

    // If the description array is empty,
    if(descriptors == null)
      // then use an empty model,
      model = new DefaultComboBoxModel();
    else
      // otherwise use a model built from the list of descriptions.
      model = new DefaultComboBoxModel(descriptors);

    // Detach the previous listener before the selection is changed here.
    mTypeCombo.removeActionListener(mTypeListener);

    // Set the model on the combo box.
    mTypeCombo.setModel(model);

    // Save the value of the chart type.
    String chartType = ((ChartTemplate)mTemplate).getChartTypeName();

    // If the chart type is not null
    if (chartType != null)
    {
      // then loop over the set of elements of the model.
      for(int index = 0; index < model.getSize(); index++)
      {
        // Get the element at the specified index.
        ChartType element = (ChartType)model.getElementAt(index);

        // If the element name is equal to the the type,
        if (element.getName().equals(chartType))
        {
          // then set the selected item to that element.
          model.setSelectedItem(element);

          // Assign the selected chart type to the template.
          ((ChartTemplate)mTemplate).setChartType(element);

          // Runs for every element whose name matches, keeping the editor model in line with the
          // template's type.
          mTemplateEditor.updateModel(mTypeCombo.getSelectedItem());
        }
      }
    }
    else
    {
      // With no stored type name, the first type is chosen and written to the template. For an
      // empty list this element is null.
      ChartType element = (ChartType)model.getElementAt(0);
      model.setSelectedItem(element);

      // Assign the selected chart type to the template.
      ((ChartTemplate)mTemplate).setChartType(element);

      mTemplateEditor.updateModel(mTypeCombo.getSelectedItem());
      // The template was changed without user action, so it is marked dirty to get the default
      // saved.
      mTemplateEditor.setDirty(true);
    }

    // Make sure the icon matches the selection.
    updateIcon();

    // Add the action listener.
    mTypeCombo.addActionListener(mTypeListener = new ActionListener()
      {
        public static final String CLASS_VERSION =
          "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/TemplateTypeEditor.java#2 $$Change: 651448 $";


        public
        void actionPerformed(ActionEvent pEvent)
        {
          // Order matters: mark dirty, update the model, reset the section, then refresh the icon
          // for the new selection.
          mTemplateEditor.setDirty(true);

          // Update the editor model with the selected chart type.
          mTemplateEditor.updateModel(mTypeCombo.getSelectedItem());

          // Signal a change of values
          mTemplateEditor.reset(mSection);

          // Update the icons to match the selection.
          updateIcon();
        }
      });
  }

  /**
   * Sets the appropriate icon into the label
   */
  public
  void updateIcon()
  {
    // Get the current selection.
    ChartType type = (ChartType)mTypeCombo.getSelectedItem();

    // If a selection exists then update the icon.
    if(type != null)
    {
      // Get the icon path.
      String icon = ReportingResources.getString(type.getIcon());

      // The icon path comes from the resources, keyed by the type's icon name. If nothing loads,
      // the previous icon stays.
      Icon ii = UIUtilities.loadImageIcon(icon);

      // If the icon loaded then add it to the label.
      if(ii != null)
        mIconLabel.setIcon(ii);
    }
  }

  /**
   * Gives the focus to the next focusable component of this board.
   */
  public
  void setNextFocus()
  {
    // The combo is the only focusable component, so next and previous focus both land on it.
    mTypeCombo.requestFocus();
  }

  /**
   * Gives the focus to the previous focusable component of this board.
   */
  public
  void setPreviousFocus()
  {
    // Give the focus to the previous element.
    mTypeCombo.requestFocus();
  }

  /**
   * Saves the template metadata set.
   */
  public
  void save()
  {
    // Get the selected chart type;
    ChartType chartType = (ChartType)mTypeCombo.getSelectedItem();

    // Save the template
    if(chartType != null)
      ((ChartTemplate)mTemplate).setChartType(chartType);
  }

  /**
   * Clears the template metadata set.
   */
  public
  void clear()
  {
  }
}
