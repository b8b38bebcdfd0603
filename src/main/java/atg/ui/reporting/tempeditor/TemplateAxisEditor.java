package atg.ui.reporting.tempeditor;

import atg.reporting.dataset.Dataset;
import atg.reporting.dataset.DatasetMapping;
import atg.reporting.dataset.DatasetValue;
import atg.reporting.template.ChartTemplate;
import atg.reporting.template.ChartType;
import atg.reporting.template.CustomItem;
import atg.reporting.template.TimePeriod;
import atg.reporting.template.TimeValue;
import atg.service.registry.RegistryException;
import atg.ui.common.DevApp;
import atg.ui.common.DevDefaultComboBoxModel;
import atg.ui.common.DevOptionPane;
import atg.ui.common.model.RegistryClient;
import atg.ui.reporting.ReportingData;
import atg.ui.reporting.ReportingResources;
import atg.ui.xuill.Xuill;
import atg.xcl.XclContext;
import atg.xcl.XclTemplate;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The <code>TemplateAxisEditor</code> is an Editor for configuring the Axis
 * for a Chart. This editor is used by various reports based on the ChartTemplate.
 *
 * @see ChartTemplate
 */
public class TemplateAxisEditor extends AbstractEditor {

  /**
   * The version string for this class.
   */
  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/TemplateAxisEditor.java#2 $$Change: 651448 $";

  /**
   * <code>sAxisTemplate</code>: the XclTemplate for the CustomItemEditor
   * template.
   */
  static XclTemplate sAxisTemplate =
      Xuill.getTemplate("atg.ui.reporting.tempeditor.CustomItemEditorTemplate");

// Constants for display labels
  static final String SPACER = ReportingResources.getString(
      "templateAxisEditorSpacer");
  /**
   * These labels are compared with String combo entries to find the custom-items entry.
   */
  static final String CUSTOM_ITEMS = ReportingResources.getString(
      "templateAxisEditorCustom");
  static final String BINNED_ITEMS = ReportingResources.getString(
      "templateAxisEditorBinned");

  static final String ADD = ReportingResources.getString(
      "templateAxisEditorAdd");

  /**
   * <code>CUSTOMITEM_EDITOR</code>: the CustomItemEditor.
   */
  static final String CUSTOMITEM_EDITOR = "CustomItemEditor";

  /**
   * <code>mDescription</code>: the label for our description.
   */
  JLabel mDescription;

  /**
   * <code>mNoAxisItems</code>: the Panel which is displayed when no
   * Axis items can be associated (i.e. the Chart Axis doesn't support Axis
   * items).
   */
  JPanel mNoAxisItems;

  /**
   * <code>mAxisItems</code>: the Panel which is displayed to allow the
   * selection and configuration of items on the Chart Axis.
   */
  JPanel mAxisItems;

  /**
   * <code>mAxisCombo</code>: the combo for selecting the axis item.
   */
  JComboBox mAxisCombo;

  /**
   * <code>mTopNPanel</code>: the Panel for displaying the TopN attributes.
   */
  JPanel mTopNPanel;

  /**
   * <code>mTopNContainer</code>: the Parent container for the TopN Panel.
   */
  Container mTopNContainer;

  /**
   * <code>mTopN</code>: the Check for enabling the set Top N -i.e. display
   * only the N largest values.
   */
  JCheckBox mTopN;

  /**
   * <code>mTopNField</code>: the TextField for specifying the N value (i.e.
   * how many in the top).
   */
  JTextField mTopNField;

  /**
   * <code>mCustomAxisItems</code>: the Panel which is displayed to allow the
   * customization of CustomItems.
   */
  JPanel mCustomAxisItems;

  /**
   * <code>mCustomContainer</code>: the Parent container for the custom Axis
   * items Panel.
   */
  Container mCustomContainer;

