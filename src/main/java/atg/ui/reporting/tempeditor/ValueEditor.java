package atg.ui.reporting.tempeditor;

import atg.core.util.ArraySorter;
import atg.core.util.SortOrder;
import atg.reporting.dataset.Dataset;
import atg.reporting.dataset.DatasetDescriptor;
import atg.reporting.dataset.DatasetMapping;
import atg.reporting.dataset.DatasetValue;
import atg.reporting.template.ChartTemplate;
import atg.reporting.template.ChartType;
import atg.reporting.template.ValueFunction;
import atg.service.registry.Descriptor;
import atg.service.registry.RegistryException;
import atg.ui.common.DevDefaultComboBoxModel;
import atg.ui.common.model.RegistryClient;
import atg.ui.reporting.ReportingData;
import atg.ui.reporting.ReportingResources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 *
 * Class for editing a chart Value. This class is used in conjunction
 * with TemplateValuesEditor and TemplateValue components.
 * TemplateValuesEditor determines how many value components will be
 * displayed.
 *
 *
 * @version $Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/ValueEditor.java#2 $$Change: 651448 $
 */

public class ValueEditor extends AbstractEditor {
    //-------------------------------------
    /**
     * Revision number
     **/
    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/ValueEditor.java#2 $$Change: 651448 $";

    //-------------------------------------
    /**
     * The path to the registry component holding the datasets.
     **/
    public static final String DATASET_REGISTRY = "/atg/registry/Datasets";

    //-------------------------------------
    /**
     * String used for showed the count function
     **/
    static final String COUNT =
        ReportingResources.getString("valueEditorCount");
    static final String SPACER =
        ReportingResources.getString("templateAxisEditorSpacer");

    //-------------------------------------
    /**
     * Debug state
     **/
    static boolean sDebug = false;

    //-------------------------------------
    /**
     * Utility variable - the dataset currently in use.
     **/
    Dataset mCurrentDataset = null;

    //-------------------------------------
    /**
     * Cached list of dataset descriptors, sorted by display name.
     **/
    static ArrayList msDatasets = null;

    //-------------------------------------
    /**
     * Cached list of dataset descriptors offered when the first value
     * uses a timekey dataset, sorted by display name.
     **/
    static ArrayList msTimeKeyDatasets = null;

    //-------------------------------------
    /**
     * Text field for optional Label.
     **/
    JTextField mLabel;
    //-------------------------------------
    public void setField(JTextField pField) {
        mLabel = pField;
        mLabel.addKeyListener(new KeyAdapter() {
            public static final String CLASS_VERSION =
                "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/ValueEditor.java#2 $$Change: 651448 $";
            //-------------------------------------
            @Override
            public void keyReleased(KeyEvent pEvent) {
                // Any key release counts as an edit, even one that leaves the text unchanged, and
                // from then on setFunctions stops overwriting the label.
                mLabelIsDirty = true;
            }
        });
    }
    //-------------------------------------
    public JTextField getField() {
        return mLabel;
    }

    //-------------------------------------
    /**
     * Indicates whether the optional Value Label has been modified.
     * If the Label field has been modified at all, then we'll keep
     * the original text that has been entered.  Otherwise, we'll
     * automatically update the Label field to show the mapping
     **/
    boolean mLabelIsDirty = false;

    //-------------------------------------
    /**
     * A combobox holding the datasets.
     **/
    JComboBox mDatasets;
    //-------------------------------------
    public void setDatasetCombo(JComboBox pCombo) {
        mDatasets = pCombo;
    }

    //-------------------------------------
    /**
     * A combobox holding the measures from the datasets.
     **/
    JComboBox mMappings;
    //-------------------------------------
    public void setMeasureCombo(JComboBox pCombo) {
        mMappings = pCombo;
    }

    //-------------------------------------
    /**
     * A combobox holding the value functions.
     **/
    JComboBox mFunctions;
    //-------------------------------------
    public void setFunctionCombo(JComboBox pCombo) {
        mFunctions = pCombo;
    }

    //-------------------------------------
    /**
     * Panel for the buttons.  This panel may not exist.
     **/
    JPanel mButtonPanel;
    //-------------------------------------
    public void setButtonPanel(JPanel pPanel) {
        mButtonPanel = pPanel;
    }

