/*
 * Edits the legend setting of a chart template. setSection fills the legend combo from the
 * template's first value's dataset: allowed time values when that dataset has a time-key mapping
 * and the template has a time period, then typed property mappings when the template has one
 * dataset. It then preselects the entry matching the template's first stored legend item and
 * attaches listeners. setLegendItem writes the combo choice back to the template at mIndex and
 * attaches or detaches the top-N and custom-item panels. setTopN and setPanel must run while their
 * panels still have parents, and before setSection or setLegendItem use those containers.
 */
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
* Editor class for Template Legend settings.
**/

public class TemplateLegendEditor extends AbstractEditor
{
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/TemplateLegendEditor.java#2 $$Change: 651448 $";
  /**
   * Each custom legend row is built from a fresh context of this template, looked up by
   * CUSTOMITEM_EDITOR.
   */
  static XclTemplate sLegendTemplate =
    Xuill.getTemplate("atg.ui.reporting.tempeditor.CustomItemEditorTemplate");
  static final String SPACER =
    ReportingResources.getString("templateAxisEditorSpacer");
  /**
   * Combo entries are compared to this localized text to recognize the custom-items choice.
   */
  static final String CUSTOM_ITEMS =
    ReportingResources.getString("templateAxisEditorCustom");
  static final String BINNED_ITEMS =
    ReportingResources.getString("templateAxisEditorBinned");
  static final String ADD =
    ReportingResources.getString("templateAxisEditorAdd");

  static final String CUSTOMITEM_EDITOR = "CustomItemEditor";

  JLabel mDescription;
  JComboBox mLegendCombo;
  JPanel mTopNPanel;
  Container mTopNContainer;
  JCheckBox mTopN;
  JTextField mTopNField;
  JPanel mCustomLegendItems;
  Container mCustomContainer;

  /**
   * Custom rows in the order they were added; add and remove work only on the last one.
   */
  List mLegendItemPanelNodes = new ArrayList(); //list of PanelNodes

  /**
  * Set the description component.
  */
  public void setDescription(JLabel pDescription) {
    mDescription = pDescription;
  }

  /**
  * Set the legend combo box component.
  */
  public void setCombo(JComboBox pCombo) {
    mLegendCombo = pCombo;
  }

  /**
  * Set TopN panel component.  We hold on to the container and remove the
  * panel so that we can properly show/hide the panel as needed.
  */
  public void setTopN(JPanel pTopN) {
    mTopNPanel = pTopN;
    // The parent is captured before the panel is detached, so setLegendItem can attach it again
    // later; a panel with no parent here would fail with a NullPointerException.
    mTopNContainer = mTopNPanel.getParent();
    mTopNContainer.remove(mTopNPanel);
  }

  /**
  * Set the checkbox component.
  */
  public void setCheckBox(JCheckBox pBox) {
    mTopN = pBox;
  }

  /**
  * Set the textfield component.
  */
  public void setField(JTextField pField) {
    mTopNField = pField;
    // Every key release both checks the value and marks the template dirty, even when the text is
    // unchanged.
    mTopNField.addKeyListener
        (new KeyAdapter()
         {
           public static final String CLASS_VERSION =
             "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/TemplateLegendEditor.java#2 $$Change: 651448 $";
           @Override
           public void keyReleased(KeyEvent pEvent) {
             validateTopN();
             mTemplateEditor.setDirty(true);
           }
      }
    );

  }

  /**
  * Set the Panel component.  We hold on to the container and remove the
  * panel so that we can properly show/hide the panel as needed.
  */
  public void setPanel(JPanel pPanel) {
    mCustomLegendItems = pPanel;
    mCustomContainer = mCustomLegendItems.getParent();
    mCustomContainer.remove(mCustomLegendItems);
  }