  /**
   * <code>mAxisItemPanelNodes</code>: a List of PanelNodes that correspond to
   * all the custom Axis item Panels that are currently being displayed.
   *
   */
  List mAxisItemPanelNodes = new ArrayList();

//--------------------------------------------------------------------------------
  /**
   * Sets the value of the description Label for this Editor.
   *
   * @param pLabel Label to take from.
   */
  public void setDescription(JLabel pLabel) {
    mDescription = pLabel;
  }

//--------------------------------------------------------------------------------
  /**
   * Sets the value of the panel for indicating that No Axis items can be
   * associated with the Chart.
   *
   * @param pPanel Panel to take.
   */
  public void setNoItems(JPanel pPanel) {
    mNoAxisItems = pPanel;
    // mCustomContainer comes from this panel's parent, so setNoItems must run before setPanel and
    // setSection.
    mCustomContainer = mNoAxisItems.getParent();
  }

//--------------------------------------------------------------------------------
  /**
   * Sets the value of the Panel for allowing the selection of Axis item.
   *
   * @param pPanel Panel to take.
   */
  public void setItems(JPanel pPanel) {
    mAxisItems = pPanel;
  }

  /**
   * Sets the value of the combo for selecting an axis field.
   *
   * @param pCombo ComboBox to take.
   */
  public void setCombo(JComboBox pCombo) {
    mAxisCombo = pCombo;
  }

//--------------------------------------------------------------------------------
  /**
   * Sets the value of the TopN panel.
   *
   * @param pPanel panel to take.
   */
  public void setTopN(JPanel pPanel) {
    mTopNPanel = pPanel;
    mTopNContainer = mTopNPanel.getParent();
    // The TopN panel starts detached. mTopNContainer is kept so setAxisItem can re-add it for
    // column selections on charts that support TopN.
    mTopNContainer.remove(mTopNPanel);
  }

//--------------------------------------------------------------------------------
  /**
   * Sets the value of the CheckBox for configuring topN.
   *
   * @param pCheckBox CheckBox to take.
   */
  public void setCheckBox(JCheckBox pCheckBox) {
    mTopN = pCheckBox;
  }

//--------------------------------------------------------------------------------
  /**
   * Sets the value of the value for the TopN field.
   *
   * @param pField field to take.
   */
  public void setField(JTextField pField) {
    mTopNField = pField;
    // Every key release validates and marks the template dirty, even a key that leaves the text
    // unchanged.
    mTopNField.addKeyListener(new
        KeyAdapter() {
            /**
             * The version string for this class.
             */
            public static final String CLASS_VERSION =
                "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/TemplateAxisEditor.java#2 $$Change: 651448 $";

            public void keyReleased(KeyEvent pEvent) {
                validateTopN();
                mTemplateEditor.setDirty(true);
            }
        });
  }

//--------------------------------------------------------------------------------
  /**
   * Sets the value of the parent panel to be used for custom axis items.
   *
   * @param pPanel Panel to take.
   */
  public void setPanel(JPanel pPanel) {
    mCustomAxisItems = pPanel;
    // The custom items panel starts detached, using the container found in setNoItems.
    mCustomContainer.remove(mCustomAxisItems);
  }

//----------------------------------------
  /**
   * Sets the value of the current Section associated with this Editor.
   *
   * @param pSection Section to take.
   *
   * @see Section
   */
  public void setSection(Section pSection) {
    super.setSection(pSection);
    boolean supportMultiple = false;
    // This editor assumes a ChartTemplate. Every cast of mTemplate here depends on that.
    ChartType cType = ((ChartTemplate) mTemplate).getChartType();
    String infoText = cType.getAxisInfo();
    if (infoText != null)
      mSection.setInfoText(infoText);
    String description = cType.getAxisDescription();
    if (description != null) {
      mDescription.setText(description);
    }
    // The chart supports a single value only
    if (cType.getSupportedValues() == 1) {
      List values = ((ChartTemplate) mTemplate).getValues();
      if (values != null && (values.size() > 1)) {
        supportMultiple = true;
      }
    }
    int numDataSets = ((ChartTemplate) mTemplate).getDatasetCount();
    // In that case, with exactly one dataset, the item panel is dropped and the no-items panel
    // stays. Otherwise the no-items panel is dropped and the combo is filled.
    if (supportMultiple && numDataSets == 1)
      mCustomContainer.remove(mAxisItems);
    else { // Axis items can be selected
      mCustomContainer.remove(mNoAxisItems);
      DevDefaultComboBoxModel comboModel = new DevDefaultComboBoxModel();

      // The combo is filled from the dataset of the first value only.
      DatasetValue datasetValue = ((ChartTemplate) mTemplate).getValue(0);

// First, we fill in the times (if any)
      Object element = null;
      RegistryClient registryClient = mTemplateEditor.getProjectModel().
          getRegistryClient();
      try {
        // No value yet (Next pressed before one was chosen): no dataset, as on a registry failure.
        if (datasetValue != null)
        element = registryClient.getItem("/atg/registry/Datasets",
                                         datasetValue.getDataset());
      }
      catch (RegistryException e) {
        // On a registry failure element stays null and no time or column entries are added.
        e.printStackTrace();
      }
      if (element != null && element instanceof Dataset) {
        Dataset dataSet = (Dataset) element;
        DatasetMapping timeMapping = null;
        DatasetMapping[] mappings = dataSet.getMappings();
        if (mappings != null) {
          for (int i = 0; i < mappings.length; i++) {
            // Only the first time-key mapping is used for every time entry.
            if (mappings[i].isTimeKey()) {
              timeMapping = mappings[i];
              break;
            }
          }
        }
        if (timeMapping != null) {
          TimePeriod timePeriod = ((ChartTemplate) mTemplate).getTimePeriod();
          if (timePeriod != null) {
            TimeValue[] timeValues = ReportingData.listTimes();
            for (int i = 0; i < timeValues.length; i++) {
              if (timePeriod.isAllowed(timeValues[i].getName())) {
                TimeValue timeValue = timeValues[i];
                // Each allowed TimeValue is given this dataset's time mapping ID and mapper before
                // it is offered.
                timeValue.setMapping(timeMapping.getID());
                timeValue.setMapper(timeMapping.getMapperName());
                comboModel.addElement(timeValue);
              }
            }
          }
        }
        // Plain column mappings are offered only for a single dataset, after the time entries.
        // Arrays.sort uses the mappings' natural ordering.
        if (numDataSets == 1) {
          Class[] types = {String.class, Number.class, Boolean.class,
              Timestamp.class,
              Date.class, java.util.Date.class
          };
          mappings = dataSet.getMappingsOfType(types);
          if (mappings != null) {
            Arrays.sort(mappings);
            comboModel.add(mappings);
          }
        }
      }
      mAxisCombo.setModel(comboModel);
      boolean match = false;
      List items = ((ChartTemplate) mTemplate).getAxisItems();
      Iterator ite = items.iterator();
      // Only the first stored axis item is matched. A TimeValue is matched by name, a
      // DatasetMapping by ID ignoring case, and a CustomItem by the CUSTOM_ITEMS label.
      if (ite.hasNext()) {
        element = ite.next();
        if (element instanceof TimeValue) {
          TimeValue item = (TimeValue) element;
          for (int i = 0; i < comboModel.getSize(); i++) {
            Object childElement = comboModel.getElementAt(i);
            if (childElement instanceof TimeValue) {
              TimeValue childItem = (TimeValue) childElement;
              if (childItem.getName().equals(item.getName())) {
                comboModel.setSelectedItem(childElement);
                match = true;
                break;
              }
            }
          }
        }
        else if (element instanceof DatasetMapping) {
          DatasetMapping item = (DatasetMapping) element;
          for (int i = 0; i < comboModel.getSize(); i++) {
            Object childElement = comboModel.getElementAt(i);
            if (childElement instanceof DatasetMapping) {
              DatasetMapping childItem = (DatasetMapping) childElement;
              if (childItem.getID().compareToIgnoreCase(item.getID()) == 0) {
                comboModel.setSelectedItem(childElement);
                match = true;
                break;
              }
            }
          }
          if (cType.getSupportsAxisTopN()) {
// Only one TopN item for now
            int topNValue = item.getTopN();
            // -1 means no TopN. Any other stored value checks the box and fills the field, for
            // example 10 gives "10".
            if (topNValue != -1) {
              mTopN.setSelected(true);
              Integer value = new Integer(topNValue);
              mTopNField.setText(value.toString());
            }
          }
        }
        else if (element instanceof CustomItem) {
          for (int i = 0; i < comboModel.getSize(); i++) {
            Object childElement = comboModel.getElementAt(i);
            if (childElement instanceof String) {
              String childItem = (String) childElement;
              if (childItem.equals(CUSTOM_ITEMS)) {
                comboModel.setSelectedItem(childElement);
                match = true;
                break;
              }
            }
          }
          // Remaining custom items are skipped
          while (ite.hasNext()) {
            ite.next();
          }
        }
      }
      // The stored item is not offered in the combo, so the selection applied below will replace
      // it, and the template is marked changed.
      if (items.size() > 0 && !match) {
// The stored axis item is not available in the combo
        mTemplateEditor.setDirty(true);
      }
      // The selection is applied before the listener is attached, so the setModel and
      // setSelectedItem calls above do not mark the template dirty.
      setAxisItem(); // Apply the current combo selection
      mAxisCombo.addActionListener(new
          ActionListener() {
            /**
             * The version string for this class.
             */
            public static final String CLASS_VERSION =
                "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/TemplateAxisEditor.java#2 $$Change: 651448 $";

            public void actionPerformed(ActionEvent pevent) {
              Object element = mAxisCombo.getSelectedItem();
              // String entries are labels, not axis items. Choosing one falls back to the first
              // entry.
              if(element instanceof String){
                mAxisCombo.setSelectedIndex(0);
              }
              setAxisItem();
              mTemplateEditor.setDirty(true);
            }
          }
      );
      // Toggling only marks the template dirty. The checkbox is read when setAxisItem runs.
      mTopN.addActionListener(new
                              ActionListener() {
            /**
             * The version string for this class.
             */
            public static final String CLASS_VERSION =
                "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/TemplateAxisEditor.java#2 $$Change: 651448 $";

            public void actionPerformed(ActionEvent pevent) {
                mTemplateEditor.setDirty(true);
            }
          }
      );
    }
  }

