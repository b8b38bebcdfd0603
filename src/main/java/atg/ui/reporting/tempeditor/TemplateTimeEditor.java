package atg.ui.reporting.tempeditor;

import atg.reporting.dataset.Dataset;
import atg.reporting.dataset.DatasetValue;
import atg.reporting.template.ChartTemplate;
import atg.reporting.template.CollageTemplate;
import atg.reporting.template.Frequency;
import atg.reporting.template.TimePeriod;
import atg.service.registry.RegistryException;
import atg.ui.common.DateEditorDialog;
import atg.ui.common.DevApp;
import atg.ui.common.NumericField;
import atg.ui.common.model.RegistryClient;
import atg.ui.reporting.ReportingData;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;
import java.util.Date;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 *  This class provides a way to edit template time properties.
 */
public class TemplateTimeEditor
  extends AbstractEditor
{
  //---------------------------------------------------------------------------
  // Class Variables
  //---------------------------------------------------------------------------

  /**
   *  Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/TemplateTimeEditor.java#2 $$Change: 651448 $";


  //---------------------------------------------------------------------------
  // Properties
  //---------------------------------------------------------------------------

  // Time ----------------------------------------
  // Time Enabled metadata
  JCheckBox mEnabled;

  // Frequency Type metadata
  JComboBox mFrequencyCombo;

  // Time Panel metadata
  JPanel mTimePanel;

  // Parent container of the Time panel
  Container mTimeContainer;

  // Time Period metadata
  JComboBox mTimeCombo;

  // Previous N Time Panel metadata
  JPanel mPreviousNTimePanel;

  // Parent container of the Previous N Time Panel metadata
  Container mCustomTimeContainer;

  // Previous N Numeric Field metadata
  NumericField mPreviousNNumericField;

  // Previous N Label metadata
  JLabel mPreviousNLabel;

  // Custom Time Panel metadata
  JPanel mCustomTimePanel;

  // Custom From Time metadata
  JTextField mCustomFromField;
  /**
   * Source of the custom start time that setTimePeriod copies into the template. The text field
   * only displays it and is not parsed back.
   */
  Timestamp mCustomFromTime;

  // Custom To Time metadata
  JTextField mCustomToField;
  /**
   * Source of the custom end time that setTimePeriod copies into the template. The text field only
   * displays it and is not parsed back.
   */
  Timestamp mCustomToTime;


  //---------------------------------------------------------------------------
  // Methods
  //---------------------------------------------------------------------------

  /**
   * Sets the checkbox metadata.
   *
   * @param pCheckBox   Value for the checkbox metadata.
   */
  public
  void setCheckbox(JCheckBox pCheckBox)
  {
    mEnabled = pCheckBox;
  }

  /**
   * Sets the frequencycombo metadata.
   *
   * @param pCombo   Value for the frequencycombo metadata.
   */
  public
  void setFrequencyCombo(JComboBox pCombo)
  {
    mFrequencyCombo = pCombo;
  }

  /**
   * Sets the timepanel metadata.
   *
   * @param pPanel   Value for the timepanel metadata.
   */
  public
  void setTimePanel(JPanel pPanel)
  {
    mTimePanel = pPanel;
    // The container is captured here, so the panel must already be in its parent when this setter
    // runs. Otherwise mTimeContainer is null and the later remove calls fail.
    mTimeContainer = mTimePanel.getParent();
  }

  /**
   * Sets the timecombo metadata.
   *
   * @param pCombo   Value for the timecombo metadata.
   */
  public
  void setTimeCombo(JComboBox pCombo)
  {
    mTimeCombo = pCombo;
  }

  /**
   * Sets the previousntimepanel metadata.
   *
   * @param pPanel   Value for the previousntimepanel metadata.
   */
  public
  void setPreviousNTimePanel(JPanel pPanel)
  {
    mPreviousNTimePanel = pPanel;
    // Remember the parent before removing the panel, because after removal getParent returns null.
    // setTimePeriod uses this container to add the panel back.
    mCustomTimeContainer = mPreviousNTimePanel.getParent();
    // The previous-N panel starts hidden and is shown only when a period with isN is selected.
    mCustomTimeContainer.remove(mPreviousNTimePanel);
  }

  /**
   * Sets the previousnnumericfield metadata.
   *
   * @param pField   Value for the previousnnumericfield metadata.
   */
  public
  void setPreviousNField(NumericField pField)
  {
    mPreviousNNumericField = pField;
    // Restrict the field's input mode
    mPreviousNNumericField.setMode(4);
  }

  /**
   * Sets the previousnlabel metadata.
   *
   * @param pLabel   Value for the previousnlabel metadata.
   */
  public
  void setPreviousNLabel(JLabel pLabel)
  {
    mPreviousNLabel = pLabel;
  }

  /**
   * Sets the custometimepanel metadata.
   *
   * @param pPanel   Value for the custometimepanel metadata.
   */
  public
  void setCustomTimePanel(JPanel pPanel)
  {
    mCustomTimePanel = pPanel;
    // Relies on mCustomTimeContainer, so setPreviousNTimePanel must run first. Both panels are
    // assumed to live in the same container.
    mCustomTimeContainer.remove(mCustomTimePanel);
  }

  /**
   * Sets the customfromfield metadata.
   *
   * @param pField   Value for the customfromfield metadata.
   */
  public
  void setCustomFromField(JTextField pField)
  {
    mCustomFromField = pField;
    // Read-only, so the text can change only through fromTime. That keeps the text and
    // mCustomFromTime in step.
    mCustomFromField.setEditable(false);
    mCustomFromField.setForeground(Color.lightGray);
  }

  /**
   * Sets the customtofield metadata.
   *
   * @param pField   Value for the customtofield metadata.
   */
  public
  void setCustomToField(JTextField pField)
  {
    mCustomToField = pField;
    // Read-only, so the text can change only through toTime. That keeps the text and mCustomToTime
    // in step.
    mCustomToField.setEditable(false);
    mCustomToField.setForeground(Color.lightGray);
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

    // Display Time Enabled metadata
    mEnabled.setSelected(mTemplate.getEnabled());

    // Get the list of available frequencies
    Frequency[] descriptors = ReportingData.listFrequencies();

    // Model to use to display elements.
    DefaultComboBoxModel model = null;

    // If the description array is empty,
    if (descriptors == null)
      // then use an empty model,
      model = new DefaultComboBoxModel();

    else
      // otherwise use a model built from the list of descriptions.
      model = new DefaultComboBoxModel(descriptors);

    // Set the model on the combo box.
    mFrequencyCombo.setModel(model);

    // Save the value of the frequency.
    String frequency = mTemplate.getFrequencyName();

    // If the frequency is not null
    if (frequency != null)
    {
      // then loop over the set of elements of the model.
      for (int index = 0; index < model.getSize(); index++)
      {
        // Get the element at the specified index.
        Frequency element = (Frequency)model.getElementAt(index);

        // If the element name is equal to the the type,
        if (element.getName().equals(frequency))
          // then set the selected item to that element.
          model.setSelectedItem(element);
      }
    }
    else
      //default to the first element
      model.setSelectedItem(model.getElementAt(0));

    // Writes the shown selection back, so a template with no frequency name gets the first one. If
    // the list is empty, getElementAt(0) is null and the template is left as is.
    setFrequency();

    // Add the action listener.
    mFrequencyCombo.addActionListener(new ActionListener()
    {
      public static final String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/TemplateTimeEditor.java#2 $$Change: 651448 $";

      public
      void actionPerformed(ActionEvent e)
      {
        // Assign the selected frequency to the template if non-null.
        setFrequency();

        mTemplateEditor.setDirty(true);
      }
    });

    // Hide Time panels if this is a Chart template (if the
    // associated dataset doesn't have a time key)
    if(mTemplate instanceof ChartTemplate)
    {
      // Get the first DatasetValue of the template
      DatasetValue value = ((ChartTemplate)mTemplate).getValue(0);

      // Get the dataset from the registry
      RegistryClient client = mTemplateEditor.getProjectModel().getRegistryClient();
      Object object = null;

      try
      {
        // Looks up the dataset of the first chart value. On a RegistryException the trace is
        // printed and object stays null. Then the panels stay as they are and the time and enabled
        // listeners are never added.
        // No value yet (Next pressed before one was chosen): no dataset, as on a registry failure.
        if(value != null)
        object = client.getItem("/atg/registry/Datasets", value.getDataset());
      }
      catch(RegistryException re)
      {
        re.printStackTrace();
      }

      // If we got back a dataset and it is not null
      if(object != null && (object instanceof Dataset))
      {
        Dataset dataset = (Dataset)object;

        // if dataset has no time key,
        if(!dataset.hasTimeKey())
        {
          // then remove the time panels from the editor.
          mTimeContainer.remove(mTimePanel);
          // With no time key, all three time panels are removed. setTimePeriod is not called, so
          // the template's period is left untouched.
          mCustomTimeContainer.remove(mPreviousNTimePanel);
          mCustomTimeContainer.remove(mCustomTimePanel);
        }
        else
        {
          // Get the possible Time Periods
          TimePeriod[] timePeriods = ReportingData.listTimePeriods();

          // If the TimePeriod array is empty,
          if(timePeriods == null)
          // then use an empty model,
          model = new DefaultComboBoxModel();

          else
          {
            // A single-series chart offers every period. A multi-series chart drops the isEntire
            // ones, so a stored "entire" period finds no match and the model's first element stays
            // selected.
            int datasetCount = ((ChartTemplate)mTemplate).getDatasetCount();

            if(datasetCount == 1)
              // otherwise use a model built from the list of descriptions.
              model = new DefaultComboBoxModel(timePeriods);
            else
            {
              // Leave out the entire time periods for a multi-series chart.
              model = new DefaultComboBoxModel();

              for(int index = 0;
                  index < timePeriods.length;
                  index++)
              {
                if(!timePeriods[index].isEntire())
                  model.addElement(timePeriods[index]);
              }
            }
          }

          // Set the model on the combo box.
          mTimeCombo.setModel(model);

          // Display Time Period metadata
          TimePeriod timePeriod = ((ChartTemplate)mTemplate).getTimePeriod();

          // With no stored period, the first element is selected. For an empty model that is null,
          // and setTimePeriod then does nothing.
          if(timePeriod != null)
          {
            // Loop over the TimePeriod models
            for(int index = 0;
                index < model.getSize();
                index++)
            {
              // Get the next TimePeriod
              TimePeriod element =
                (TimePeriod)model.getElementAt(index);

              // If the TimePeriod's name is equal to the name held in
              // the Template,
              if (element.getName().equals(timePeriod.getName()))
              {
                // Set that TimePeriod object as the value of the Time Period
                // JCombo's model
                model.setSelectedItem(element);
              }
            }

            // Add the previous n amount
            int amount = timePeriod.getAmount();

            // Previous-N amounts are stored negative and shown positive, e.g. amount -3 shows as
            // 3. An amount of -1 is not copied, so the field keeps its prior value.
            if(amount != -1)
              mPreviousNNumericField.setValue(amount * -1);

            // Add the custom time
            Timestamp timestamp = timePeriod.getFromTime();

            if(timestamp != null)
            {
              // The Timestamp is kept for setTimePeriod. The Date text below is display only.
              mCustomFromTime = timestamp;

              Date date = new Date(timestamp.getTime());

              mCustomFromField.setText(date.toString());
            }

            timestamp = timePeriod.getToTime();

            if(timestamp != null)
            {
              // The Timestamp is kept for setTimePeriod. The Date text below is display only.
              mCustomToTime = timestamp;

              Date date = new Date(timestamp.getTime());

              mCustomToField.setText(date.toString());
            }
          }
          else
          {
            // Set the TimePeriod model to the first item.
            model.setSelectedItem(model.getElementAt(0));
          }

          // Add the custom and n time panels
          setTimePeriod();
        }

        // Add the action listener.
        mTimeCombo.addActionListener(new ActionListener()
        {
          public static final String CLASS_VERSION =
            "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/TemplateTimeEditor.java#2 $$Change: 651448 $";

          public
          void actionPerformed(ActionEvent e)
          {
            // Assign the selected time period to the template if non-null.
            setTimePeriod();

            mTemplateEditor.setDirty(true);
            // The section is reset after the change, then focus is returned to the time combo.
            mTemplateEditor.reset(mSection);

            mTimeCombo.requestFocus();
          }
        });

        // Add the action listener.
        mEnabled.addActionListener(new ActionListener()
        {
          public static final String CLASS_VERSION =
            "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/TemplateTimeEditor.java#2 $$Change: 651448 $";

          public
          void actionPerformed(ActionEvent e)
          {
            mTemplateEditor.setDirty(true);
          }
        });
      }
    }

    // TODO: Collage Time Editor?
    else if(mTemplate instanceof CollageTemplate)
    {
      // Collage templates keep the time panel but never show the previous-N or custom panels.
      mTimeContainer = mTimePanel.getParent();
      mCustomTimeContainer.remove(mPreviousNTimePanel);
      mCustomTimeContainer.remove(mCustomTimePanel);
    }
  }

  /**
   * Gives the focus to the next focusable component of this board.
   */
  public
  void setNextFocus()
  {
    mTimeCombo.requestFocus();
  }

  /**
   * Gives the focus to the previous focusable component of this board.
   */
  public
  void setPreviousFocus()
  {
    // Give the focus to the previous element.
    mFrequencyCombo.requestFocus();
  }

  /**
   * Saves the template metadata set.
   */
  public
  void save()
  {
    // Save the template
    mTemplate.setEnabled(mEnabled.isSelected());

    // Get the selected frequency;
    setFrequency();

    if(mTemplate instanceof ChartTemplate)
    {
      // setTimePeriod casts the template to ChartTemplate, so it is only called for charts.
      setTimePeriod();
    }
  }

  /**
   * Clears the template metadata set.
   */
  public
  void clear()
  {
  }

  /**
   * Set the Frequency selected in the combo into the Template.
   */
  public
  void setFrequency()
  {
    // Get the selected frequency;
    Frequency frequency = (Frequency)mFrequencyCombo.getSelectedItem();

    // Set the selection into the template, if not null.
    if (frequency != null)
      mTemplate.setFrequency(frequency);
  }

  /**
   * Set the Time selected in the combo into the Template.
   */
  public
  void setTimePeriod()
  {
    // Get the current value of the Time Period JComboBox
    TimePeriod selected = (TimePeriod)mTimeCombo.getSelectedItem();

    // Set the selection into the template, if not null.
    if(selected != null)
    {
      // Clone the time period to operate upon
      TimePeriod timePeriod = (TimePeriod)selected.clone();

      // Determine if the Previous N Time Panel is already in the editor
      boolean visible = (mPreviousNTimePanel.getParent() != null);

      // If the Time Period is the "Previous N" TimePeriod type,
      if(timePeriod.isN())
      {
        // and if the Previous N Time Panel isn't in the editor,
        if(!visible)
          // then
          mCustomTimeContainer.add(mPreviousNTimePanel);

        // set the label to name of the N TimePeriod
        mPreviousNLabel.setText(timePeriod.getPreviousDisplayName());

        // get the value and set the amount of the TimePeriod
        int value = (int)mPreviousNNumericField.getValue();

        // Reverses the sign used for display, e.g. a field value of 3 stores amount -3.
        timePeriod.setAmount(value * -1);
      }
      // otherwise,
      else
      {
        // if the Previous N time panel is in the editor,
        if(visible)
          // then remove it
          mCustomTimeContainer.remove(mPreviousNTimePanel);
      }

      // Determine if the Custom Time Panel is already in the editor
      visible = (mCustomTimePanel.getParent() != null);

      // If the Time Period is the "Custom" TimePeiod type,
      if(timePeriod.isCustom())
      {
        // and if the Custom Time Panel isn't in the editor,
        if(!visible)
          // then
          mCustomTimeContainer.add(mCustomTimePanel);

        // set the Custom Time info into the TimePeriod object
        timePeriod.setFromTime(mCustomFromTime);
        // The times are null if none was stored or picked, and they are passed on as null.
        timePeriod.setToTime(mCustomToTime);
      }
      // otherwise,
      else
      {
        // if the Custom time panel is in the editor,
        if(visible)
          // then remove it
          mCustomTimeContainer.remove(mCustomTimePanel);
      }

      // Set the TimePeriod object into the template
      ((ChartTemplate)mTemplate).setTimePeriod(timePeriod);
    }
  }

  /**
   * Shows the time editor dialog and sets the value in the field.
   */
  public
  void fromTime()
  {
    // The dialog opens at the current start time. A null result leaves both the Timestamp and the
    // text unchanged.
    Date date = DateEditorDialog.pickDate(DevApp.getMainFrame(),
                                          true,
                                          mCustomFromTime);

    if (date != null)
    {
      // The template sees the new time only on the next setTimePeriod or save.
      mCustomFromTime = new Timestamp(date.getTime());
      mCustomFromField.setText(date.toString());
    }
  }

  /**
   * Shows the time editor dialog and sets the value in the field.
   */
  public
  void toTime()
  {
    // The dialog opens at the current end time. A null result leaves both the Timestamp and the
    // text unchanged.
    Date date = DateEditorDialog.pickDate(DevApp.getMainFrame(),
                                          true,
                                          mCustomToTime);

    if (date != null)
    {
      mCustomToTime = new Timestamp(date.getTime());
      mCustomToField.setText(date.toString());
    }
  }
}