  /**
  * Set this EditorSection.
  */
  @Override
  public void setSection(Section pSection) {
    super.setSection(pSection);
    // Becomes true when the chart type supports one value but the template already holds more than
    // one.
    boolean onlyOneValue = false;
    ChartType chartType = ((ChartTemplate) mTemplate).getChartType();
    String info = chartType.getLegendInfo();
    if (info != null)
      mSection.setInfoText(info);

    String desc = chartType.getLegendDescription();
    if (desc != null)
      mDescription.setText(desc);

    //a chart type supporting a single value with several values set gets no legend items
    if (chartType.getSupportedValues() == 1) {
      List values = ((ChartTemplate) mTemplate).getValues();
      if (values != null) {
        if (values.size() > 1) {
          onlyOneValue = true;
        }
      }
    }

    //multi datasets exclude property mapped datasetmappings
    int datasetCount = ((ChartTemplate) mTemplate).getDatasetCount();
    // With that conflict and a single dataset, the combo is left as it was and no listeners are
    // attached.
    if (!(onlyOneValue && (datasetCount == 1))) {
      DevDefaultComboBoxModel model = new DevDefaultComboBoxModel();

      //a values dataset brings in time and/or property mappings
      DatasetValue datasetValue = ((ChartTemplate) mTemplate).getValue(0);
      RegistryClient client = mTemplateEditor.getProjectModel().getRegistryClient();
      Object datasetObject = null;
      try {
        // A registry failure is only printed. datasetObject stays null, so the combo gets an empty
        // model.
        // No value yet (Next pressed before one was chosen): no dataset, as on a registry failure.
        if (datasetValue != null)
        datasetObject = client.getItem("/atg/registry/Datasets",
                                      datasetValue.getDataset());
      }
      catch (RegistryException e) {
        e.printStackTrace();
      }
      // instanceof is false for null as well, so an unknown or failed lookup leaves an empty
      // model.
      if ((datasetObject != null) && (datasetObject instanceof Dataset)) {
        Dataset dataset = (Dataset) datasetObject;
        DatasetMapping timeMapping = null;
        DatasetMapping[] mappings = dataset.getMappings();
        if (mappings != null) {
          // Only the first time-key mapping is used.
          for (int i=0; i<mappings.length; i++) {
            if (mappings[i].isTimeKey()) {
              timeMapping = mappings[i];
              break;
            }
          }
        }
        //include the allowed times when the dataset has a time key
        if (timeMapping != null) {
          TimePeriod timePeriod =
            ((ChartTemplate) mTemplate).getTimePeriod();
          if (timePeriod != null) {
            TimeValue[] times = ReportingData.listTimes();
            for (int i=0; i<times.length; i++) {
              if (timePeriod.isAllowed(times[i].getName())) {
                TimeValue time = times[i];
                // Each allowed time is tagged with the time mapping's ID and mapper name before it
                // is added, so selecting it later carries that mapping.
                time.setMapping(timeMapping.getID());
                time.setMapper(timeMapping.getMapperName());
                model.addElement(time);
              }
            }
          }
        }

        //a single dataset gets property mappings
        if (datasetCount ==1) {
          // Only mappings of these four value types are offered as legend properties.
          Class[] types = { String.class,
                         Number.class,
                         Boolean.class,
                         Timestamp.class };

          mappings = dataset.getMappingsOfType( types );
          if (mappings != null) {
            // Sorted by DatasetMapping's natural order and appended after any time values.
            Arrays.sort( mappings );
            model.add( mappings );
          }
        }

      }
      mLegendCombo.setModel(model);

      boolean selectionMade = false;
      // Only the first stored legend item decides the preselection.
      List legendItems = ((ChartTemplate) mTemplate).getLegendItems();
      Iterator itLegendItems = legendItems.iterator();
      if (itLegendItems.hasNext()) {
        Object obj = itLegendItems.next();
        if (obj instanceof TimeValue) {
          TimeValue time = (TimeValue) obj;
          for (int i = 0; i < model.getSize(); ++i) {
            obj = model.getElementAt(i);
            if (obj instanceof TimeValue) {
              TimeValue tv = (TimeValue) obj;
              // Time values are matched by name. Mappings below are matched by ID, ignoring case.
              if (tv.getName().equals(time.getName())) {
                model.setSelectedItem(obj);
                selectionMade = true;
                break;
              }
            }
          }
        }
        else if (obj instanceof DatasetMapping) {
          DatasetMapping mapping = (DatasetMapping) obj;
          for (int i = 0; i < model.getSize(); ++i) {
            obj = model.getElementAt(i);
            if (obj instanceof DatasetMapping) {
              DatasetMapping dsm = (DatasetMapping) obj;
              if (0 == dsm.getID().compareToIgnoreCase(mapping.getID())) {
                model.setSelectedItem(obj);
                selectionMade = true;
                break;
              }
            }
          }
          int topN = mapping.getTopN();
          // A top-N of -1 means none. The checkbox is only ever switched on here, never off.
          if (topN != -1) {
            mTopN.setSelected(true);
            Integer tnv = new Integer(topN);
            mTopNField.setText(tnv.toString());
          }
        }
        else if (obj instanceof CustomItem) {
          // A stored custom item selects the CUSTOM_ITEMS entry, if the model has one.
          for (int i = 0; i < model.getSize(); ++i) {
             obj = model.getElementAt( i );
            if (obj instanceof String) {
              String item = (String) obj;
              if (item.equals(CUSTOM_ITEMS)) {
                model.setSelectedItem(obj);
                selectionMade = true;
                break;
              }
            }
          }
          while (itLegendItems.hasNext())
          {
            itLegendItems.next();
          }
        }
      }
      // A stored item with no matching entry will be overwritten by setLegendItem below, so the
      // template is marked dirty.
      if ((legendItems.size() > 0) && !selectionMade) {
        mTemplateEditor.setDirty(true);
      }
      // Runs before the listeners are attached, so the initial write-back does not fire them or
      // mark the template dirty on its own.
      setLegendItem();

      mLegendCombo.addActionListener
        (new ActionListener()
         {
           public static final String CLASS_VERSION =
             "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/TemplateLegendEditor.java#2 $$Change: 651448 $";
           public void actionPerformed(ActionEvent e) {
             //get what is selected in combo box
             Object dmObject = mLegendCombo.getSelectedItem();
             // A String entry is not a legend value, so the selection is moved back to the first
             // entry.
             if (dmObject instanceof String) {
               mLegendCombo.setSelectedIndex(0);
             }
             setLegendItem();
             mTemplateEditor.setDirty(true);
           }
      }
    );

      //add an action listener to the topN checkbox
      mTopN.addActionListener
        (new ActionListener()
         {
           public static final String CLASS_VERSION =
             "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/TemplateLegendEditor.java#2 $$Change: 651448 $";
           // Only marks the template dirty. The top-N value itself is written by setLegendItem or
           // save.
           public void actionPerformed(ActionEvent e) {
             mTemplateEditor.setDirty(true);
           }
      }
    );

    }
  }


