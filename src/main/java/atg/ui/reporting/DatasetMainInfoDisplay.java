package atg.ui.reporting;

import atg.reporting.dataset.Dataset;
import atg.reporting.dataset.DatasetDescriptor;
import atg.reporting.dataset.Mapper;
import atg.reporting.dataset.SamplingCriteria;
import atg.service.registry.RegistryException;
import atg.service.registry.secure.RegistrySecurityException;
import atg.ui.common.DescriptionPanel;
import atg.ui.common.DevApp;
import atg.ui.common.DevOptionPane;
import atg.ui.common.FontUtilities;
import atg.ui.common.NumericField;
import atg.ui.common.UIUtilities;
import atg.ui.common.model.ProjectModel;
import atg.ui.security.acl.ACLAlert;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

/**
 * DatasetMainInfoDisplay displays basic information about a dataset. 
 */
public class DatasetMainInfoDisplay extends JPanel {
  
  //-------------------------------------
  // class members and constants 
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/DatasetMainInfoDisplay.java#2 $$Change: 651448 $"; 

  /**
   * Registry paths; setSelectedDescriptor loads the dataset by descriptor ID from
   * DATASET_REGISTRY.
   */
  static final String DATASET_REGISTRY = "/atg/registry/Datasets";
  static final String MAPPER_REGISTRY = "/atg/registry/Mappers";

  //-------------------------------------
  // properties
  //-------------------------------------
  ProjectModel mModel;

  DatasetDescriptor mSelectedDescriptor = null;
  Dataset mSelectedDataset = null;
  boolean mIsDatasetDirty = false;

  JRadioButton mAllButton;
  JRadioButton mEventButton;
  JRadioButton mSessionButton;
  ButtonGroup mSampleGroup;
  NumericField mEventPercentageField;
  NumericField mSessionPercentageField;

  JTextArea mMapperInfoArea;
  JComboBox mMapperMenu;
  DefaultComboBoxModel mMapperMenuModel = null;

  DescriptionPanel mDescription;
  JLabel mNameLabel;
  JPanel mDatasetControlPanel;

  Action mSaveAction = null;
  Action mRenameAction = null;
  Action mDeleteAction = null;

  /**
   * Holds every mapper, including read-only ones, so findMapperForDataset can match any dataset.
   * The combo box lists only the writable ones.
   */
  Mapper[] mMappers;
  //List of mappers from which to populate the popup menu. This list may only contain
  //one mapper pertinent to the selected dataset.
  SamplingCriteria mUserSamplingCriteria = new SamplingCriteria();

  Mapper mSelectedMapper = null;
  MapperUIInfo mMapperInfoBuilder = new MapperUIInfo();

  //-------------------------------------
  // constructors
  //-------------------------------------
  /**
   * Constructor
   */
  public DatasetMainInfoDisplay() {
    // use the registered default font
    this.setFont(FontUtilities.getRegisteredFont("defaultFont"));
  }

  //-------------------------------------
  // methods
  //-------------------------------------
  /**
   * set the project model.
   */
  public void setProjectModel(ProjectModel pModel) {
    if (pModel == mModel) {
      return;
    }
    else  {
      mModel = pModel;
    }
  }

  /**
   * set the toggle button group for spliting the datasets
   */
  public void setSampleGroup(ButtonGroup pButtonGroup) {
    mSampleGroup = pButtonGroup;
  }

  /**
   * set the save dataset action
   */
  public void setSaveAction(Action pAction) {
    mSaveAction = pAction;
  }

  /**
   * set the rename dataset action
   */
  public void setRenameAction(Action pAction) {
    mRenameAction = pAction;
  }

  /**
   * set the delete dataset action
   */
  public void setDeleteAction(Action pAction) {
    mDeleteAction = pAction;
  }

  /**
   * set the control panel
   */
  public void setDatasetControlPanel(JPanel pPanel) {
    mDatasetControlPanel = pPanel;
  }

  /**
   * set the label that dipslays the dataset name
   */
  public void setNameLabel(JLabel pLabel) {
    mNameLabel = pLabel;
  }

  /**
   * set the all button in dataset sampling group
   */
  public void setAllButton(JRadioButton pButton) {
    mAllButton = pButton;
  }

  /**
   * set the event button in dataset sampling group
   */
  public void setEventButton(JRadioButton pButton) {
    mEventButton = pButton;
  }