    //-------------------------------------
    /**
     * Add button.  This button may not exist.
     **/
    JButton mAddButton;
    //-------------------------------------
    public void setAddButton(JButton pButton) {
        mAddButton = pButton;
    }
    //-------------------------------------
    public JButton getAddButton() {
        return mAddButton;
    }

    //-------------------------------------
    /**
     * Remove button.  This button may not exist.
     **/
    JButton mRemoveButton;
    //-------------------------------------
    public void setRemoveButton(JButton pButton) {
        mRemoveButton = pButton;
    }
    //-------------------------------------
    public JButton getRemoveButton() {
        return mRemoveButton;
    }

    //-------------------------------------
    /**
     * Color panel.  We need to hide/show this panel according to the type of
     * chart
     **/
    JPanel mColorPanel;
    //-------------------------------------
    public void setColorPanel(JPanel pPanel) {
        mColorPanel = pPanel;
    }

    //----------------------------------------
    /**
     * Determines the values of the Datasets and Measure Name comboboxes.
     * We also add listeners to these comboboxes at this point.
     **/
    @Override
    public void setSection(Section pSection) {
        super.setSection(pSection);
        if(ValueEditor.sDebug)
            System.out.println("ValueEditor.setSection index is " + mIndex);
        //---------------------------------------------------------------------
        // First we set up the Datasets combo box
        try {
            // Look for the list of datasets in the registry
            if (msDatasets == null) {
                // Get the registry
                RegistryClient client =
                    mTemplateEditor.getProjectModel().getRegistryClient();
                Descriptor[] descriptors =
                    (Descriptor[])client.getDescriptors(
                        DATASET_REGISTRY, "/");
                // Descriptors are ordered by display name ignoring case, with descriptors lacking
                // a display name placed before named ones.
                Object[] sorted =
                    ArraySorter.sort(descriptors, new SortOrder() {
                        public static final String CLASS_VERSION =
                            "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/ValueEditor.java#2 $$Change: 651448 $";
                        public int order(Object pO1, Object pO2) {
                            Descriptor d1 = (Descriptor)pO1;
                            Descriptor d2 = (Descriptor)pO2;
                            // We need to order by the display name to match the
                            // other combo boxes exposed to the user.
                            String name1 = d1.getValue("display-name");
                            String name2 = d2.getValue("display-name");
                            if (name1 != null) {
                                if (name2 != null) {
                                    return name1.compareToIgnoreCase(name2);
                                } else {
                                    return 1;
                                }
                            } else {
                                // d1 has no display name
                                return -1;
                            }
                        }
                    });
                // Now, we convert to a list of the descriptors
                msDatasets = new ArrayList();
                for (int index = 0; index < sorted.length; index++) {
                    msDatasets.add(sorted[index]);
                }
            }
            // dm is the data model for the combo box of datasets
            DefaultComboBoxModel dm = null;
            // The second (or higher more generally) value should only show
            // the dataset from the first value
            if (msDatasets.isEmpty()) {
                // handle the non-sensical case of no datasets
                dm = new DefaultComboBoxModel();
                mDatasets.setModel(dm);
            } else if (mIndex == 0) {
                // the easy case - there is at least one dataset and we are
                // looking at the first value ... we don't yet know which
                // dataset to show
                dm = new DefaultComboBoxModel(
                            msDatasets.toArray(new Descriptor[1]));
                mDatasets.setModel(dm);
            } else {
                // we have more than one value, so we must have
                // an existing dataset for this value's descriptor
                // we know we have 'more than one', because you can't delete
                // the first.
                DatasetValue value = ((ChartTemplate)mTemplate).getValue(0);
                if (value != null) {
                    // We got the first value from the template.
                    // This should have an accurate dataset name.
                    if(ValueEditor.sDebug)
                        System.out.println("value " + value.getDataset()); 
                    // Now show only the value's dataset IF we haven't
                    // got a timekey dataset.
                    if (! datasetHasTimeKey(value.getDataset())) {
                        for (int index = 0; index < msDatasets.size();
                             index++) {
                            Descriptor descriptor =
                                (Descriptor)msDatasets.get(index);
                            // Dataset IDs are matched ignoring case, so a stored name that differs
                            // from the registry ID only in case still selects that descriptor. The
                            // single-entry model pins every value after the first to the first
                            // value's dataset.
                            if (0 == descriptor.getID().compareToIgnoreCase(
                                         value.getDataset())) {
                                dm = new DefaultComboBoxModel();
                                dm.addElement(descriptor);
                                mDatasets.setModel(dm);
                                break;
                            }
                        }
                        
                    } else {
                        // first, build the timekey datasets
                        if (msTimeKeyDatasets == null) {
                            // collect the dataset descriptors
                            List dsetList = new ArrayList();
                            for (int index = 0; index < msDatasets.size(); index++) {
                                Descriptor descriptor =
                                    (Descriptor)msDatasets.get(index);
                                if(ValueEditor.sDebug)
                                    System.out.println("descriptor " + descriptor.getValue("display-name"));
                                String timeKey = descriptor.getValue("timekey");
                                if(ValueEditor.sDebug)
                                    System.out.println("timeKey " + timeKey);
                                // Only descriptors whose timekey value is "true" are appended to
                                // dsetList.
                                if("true".equals(timeKey)) {
                                    if(sDebug)
                                        System.out.println("adding");
                                    dsetList.add(descriptor);
                                }
                            }
                            Object[] sorted =
                                ArraySorter.sort(dsetList.toArray(), new SortOrder() {
                                public static final String CLASS_VERSION =
                                    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/ValueEditor.java#2 $$Change: 651448 $";
                                public int order(Object pO1, Object pO2) {
                                    Descriptor d1 = (Descriptor)pO1;
                                    Descriptor d2 = (Descriptor)pO2;
                                    // We need to order by the display name to match the
                                    // other combo boxes exposed to the user.
                                    String name1 = d1.getValue("display-name");
                                    String name2 = d2.getValue("display-name");
                                    if (name1 != null) {
                                        if (name2 != null) {
                                            return name1.compareToIgnoreCase(name2);
                                        } else {
                                            return 1;
                                        }
                                    } else {
                                        // d1 has no display name
                                        return -1;
                                    }
                                }
                            });
                            msTimeKeyDatasets = new ArrayList();
                            for (int index = 0; index < sorted.length; index++) {
                                msTimeKeyDatasets.add(sorted[index]);
                            }
                        }

                        // For a first value on a timekey dataset, later values may pick from the
                        // whole cached second list rather than being pinned to one dataset.
                        dm = new DefaultComboBoxModel(msTimeKeyDatasets.toArray());
                        mDatasets.setModel(dm);
                    }
                }
            }
            // Now we have all the possible values displayed in the
            // dataset combo.  We also have a local variable that
            // holds the model for the combo.
            // If we have a value that holds information about a
            // dataset, we now should make the matching dataset
            // descriptor selected
            DatasetValue value = ((ChartTemplate)mTemplate).getValue(mIndex);
            // Selects the descriptor matching this value's stored dataset, ignoring case. A new
            // value (null) keeps the model's default selection.
            if (value != null && dm != null) {
                // This is a real value - now we select the correct dataset
                // descriptor
                for (int index = 0; index < dm.getSize(); index++) {
                    Descriptor descriptor =
                        (Descriptor)dm.getElementAt(index);
                    if (0 == descriptor.getID().compareToIgnoreCase(
                        value.getDataset())) {
                         dm.setSelectedItem(descriptor);
                        break;
                    }
                }
            }
            // Now we set up the Measure combo box
            // This needs to be done before adding the listener to
            // the Dataset box so that setting the values does not
            // trigger the listener.
            setMappings();
            // Add a listener to the combo box for datasets
            mDatasets.addActionListener(new ActionListener() {
                public static final String CLASS_VERSION =
                    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/ValueEditor.java#2 $$Change: 651448 $";
                public void actionPerformed(ActionEvent pEvent) {
                    if(ValueEditor.sDebug)
                        System.out.println("ValueEditor datasets actionPerformed"); 
                    mTemplateEditor.setDirty(true);
                    // Changing the dataset of the first value resets the
                    // whole section
                    if (mIndex == 0) {
                        // A new dataset on the first value invalidates the datasets allowed for
                        // every later value, so the whole section is rebuilt.
                        mTemplateEditor.reset(mSection);
                        mDatasets.requestFocus();
                    }
                    setMappings();
                }
            });
    
            // Set up the functions combo box
            setFunctions();
            mMappings.addActionListener(new ActionListener() {
                public static final String CLASS_VERSION =
                    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/ValueEditor.java#2 $$Change: 651448 $";
                //-------------------------------------
                public void actionPerformed(ActionEvent pEvent) {
                    setFunctions();
                    mTemplateEditor.setDirty(true);
                }
            });

            mFunctions.addActionListener(new ActionListener() {
                public static final String CLASS_VERSION =
                    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/ValueEditor.java#2 $$Change: 651448 $";
                public void actionPerformed(ActionEvent pEvent) {
                    mTemplateEditor.setDirty(true);
                }
            });
        } catch (RegistryException re) {
            // On a registry failure the rest of the setup is skipped, so none of the combo
            // listeners are attached.
            re.printStackTrace();
        }
    }
    