  /**
  * Add a CustomItemEditor legend item.
  */
  public void add() {
    // With two or more rows, the current last row's button panel is hidden. Rows [A] → add B:
    // nothing hidden. Rows [A,B] → add C: B hidden. So only the first and the newest row show
    // buttons.
    int size = mLegendItemPanelNodes.size();
    if (size > 1) {
      PanelNode localNode = (PanelNode) mLegendItemPanelNodes.get(size-1);
      CustomItemEditor item = (CustomItemEditor) localNode.getPanel();
      item.hideButtonPanel();
    }

    // A new context per row keeps each row's elements separate. The PanelNode keeps the context
    // together with its panel.
    XclContext xuillContext = sLegendTemplate.createContext();
    CustomItemEditor newItem = (CustomItemEditor)
                               xuillContext.getElement(CUSTOMITEM_EDITOR);
      newItem.setSection(mSection);
      JButton deleteButton = newItem.getButton();
      deleteButton.addActionListener
        (new ActionListener() {
           public static final String CLASS_VERSION =
             "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/TemplateLegendEditor.java#2 $$Change: 651448 $";
           public void actionPerformed(ActionEvent e)  {
             // Any row's delete button removes the last row, not necessarily the row that holds
             // the button.
             remove();
           }
         }
        );

      PanelNode panelNode = new PanelNode(xuillContext, newItem);
      mLegendItemPanelNodes.add(panelNode);
      mCustomLegendItems.add(newItem);
      // Lets the template editor lay out the new row.
      mTemplateEditor.update();
  }


  /**
  * Removes CustomItemEditor legend item.
  */
  public void remove() {
    int size = mLegendItemPanelNodes.size();
    // Mirrors add: with rows [A,B,C], removing C shows B's buttons again. With two rows, A's
    // buttons were never hidden.
    if (size > 2) {
      PanelNode localNode = (PanelNode) mLegendItemPanelNodes.get(size-2);
      CustomItemEditor item = (CustomItemEditor) localNode.getPanel();
      item.showButtonPanel();
    }
    // With no rows, size is 0 and this get(-1) throws IndexOutOfBoundsException.
    PanelNode localNode = (PanelNode) mLegendItemPanelNodes.get(size-1);
    CustomItemEditor item = (CustomItemEditor) localNode.getPanel();
    ((ChartTemplate) mTemplate).removeLegendItem(item.getIndex());
    // The row is removed from the template, from the panel and from the list, in that order.
    mCustomLegendItems.remove(localNode.getPanel());
    mLegendItemPanelNodes.remove(size-1);
    mTemplateEditor.update();
  }