  /**
   * set the event sampling percentage field
   */
  public void setEventPercentageField(NumericField pTextField) {
    mEventPercentageField = pTextField;
    mEventPercentageField.setMode(3);
    // Any key release marks the dataset dirty, even keys that leave the text unchanged.
    mEventPercentageField.addKeyListener(new KeyAdapter() {
        //-------------------------------------
        public static final String CLASS_VERSION =
          "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/DatasetMainInfoDisplay.java#2 $$Change: 651448 $";

        //-------------------------------------
        public void keyReleased(KeyEvent e) {
          setIsDirty(true);
        }
      });
  }
  /**
   * set the user sampling group button
   */
  public void setSessionButton(JRadioButton pButton) {
    mSessionButton = pButton;
  }

  /**
   * set the session sampling percentage field. 
   */
  public void setSessionPercentageField(NumericField pTextField) {
    mSessionPercentageField = pTextField;
    mSessionPercentageField.setMode(3);
    mSessionPercentageField.addKeyListener(new KeyAdapter() {
        //-------------------------------------
        public static final String CLASS_VERSION =
          "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/DatasetMainInfoDisplay.java#2 $$Change: 651448 $";

        //-------------------------------------
        public void keyReleased(KeyEvent e) {
          setIsDirty(true);
        }
      });
  }

  /**
   * set the combo box that shows the mapper used by the dataset
   */
  public void setMapperCombo(JComboBox pCombo) {
    mMapperMenu = pCombo;
    if (mMapperMenu != null) {
      mMapperMenu.addActionListener(new MapperPopupActionListener());
    }
  }

  /**
   * set the mapper info text area
   */
  public void setMapperInfoArea(JTextArea pTextArea) {
    mMapperInfoArea = pTextArea;
  }

  /**
   * set the description panel
   */
  public void setDescription(DescriptionPanel pPanel) {
    mDescription = pPanel;
  }

  /**
   * return true if the current dataset is dirty
   * @return boolean
   */
  public boolean isDirty() {
    return mIsDatasetDirty;
  }

  /**
   * Set the dirty flag
   * @param boolean
   */
  public void setIsDirty(boolean pDirty) {
    mIsDatasetDirty = pDirty;
  }

  /**
   * return the currently selected dataset descriptor
   * @return DatasetDescriptor
   */
  public DatasetDescriptor getSelectedDescriptor() {
    return mSelectedDescriptor;
  }

  /**
   * select a dataset given its descriptor
   * @param DatasetDescriptor
   */
  public void setSelectedDescriptor(DatasetDescriptor pDescriptor) {

    // The frame shows busy for the whole load. The finally block ends the busy state even if
    // loading throws. It looks the frame up again, so start and end only pair while this panel
    // stays in the same frame.
    Frame frame = UIUtilities.getFrameAncestor(this);
    if (frame != null) {
      UIUtilities.startBusyOperation(frame);
    }

    try {
      // Selecting the same descriptor again is a no-op, so unsaved edits and the dirty flag are
      // kept.
      if (mSelectedDescriptor != pDescriptor) {
        mSelectedDescriptor = pDescriptor;

        if (pDescriptor != null) {
          Dataset dataset = null;
          try {
            // mModel must be set first. If the fetch fails, dataset stays null. Security failures
            // raise an ACL alert, other failures are only printed, and the panel is still shown.
            dataset = (Dataset)
              mModel.getRegistryClient().getItem(DATASET_REGISTRY, mSelectedDescriptor.getID());
          }
          catch (RegistryException re) {
            if (re instanceof RegistrySecurityException) {
             ACLAlert.securityViolation(re);
          }
            else {
              re.printStackTrace();
            }
          }

          mSelectedDataset = dataset;
          mSelectedMapper = findMapperForDataset(dataset);

          // update the display using the dataset
          mUserSamplingCriteria.initValues(mSelectedDataset != null ? mSelectedDataset.getSamplingCriteria() : null);

          // show it
          this.setVisible(true);
          // Selecting the mapper in the combo fires its action listener, which sets the dirty
          // flag. setIsDirty(false) must therefore run after this call, or a freshly loaded
          // dataset would look edited.
          this.setMapperMenu();
          updateSamplingDisplay();
          // check if it is readonly
          if (mSelectedDataset != null) {
            // Read-only datasets hide the control panel. With no dataset, its visibility is left
            // as it was.
            mDatasetControlPanel.setVisible(!mSelectedDataset.getDescriptor().isReadOnly());
          }
          updateInfoMessages();
          setIsDirty(false);
        }
        else {
          this.setVisible(false);
          mSelectedDataset = null;
          updateInfoMessages();
        }
        updateTaskBar();
      }
    }
    finally {
      frame = UIUtilities.getFrameAncestor(this);
      if (frame != null) {
        UIUtilities.endBusyOperation(frame);
      }
    }
  }