  //-----------------------------------------
  /**
   * Adds another set of CustomAxisItems.
   */
  public void add() {
    int number = mAxisItemPanelNodes.size();
    // With two or more panels present, the last one's button is hidden before the new panel is
    // added. remove() shows it again.
    if (number > 1) {
// Turn off button on previous field
      PanelNode node = (PanelNode)mAxisItemPanelNodes.get(number - 1);
      CustomItemEditor previous = (CustomItemEditor)node.getPanel();
      previous.hideButtonPanel();
    }
    // Each panel gets its own context from the shared static template.
    XclContext customItemsContext = sAxisTemplate.createContext();
    CustomItemEditor editor = (CustomItemEditor) customItemsContext.getElement(
        CUSTOMITEM_EDITOR);
    editor.setSection(mSection);
    JButton button = editor.getButton();
    button.addActionListener(new
                             ActionListener() {
      /**
       * The version string for this class.
       */
      public static final String CLASS_VERSION =
          "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/TemplateAxisEditor.java#2 $$Change: 651448 $";

      public void actionPerformed(ActionEvent pEvent) {
        // remove() always removes the last panel.
        remove();
      }
    });
    mAxisItemPanelNodes.add(new PanelNode(customItemsContext, editor));
    mCustomAxisItems.add(editor);
    mTemplateEditor.update();
  }