  /**
  * @see atg.ui.reporting.tempeditor.Editor
  */
  @Override
  public void setNextFocus() {
    mLegendCombo.requestFocus();
  }

  /**
  * @see atg.ui.reporting.tempeditor.Editor
  */
  @Override
  public void setPreviousFocus() {
    int size = mLegendItemPanelNodes.size();
    // Backward focus goes to the last custom row, or to the combo when there are no rows.
    if (size == 0) {
      mLegendCombo.requestFocus();
    }
    else {
      PanelNode node = (PanelNode) mLegendItemPanelNodes.get(size-1);
      node.getPanel().requestFocus();
    }
  }

  /**
  * @see atg.ui.reporting.tempeditor.Editor
  */
  @Override
  public void save() {
    // Writes the current combo choice and top-N text to the template.
    setLegendItem();
  }

  /**
  * @see atg.ui.reporting.tempeditor.Editor
  */
  @Override
  public void clear() {
    ((ChartTemplate) mTemplate).removeLegendItem(mIndex);
  }


  /**
  * Sets the selected legend item.
  */
  public void setLegendItem() {
    Object selectedItem = mLegendCombo.getSelectedItem();
    // A time legend uses neither top-N nor custom items, so both panels are detached.
    if (selectedItem instanceof TimeValue) {
      ((ChartTemplate) mTemplate).setLegendItem(mIndex, (TimeValue) selectedItem);
      //remove top
      mTopNContainer.remove(mTopNPanel);
      //remove custom
      mCustomContainer.remove(mCustomLegendItems);
    }
    else if (selectedItem instanceof DatasetMapping) {
      DatasetMapping dm = (DatasetMapping) selectedItem;
      // Empty or non-numeric text keeps the mapping's previous top-N. An unchecked box stores -1
      // to clear it.
      if (mTopN.isSelected()) {
        String topNString = mTopNField.getText();
        if (topNString != null) {
          if (!topNString.equals("")) {
            try {
              Integer topN = new Integer(topNString);
              dm.setTopN(topN);
            }
            catch (NumberFormatException e) {
              // Non-numeric or out-of-range text keeps the mapping's previous top-N.
            }
          }
        }
      }
      else {
        dm.setTopN(-1);
      }
      ((ChartTemplate) mTemplate).setLegendItem(mIndex, dm);
      //add it if needed
      ChartType chartType =
        ((ChartTemplate) mTemplate).getChartType();
      // Attached again only when the chart type supports a legend top-N. The null-parent check
      // prevents adding it twice.
      if (chartType.getSupportsLegendTopN())
        if (mTopNPanel.getParent() == null)
          mTopNContainer.add(mTopNPanel);
      //remove custom
      mCustomContainer.remove(mCustomLegendItems);
    }
    else if (selectedItem instanceof String) {
      // For String choices, only the top-N panel is detached. The custom panel is left as it is.
      String item = (String) selectedItem;
      if (item.equals(CUSTOM_ITEMS)) {
      }
      else if (item.equals(BINNED_ITEMS)) {
      }
      //remove top
      mTopNContainer.remove(mTopNPanel);
    }
    // Refreshes the editor after panels were attached or detached.
    mTemplateEditor.update();
  }

  /**
   * Runs on every key release. Empty or non-numeric text is ignored silently. A value below 1,
   * such as "0" or "-3", shows an error dialog with the value in the message, and the field text
   * is left unchanged.
   */
  void validateTopN( ) {
    String value = mTopNField.getText();
    if (value != null) {
      if (!value.equals("")) {
        Integer topn;
        try {
          topn = new Integer(value);
        }
        catch (NumberFormatException e) {
          return;
        }
        if (topn.intValue() < 1) {
          Object[] args = new Object[1];
          args[0] = topn;
          DevOptionPane.showMessageDialog(DevApp.getMainFrame(),
            MessageFormat.format(ReportingResources.getString("templateAxisEditorLessThanZero"),
            args),
            ReportingResources.getString("templateAxisEditorLessThanZeroTitle"),
            JOptionPane.ERROR_MESSAGE);
        }
      }
    }
  }


}