  /**
   * return the currently selected dataset
   * @return Dataset
   */
  public Dataset getSelectedDataset() {
    return mSelectedDataset;
  }

  /**
   * If the selected dataset was dirty, initialize the selected dataset to use the values
   * specified in this view
   */
  public void prepareSelectedDatasetForSave() {
    // With the "all" filter, rate stays "1" and rateValue stays 0.0, so only event or session
    // sampling can trigger the over-100 warning.
    String rate = "1";  //default rate
    double rateValue = 0.0;
    // update the sample percentage field
    if (mUserSamplingCriteria.getFilter().equals("event")) {
      rate = mEventPercentageField.getText().trim();
      rateValue = mEventPercentageField.getValue();
    }
    else if (mUserSamplingCriteria.getFilter().equals("session")) {
      rate = mSessionPercentageField.getText().trim();
      rateValue = mSessionPercentageField.getValue();
    }
    // If the rate value is 100 or more, tell them and fall back to sampling all.
    if (rateValue >= 100.0) {
      DevOptionPane.showMessageDialog(DevApp.getMainFrame(),
          ReportingResources.getString("datasetAbove100Message"),
          ReportingResources.getString("datasetRateTitle"),
          JOptionPane.WARNING_MESSAGE);
      mUserSamplingCriteria.setFilter("all");
      updateSamplingDisplay();
    }
    //if the rate is null or length 0, warn user, default to 1.
    if (rate == null || rate.length() == 0) {
      Object[] name = new Object[] { "1"};
      DevOptionPane.showMessageDialog(DevApp.getMainFrame(),
          MessageFormat.format(ReportingResources.getString("datasetNullRateMessage"), name),
          ReportingResources.getString("datasetRateTitle"),
          JOptionPane.WARNING_MESSAGE);
      rate = "1";
      if (mUserSamplingCriteria.getFilter().equals("event")) {
        mEventPercentageField.setText(rate);
      }
      else if (mUserSamplingCriteria.getFilter().equals("session")) {
        mSessionPercentageField.setText(rate);
      }
    }
    //put value back in
    mUserSamplingCriteria.setRate(rate);
    // Requires a selected dataset. The dataset's own criteria object is overwritten in place from
    // the user's copy.
    SamplingCriteria samplingCriteria = mSelectedDataset.getSamplingCriteria();
    samplingCriteria.initValues(mUserSamplingCriteria);
    mSelectedDataset.setMapperSpecificData(mSelectedMapper);
  }    

  /**
   * Update information fields from selected dataset's data
   */
  public void updateInfoMessages() {
    if (mSelectedDataset != null) {
      mNameLabel.setText(mSelectedDataset.toString() + " (" + mSelectedDataset.getID() + ")");

      // A dataset with no descriptor keeps the previous description text. The mapper info area is
      // cleared only when nothing is selected.
      DatasetDescriptor descriptor = mSelectedDataset.getDescriptor();
      if (descriptor != null) {
        mDescription.setText(descriptor.getDatasetDescription());
      }
    }
    else {
      mNameLabel.setText("");
      mDescription.setText("");
      mMapperInfoArea.setText("");
    }
  }

  /**
   * Update actions state
   */
  public void updateTaskBar() {
      // Save needs a writable dataset, but delete is enabled for any selected dataset, read-only
      // ones included. Both actions must be set before this runs.
      boolean enableState = mSelectedDataset != null &&
      		!mSelectedDataset.getDescriptor().isReadOnly();

      mSaveAction.setEnabled(enableState);
      mDeleteAction.setEnabled(mSelectedDataset != null);
  }

  /**
   * Update the sampling radio buttons and text field for this view.
   */
  private void updateSamplingDisplay() {
    if (mSelectedDataset != null) {
      String rate = mUserSamplingCriteria.getRate();
      String filter = mUserSamplingCriteria.getFilter();
      // An unrecognized filter leaves the buttons unchanged. A rate is written only into the field
      // of the active filter.
      if (filter.equals("all")) {
        mAllButton.setSelected(true);
      }
      else if (filter.equals("event")) {
        mEventPercentageField.setText(rate);
        mEventButton.setSelected(true);
      }
      else if (filter.equals("session")) {
        mSessionPercentageField.setText(rate);
        mSessionButton.setSelected(true);
      }
    }
  }

  /**
   * Update the mapper display info.
   */
  private void updateMapperInfo() {
    if (mSelectedMapper != null) {
      mMapperInfoArea.setText(mMapperInfoBuilder.getMapperInfo(mSelectedMapper));
      mMapperInfoArea.setCaretPosition(0);
    }
    else {
      mMapperInfoArea.setText("");
    }
  }