  //-----------------------------------------
  /**
   * Removes the last Custom Axis Items that has been added.
   */
  public void remove() {
    int number = mAxisItemPanelNodes.size();
    // Mirrors add(): once the last panel goes, the button on the new last panel is shown again
    // when more than one panel remains.
    if (number > 2) {
      PanelNode previousNode = (PanelNode)mAxisItemPanelNodes.
          get(number - 2);
      CustomItemEditor previousEditor = (CustomItemEditor)previousNode.
          getPanel();
      previousEditor.showButtonPanel();
    }
    PanelNode lastNode = (PanelNode)mAxisItemPanelNodes.get(number - 1);
    CustomItemEditor editor = (CustomItemEditor)lastNode.getPanel();
    ((ChartTemplate)mTemplate).removeAxisItem(editor.getIndex());
    mCustomAxisItems.remove(editor);
    mAxisItemPanelNodes.remove(number - 1);
    mTemplateEditor.update();
  }

  //----------------------------
  /**
   * Sets the next focus to the first text field.
   *
   * @see Section#setNextFocus
   */
  public void setNextFocus() {
    mAxisCombo.requestFocus();
  }

  //-----------------------------------------
  /**
   * Sets the previous focus to the last text field.
   *
   * @see Section#setPreviousFocus
   */
  public void setPreviousFocus() {
    // Focus goes to the newest custom panel if any exist, otherwise to the combo.
    int numberItems = mAxisItemPanelNodes.size();
    if (numberItems == 0)
      mAxisCombo.requestFocus();
    else {
      PanelNode node = (PanelNode)mAxisItemPanelNodes.get(mAxisItemPanelNodes
          .size() - 1);
      node.getPanel().
          requestFocus();
    }
  }