    //-------------------------------------
    /**
     * @param pDataset - query name
     * Finds matching dataset and returns whether it has time key.
     */
    private boolean datasetHasTimeKey(String pDataset) {
        // find the dataset in the registry
        RegistryClient client =
            mTemplateEditor.getProjectModel().getRegistryClient();
        // A registry error or an item that is not a Dataset both yield false, which pins later
        // values to the first value's dataset.
        Object item = null;
        try {
            item =
                client.getItem(ValueEditor.DATASET_REGISTRY,
                               pDataset);
        } catch (RegistryException re) {
            re.printStackTrace();
        }
        if (item != null) {
            if (item instanceof Dataset) {
                Dataset ds = (Dataset)item;
                if(ValueEditor.sDebug)
                    System.out.println("datasetHasTimeKey " + ds.hasTimeKey());
                return ds.hasTimeKey();
            }
        }
        return false;       
    }

    //----------------------------------------
    /**
     * Remove the button.
     **/
    public void hideAddButton() {
        // Remove the button from the button panel.
        mButtonPanel.remove(mAddButton);
    }
    //----------------------------------------
    /**
     * Add the button.
     **/
    public void showAddButton() {
        // Inserted at index 0 so the Add button comes before any other button in the panel.
        mButtonPanel.add(mAddButton, 0);
    }