  /**
   * Select the mapper that is already used by the dataset, if any,
   * and update the mapper info
   */
  public void setMapperMenu() {
    // Because forceUpdate is true, the info area is refreshed whenever the dataset has a mapper,
    // even if the combo already shows it.
    boolean forceUpdate = true;
    if (mSelectedMapper != null) {
      Mapper mapper = 
        (Mapper)mMapperMenuModel.getSelectedItem();
      if (forceUpdate || mapper != mSelectedMapper) {
        // Read-only mappers are never in the combo model, so they are shown in the info area
        // without being selected.
        if (!mSelectedMapper.isReadOnly()) {
          mMapperMenuModel.setSelectedItem(mSelectedMapper);
        }
        updateMapperInfo();
      }
    }
  }

  /**
   * Find and return the Mapper object that is used by a given dataset.
   * @param Dataset
   * @return Mapper
   */
  private Mapper findMapperForDataset(Dataset pDataset) {
    Mapper mapper = null;
    if (pDataset != null) {
      String datasetMapperId = pDataset.getMapperName();
      // A dataset with no mapper name matches nothing. Otherwise mMappers must already be filled.
      // The name is compared with each mapper's path ID, and null entries are skipped.
      if (datasetMapperId == null) {
        return null;
      }

      for (int i = 0; i < mMappers.length; i++) {
        mapper = mMappers[i];
        if (mapper != null && datasetMapperId.equals(mapper.getPathID())) {
          return mapper;
        }
      }
    }
    return null;
  }

  /**
   * Set the selected dataset's mapper menu
   */
  public void setSelectedDatasetMapper() {
    // set the mapper for a dataset.
    mSelectedMapper = 
      (Mapper)mMapperMenuModel.getSelectedItem();
    if (mSelectedDataset != null) {
      updateMapperInfo();
    }
  }

  /**
   * Set the sampling filter for a dataset
   */
  public void setSamplingFilter(String pValue) {
    // if the mSelectedDataset is null, the user did not select dataset in the
    // dataset table prior to modifying the value of the NumericField
    if (mSelectedDataset != null) {
      SamplingCriteria criteria = mSelectedDataset.getSamplingCriteria();
      if (criteria != null) {
        // Changes are ignored when no dataset or criteria exist. The dirty flag is set only when
        // the filter actually changes.
        if (!pValue.equals(mUserSamplingCriteria.getFilter())) {
          mUserSamplingCriteria.setFilter(pValue);
          setIsDirty(true);
        }
      }
    }
  }

  /**
   * add a mapper to the full list of mappers
   */
  public void addMapperToFullMapperList(Mapper pMapper) {
    // expand the this.mappers array
    if (mMappers == null) {
      mMappers = new Mapper[1];
      mMappers[0] = pMapper;
      return;
    }

    // The array grows by one on every call; for example, length 3 becomes 4 with pMapper at index
    // 3.
    int newSize = mMappers.length + 1; 
    Mapper[] mappers = new Mapper[newSize];
    System.arraycopy(mMappers, 0, mappers, 0, mMappers.length);
    mappers[newSize - 1] = pMapper;
    mMappers = mappers;
  }

  /**
   * Fill the mapper combo box with the mappers that are not read-only.
   * @return the first mapper in the combo box
   */    
  public Mapper populateMapperCombo(Mapper[] pMappers) {
    mMappers = pMappers;
    mMapperMenuModel = new DefaultComboBoxModel();
    // pMappers and its entries must be non-null. Read-only mappers stay in mMappers but are left
    // out of the combo.
    for (int i = 0; i < pMappers.length; i++) {
      if (!pMappers[i].isReadOnly()) {
        mMapperMenuModel.addElement(pMappers[i]);
      }
    }
    mMapperMenu.setModel(mMapperMenuModel);

    // Returns null when every mapper is read-only, because DefaultComboBoxModel.getElementAt
    // returns null for an index out of range.
    return (Mapper)mMapperMenuModel.getElementAt(0);
  }


  class MapperPopupActionListener implements ActionListener {
    //-------------------------------------
    //class members and constants
    //-------------------------------------
    public static final String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/DatasetMainInfoDisplay.java#2 $$Change: 651448 $";

    //-------------------------------------
    //constructors
    //-------------------------------------
    /**
     * Constructor
     */
    MapperPopupActionListener() {
    }

    //-------------------------------------
    //methods
    //-------------------------------------
    /**
     * @param ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
      // Every combo action marks the dataset dirty, including selection changes made in code.
      setSelectedDatasetMapper();
      setIsDirty(true);
    }
  }
}