  //-----------------------------------------
  /**
   * Saves the contents of the text fields into the Template.
   *
   * @see Section#save
   */
  public void save() {
    setAxisItem();
  }

  //-----------------------------------------
  /**
   * Clears this instance from the Template managed by the Section.
   */
  public void clear() {
    ((ChartTemplate)mTemplate).removeAxisItem(mIndex);
  }

  //-----------------------------------------
  /**
   * Sets the axis item defined from the combo box
   */
  public void setAxisItem() {
    // With an empty combo the selection is null, no branch applies, and only the editor is
    // updated.
    Object element = mAxisCombo.getSelectedItem();
    if (element instanceof TimeValue) {
      ((ChartTemplate)mTemplate).setAxisItem(mIndex, (TimeValue)element);
      mTopNContainer.remove(mTopNPanel);
      mCustomContainer.remove(mCustomAxisItems);
    }
    else if (element instanceof DatasetMapping) {
      DatasetMapping mapping = (DatasetMapping)element;
      // TopN is read only when checked and non-empty, for example "5" gives setTopN(5). Unchecked
      // stores -1. Checked but empty leaves the mapping's previous value. The combo's mapping
      // object itself is changed and then stored.
      if (mTopN.isSelected()) {
        String text = mTopNField.getText();
        if ((text != null) && (!text.equals(""))) {
          try {
            Integer value = new Integer(text);
            mapping.setTopN(value.intValue());
          }
          catch (NumberFormatException e) {
            // Non-numeric text leaves the previous value, as empty text does.
          }
        }
      }
      else
        mapping.setTopN(-1);
      ((ChartTemplate)mTemplate).setAxisItem(mIndex, mapping);
      ChartType cType = ((ChartTemplate)mTemplate).getChartType();
      // The panel is re-added only when detached. Container.add appends it at the end.
      if (cType.getSupportsAxisTopN()
          && (mTopNPanel.getParent() == null)) {
        mTopNContainer.add(mTopNPanel);
      }
      mCustomContainer.remove(mCustomAxisItems);
    }
    else if (element instanceof String) {
      String selection = (String)element;
      if (selection.equals(CUSTOM_ITEMS)) {
      }
      else if (selection.equals(BINNED_ITEMS)) {

      }
      // Label selections store nothing in the template. Only the TopN panel is hidden.
      mTopNContainer.remove(mTopNPanel);
    }
    mTemplateEditor.update();
  }

  //-----------------------------
  /**
   * Validates the contents for the TopN string.
   */
  void validateTopN() {
    String value = mTopNField.getText();
    if ((value != null) && (!value.equals(""))) {
      Integer number;
      try {
        number = new Integer(value);
      }
      catch (NumberFormatException e) {
        return;
      }
      // Zero or negative values show an error dialog. The text is left in the field.
      if (number.intValue() < 1) {
        Object [] args = {number};
        DevOptionPane.showMessageDialog(DevApp.getMainFrame(),
                                    MessageFormat.format(ReportingResources.
            getString("templateAxisEditorLessThanZero"), args),
                                    ReportingResources.getString(
            "templateAxisEditorLessThanZeroTitle"),
                                    JOptionPane.ERROR_MESSAGE);
      }
    }
  }
}