    //-------------------------------------
    /**
     * Hide the color panel.
     **/
    public void hideColorPanel() {
        mColorPanel.setVisible(false);
    }

    //----------------------------------------
    /**
     * Show the color panel.
     **/
    public void showColorPanel(){
        mColorPanel.setVisible(true);
    }
    //----------------------------------------
    /**
     * Determines the value of the mMappings combobox.
     **/
    //-------------------------------------
    public void setMappings() {
        // First we get the descriptor for the selected dataset
        DatasetDescriptor descriptor =
            (DatasetDescriptor)mDatasets.getSelectedItem();
        // With no dataset selected, the mappings combo keeps whatever model it already had.
        if (descriptor != null) {
            // The mappings combo holds a list of Mappings from the dataset
            // now that we know which dataset is associated with this combo,
            // we need to display the measures on the combo
            RegistryClient client =
                mTemplateEditor.getProjectModel().getRegistryClient();
            // Now that we have the dataset's descriptor, get the dataset
            // from the registry.
            try {
                Object item =
                    client.getItem(ValueEditor.DATASET_REGISTRY,
                                   descriptor.getID());
                if (item != null) {
                    if (item instanceof Dataset) {
                        // mCurrentDataset changes only when the registry returns a Dataset;
                        // otherwise it keeps the previous dataset and the combo is left untouched.
                        mCurrentDataset = (Dataset)item;
                        DevDefaultComboBoxModel dm =
                            new DevDefaultComboBoxModel();
                        // By default non-numeric mappings are not included
                        boolean addNonNumerics = false;
                        // we can only include non-numerics on certain
                        // chart types
                        ChartType chart =
                            ((ChartTemplate)mTemplate).getChartType();
                        // Non-numeric mappings are offered only when the chart type supports them.
                        // From the second value on, the previous value's function must also be
                        // "actual". For example, if value 0 uses a function other than "actual",
                        // value 1 lists only numeric mappings plus COUNT.
                        if (chart.getSupportsNonNumeric()) {
                            addNonNumerics = true;
                            // if the previous value uses an aggregate
                            // function other than "actual", we don't include
                            // non-numeric mappings
                            if (mIndex > 0) {
                                DatasetValue value =
                                    ((ChartTemplate)mTemplate).getValue(
                                        mIndex - 1);
                                if (!value.getFunction().equals(
                                    "actual")) {
                                    addNonNumerics = false;
                                }
                            }
                        }
                        // Whether the template uses the current dataset
                        // for more than one value
                        boolean multipleDatasets = false;
                        // This is true when the template already uses this dataset for two or more
                        // values. It is one of the conditions for offering COUNT below.
                        if (((ChartTemplate)mTemplate).getDatasetCount(
                            mCurrentDataset) > 1) {
                            multipleDatasets = true;
                        }
                        // Add the dataset's mappings
                        if (addNonNumerics) {
                            Class[] classList = {java.lang.Number.class,
                                                 java.lang.String.class,
                                                 Timestamp.class};
                            DatasetMapping[] mappings = null;
                            mappings =
                                mCurrentDataset.getMappingsOfType(classList);
                            // An empty mapping array adds nothing, so the combo may end up holding
                            // only COUNT or nothing at all.
                            if (mappings.length > 0) {
                                Arrays.sort(mappings);
                                dm.add(mappings);
                            }
                        }  else  {
                            DatasetMapping[] mappings = null;
                            mappings =
                                mCurrentDataset.getMappingsOfType(java.lang.Number.class);
                            if (mappings.length > 0) {
                                Arrays.sort(mappings);
                                dm.add(mappings);
                            }
                        }
                        // Add count as a possibility if this is the first
                        // value OR if the chart template uses the dataset
                        // more than once OR only numeric mappings are shown
                        if ((mIndex == 0) || multipleDatasets
                            || !addNonNumerics) {
                            // The count entry uses the dataset's ID column and is typed Integer.
                            // setFunctions recognises it only by its display name equalling COUNT,
                            // so a real mapping with that display name would be treated as count
                            // too.
                            DatasetMapping countMapping =
                                new DatasetMapping(
                                    COUNT,
                                    mCurrentDataset.getID(),
                                    mCurrentDataset.getBaseTableName(),
                                    mCurrentDataset.getIDColumnName(),
                                    Integer.class.getName());
                            dm.insertElementAt(countMapping, 0);
                        }
                        // Set the data model
                        mMappings.setModel(dm);
                        // If we have a real value that holds a mapping, we now
                        // should make that mapping the one that is selected
                        DatasetValue value = ((ChartTemplate)mTemplate).getValue(mIndex);
                        // Selects the stored mapping by ID, ignoring case. Entries that are not
                        // DatasetMapping are skipped.
                        if (value != null) {
                            // This is a real value - now we select the correct
                            // mapping
                            DatasetMapping mapping = null;
                            for (int index = 0; index < dm.getSize(); index++) {
                                item = dm.getElementAt(index);
                                if (item instanceof DatasetMapping) {
                                    mapping = (DatasetMapping)item;
                                    if (0 ==
                                            mapping.getID().compareToIgnoreCase(
                                                value.getMappingID())) {
                                        dm.setSelectedItem(mapping);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (RegistryException re) {
                // On a registry failure the mappings combo keeps its previous model.
                re.printStackTrace();
            }
        }
    }
    //-------------------------------------
    /**
     * Determines the value of the mFunctions combobox.
     * Called after setMappings.
     * For the count mapping only functions supporting count are shown,
     * for non-numeric mappings only functions supporting non-numeric
     * values, and for numeric mappings only the numeric functions.
     **/
    //-------------------------------------
    public void setFunctions() {
        DatasetMapping mapping =
            (DatasetMapping)mMappings.getSelectedItem();
        // With no mapping selected, the functions combo and the label are both left unchanged.
        if (mapping != null) {
            ValueFunction[] functions =
                ReportingData.listFunctions();
            DefaultComboBoxModel dm = new DefaultComboBoxModel();
            // If the mapping is based on COUNT, we can only show
            // functions that support COUNT.
            if (mapping.getDisplayName().equals(COUNT)) {
                // The count pseudo-mapping only offers functions that declare count support.
                for (int index = 0; index < functions.length; index++) {
                    if (functions[index].getSupportsCount()) {
                        dm.addElement(functions[index]);
                    }
                }
            } else {
                // Any Number subclass counts as numeric. String and Timestamp mappings, the only
                // other types fetched in setMappings, take the non-numeric branch.
                if (!java.lang.Number.class.isAssignableFrom(mapping.getTypeClass())) {
                    for (int index = 0; index < functions.length; index++) {
                        // We can only include non-numeric values if this
                        // function supports non-numeric values.
                        if (functions[index].getSupportsNonNumeric()) {
                            dm.addElement(functions[index]);
                        }
                    }
                }  else {
                    for (int index = 0; index < functions.length; index++) {
                        // We can only include functions that support numeric values.
                        if (!functions[index].getSupportsNonNumeric()) {
                            dm.addElement(functions[index]);
                        }
                    }
                }
            }
            mFunctions.setModel(dm);
            // If the Label field hasn't been edited yet, the dirty state
            // is still false.
            if (mLabel != null && (mLabelIsDirty == false)) {
                // Set the Label to the mapping
                mLabel.setText(mapping.getDisplayName());
            }
            // If we have a real value that holds information about a
            // function, we now should make the matching ValueFunction
            // selected
            DatasetValue value = ((ChartTemplate)mTemplate).getValue(mIndex);
            if (value != null) {
                // This is a real value - now we select the correct
                // dataset function
                for (int index = 0; index < dm.getSize(); index++) {
                    ValueFunction vf = (ValueFunction)dm.getElementAt(index);
                    // Function names are compared case-sensitively, unlike the dataset and mapping
                    // matches, which ignore case.
                    if (vf.getName().equals(value.getFunction())) {
                        dm.setSelectedItem(vf);
                        break;
                    }
                }
                // Only set the label if the user hasn't already changed it
                if (mLabel != null && (mLabelIsDirty == false)) {
                    // Set the Label to what the saved value has
                    mLabel.setText(value.getLabel());
                }
            }
        }
    }
    //-------------------------------------
    @Override
    public void setNextFocus() {
        // Forward focus enters this editor at its first combo, the datasets.
        mDatasets.requestFocus();
    }
    //-------------------------------------
    @Override
    public void setPreviousFocus() {
        // Backward focus enters this editor at its last combo, the functions.
        mFunctions.requestFocus();
    }

    //-------------------------------------
    @Override
    public void save() {
        DatasetMapping mapping =
            (DatasetMapping)mMappings.getSelectedItem();
        ValueFunction function =
            (ValueFunction)mFunctions.getSelectedItem();
        // Nothing is written unless both a mapping and a function are selected, so any value
        // already stored at mIndex stays as it was.
        if (mapping != null && function != null) {
            DatasetValue value =
                new DatasetValue(mapping.getDatasetName(),
                                 mapping.getID(),
                                 function.getName());
            String label = null;
            if (mLabel != null) {
                label = mLabel.getText();
            }
            // This is null only when no label field was supplied. An empty text field yields an
            // empty label, not the mapping name.
            if (label == null) {
                // Fall back to the mapping's display name.
                label = mapping.getDisplayName();
            }
            value.setLabel(label);
            ((ChartTemplate)mTemplate).setValue(mIndex, value);
        }
    }
    //-------------------------------------
    /**
     * Removes this value from the template.
     **/
    @Override
    public void clear() {
        ((ChartTemplate)mTemplate).removeValue(mIndex);
    }

    //-------------------------------------
    /**
     * Add a value. Does nothing.
     **/
    public void add() {
    }

    //-------------------------------------
    /**
     * Removes this value.  This deletes the value from
     * the template and asks the TemplateValuesEditor to remove
     * the corresponding entry.
     **/
    public void remove() {
        // This leaves the template without this value
        ((ChartTemplate)mTemplate).removeValue(mIndex);
        // Get hold of the Values components container,
        Editor editor = mSection.getEditor();
        // The template entry is removed first. The parent's row is removed only when the section's
        // editor is a TemplateValuesEditor.
        if (editor instanceof TemplateValuesEditor) {
            TemplateValuesEditor parent =
                (TemplateValuesEditor)editor;
            parent.remove(mIndex);
        }
    }

    //-------------------------------------
    /**
     * Clears the cached lists of datasets.
     */
    public static void refresh() {
        // Both caches are rebuilt from the registry on the next setSection call.
        msDatasets = null;
        msTimeKeyDatasets = null;
    }

}
