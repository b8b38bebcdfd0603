package atg.ui.slots;

import atg.nucleus.ConfigurationException;
import atg.nucleus.ConfigurationState;
import atg.service.registry.RegistryException;
import atg.service.registry.RegistryTreeObject;
import atg.ui.common.DevApp;
import atg.ui.common.DevDefaultListModel;
import atg.ui.common.DevList;
import atg.ui.common.DevOptionPane;
import atg.ui.common.DevResourceBundle;
import atg.ui.common.DevScrollPane;
import atg.ui.common.DevSplitPane;
import atg.ui.common.UIUtilities;
import atg.ui.common.UnderlinedLabel;
import atg.ui.common.menu.ItemList;
import atg.ui.component.model.ComponentClient;
import atg.ui.component.model.ComponentTreeObject;
import atg.ui.hub.Hub;
import atg.ui.hub.task.AbstractTask;
import atg.ui.hub.task.HyperlinkedTask;
import atg.ui.hub.task.VersionedTask;
import atg.ui.scenario.wizard.SlotWizard;
import atg.ui.xuill.Xuill;
import atg.xcl.XclContext;
import atg.xcl.XclTemplate;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Enumeration;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Task responsible for creating and editing slots and slot configurations.
 */
public class SlotsTask 
  extends AbstractTask
  implements VersionedTask, HyperlinkedTask
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/slots/SlotsTask.java#2 $$Change: 651448 $";

  //-------------------------------------
  /** Resource bundle for this task */
  public static DevResourceBundle RESOURCES = 
    DevResourceBundle.getBundle("atg.ui.slots.SlotsTaskResources");

  //-------------------------------------
  /** Proportion of split pane for divider */
  public static final double DIVIDER_PROPORTION = 0.24;

  /** Name of the registry that controls slots */
  public static final String REGISTRY_NAME = "/atg/registry/SlotRegistry";

  /** Pseudo-path prefix for slots */
  // Since the registry that controls slots doesn't have traditional
  // paths, we prepend this to their registry path to make one up.
  public static final String PATH_PREFIX = "/atg/registry/Slots";

  /** Task priority for opening Slot assets */
  public static final int TASK_PRIORITY = 100;
  
  //-------------------------------------
  // Instance Variables
  //-------------------------------------

  private JComponent mPanel;
  private static XclTemplate sMenuTemplate;
  private XclContext mMenuDefinition;

  /** List of the slots */
  private DevList mSlotList;
  
  /** Model for the slot list */
  private DevDefaultListModel mSlotListModel;
  
  /** Selected slot in the list */
  private RegistryTreeObject mSelectedSlot;
  
  /** Component for editing the slot */
  private SlotEditorPanel mEditor;

  /** Used to cache whether the task is versioned */
  private Boolean mVersioned;

  /** Whether the slot task is editable */
  private boolean mEditable = true;
  
  /** Whether the selected slot is editable */
  // Slots in versioned environments are only editable when checked out.
  private boolean mSelectedSlotEditable;
  
  /** Layer to store updates into when versioned */
  private String mDefaultUpdateLayer;

  /** Versioned item that holds slots */
  private String mVersionedItemType;

  //-------------------------------------
  // Constructors
  //-------------------------------------

  //---------------------------------------
  /**
   * Creates the task with the given task key.
   */
  public SlotsTask(String pTaskKey) {
    super(pTaskKey);
    mSlotListModel = new DevDefaultListModel();
  }
  
  //---------------------------------------
  /**
   * Returns true if the asset management system being used is versioned.
   */
  public boolean isVersioned() {
    
    // The lookup runs once and its result is cached, even when it fails. Any exception, or either
    // value coming back null, makes the task unversioned for its whole lifetime, and there is no
    // retry.
    if (mVersioned == null) {
      boolean versioned = false;
      try {
        ComponentClient client = getProjectModel().getComponentClient();
        // The component is activated before its getters are invoked by name. Both values are read
        // from it and kept for later versioned writes.
        client.setComponentActive(
          "/atg/devtools/VersionedSlotInfo", true);
        mDefaultUpdateLayer = (String)
          client.invokeComponentMethod("/atg/devtools/VersionedSlotInfo",
                                       "getDefaultUpdateLayer",
                                       null, null, false);
        mVersionedItemType = (String)
          client.invokeComponentMethod("/atg/devtools/VersionedSlotInfo",
                                       "getVersionedItemType", null, null, false);
        versioned = (mDefaultUpdateLayer != null && mVersionedItemType != null);
      }
      catch (Exception exc) {
      }
      // Both fields stay assigned even when the result is false. The getters can therefore return
      // a layer while isVersioned() is false.
      mVersioned = versioned ? Boolean.TRUE : Boolean.FALSE;
    }
    return mVersioned.booleanValue();
  }

  //---------------------------------------
  /**
   * Turns the task into read only mode, preventing any editing.
   */
  public void setReadOnly() {
    mEditable = false;
  }

  //---------------------------------------
  // Interface Methods
  //---------------------------------------

  /**
   * Returns <code>String.class</code>, the type of object
   * expected as the asset parameter when opening an asset.
   * <p>
   * When the asset is a slot, it is identified by its pathname, which
   * looks like <code>/atg/registry/Slots/<i>path</i></code>. 
   */
  public Class getAssetClass() {
    return String.class;
  }
  
  //---------------------------------------
  /**
   * Determines if an asset can be opened, and with what level of
   * task priority. All slots files start with the slot registry path,
   * assets with a slot registry path can be opened.
   */
  public Integer canOpenAsset(Object pAsset) {

    if (pAsset == null)
    {
      return null;
    }
        
    // Any non-null asset that is not a String throws ClassCastException here.
    String path = (String) pAsset;
    // This is a plain string prefix test on the pseudo-path. Non-slot assets return null so that
    // other tasks can claim them.
    if (path.startsWith(PATH_PREFIX)) {
      return new Integer(TASK_PRIORITY);
    }
    return null;
  }

  //---------------------------------------
  /**
   * Opens a slot, or tells the hub navigator to go back if the slot
   * can't be opened.  The slot is expected to be supplied in the
   * pathname format.
   * <p>
   * This does not check whether the pAsset supplied can in fact be
   * opened by this task; that check should be done before calling
   * this method.
   */
  public boolean openAsset(Object pAsset) {
    // Only slots already loaded in the list model can match. Each candidate's pathname gets
    // PATH_PREFIX prepended before comparing, so "/foo" matches "/atg/registry/Slots/foo".
    String path = (String) pAsset;
    Hub.selectTask(getTaskKey());
    Enumeration enumen = mSlotListModel.elements();
    RegistryTreeObject slot = null;
    while(enumen.hasMoreElements()) {
      RegistryTreeObject obj = (RegistryTreeObject) enumen.nextElement();
      String prefix = PATH_PREFIX;
      String fullPath = prefix + obj.getPathname();
      if (fullPath.equals(path)) {
        slot = obj;
        break;
      }
    }
    if (slot == null) {
      // With no match, the navigator is sent back so the hub does not stay on an asset this task
      // can't show.
      Hub.getHub().getHubMenu().getHubNavigator().back();
      return false;
    }
    // Selecting the value fires onSlotSelection, which may first prompt to save the current slot.
    mSlotList.setSelectedValue(slot, true);
    
    return true;
  }
  
  //---------------------------------------
  // Abstract Task Methods
  //---------------------------------------
  
  //---------------------------------------
  /**
   * Destroys the task.
   */
  public void destroy() {
    // A later getComponent() or getMenuDefinition() call builds a new panel or menu context.
    mPanel = null;
    mMenuDefinition = null;
  }

  //---------------------------------------
  /**
   * Returns the slot task panel.
   */
  public JComponent getComponent() {
    if (mPanel == null) {
      mPanel = createPanel();
    }
    return mPanel;
  }

  //---------------------------------------
  /**
   * Returns the menu definition.
   */
  public XclContext getMenuDefinition() {
    if (mMenuDefinition != null) {
      return mMenuDefinition;
    }
    mMenuDefinition = new XclContext();
    mMenuDefinition.putElement("Task", this);

    // The template is static and loaded once for all instances. Each instance still builds its own
    // context from it.
    if (sMenuTemplate == null) {
      sMenuTemplate = Xuill.getTemplate("atg.ui.slots.SlotsTaskMenu");
    }
    sMenuTemplate.buildContext(mMenuDefinition);

    // If we are not in a versioned environment, we will remove the
    // Add to Process action.
    if (!isVersioned()) {
      // The action is removed from both the file menu and the toolbar. The toolbar group is also
      // dropped so that no empty group remains.
      ItemList menuBar = (ItemList) mMenuDefinition.getElement ("MenuBar");
      ItemList fileMenu = (ItemList) menuBar.getItem ("file");
      fileMenu.getGroup ("SlotActions").getItems().remove ("AddToProcess");

      ItemList toolBar = (ItemList) mMenuDefinition.getElement ("ToolBar");
      toolBar.getGroup ("addToProcess").getItems().remove ("AddToProcess");
      toolBar.getGroups().remove ("addToProcess");
    }
    return mMenuDefinition; 
  } 
  
  //-------------------------------------
  /**
   * Called by the Hub to determine whether this task is ready to exit.
   */
  public boolean shutdown() {
    // When the panel was never built there is nothing to save, so exit is allowed.
    return  (mEditor != null) ? mEditor.saveIfNeeded(false) : true;
  }
  
  //---------------------------------------
  // Private Methods
  //---------------------------------------

  //---------------------------------------
  /**
   * Builds the slots task panel.
   */
  private JComponent createPanel() {
    
    UnderlinedLabel listLabel = new UnderlinedLabel(
      " " + RESOURCES.getString("slotListLabel.text"));
    DevScrollPane listPane    = new DevScrollPane();
    mSlotList = new DevList(mSlotListModel);
    mSlotList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    mSlotList.setCellRenderer(new SlotListCellRenderer());
    mSlotList.addListSelectionListener(new ListSelectionListener() {
      public static final String CLASS_VERSION = 
        "$Id: //product/DSS/version/10.0.3/Java/atg/ui/slots/SlotsTask.java#2 $$Change: 651448 $";

      public void valueChanged(ListSelectionEvent event) {
        // Intermediate events are skipped so that one user selection triggers a single
        // onSlotSelection call.
        if (!event.getValueIsAdjusting()) {
          onSlotSelection();
        }
      }
    });
    listPane.getViewport().add(mSlotList);
    JPanel leftPanel = new JPanel (new BorderLayout());
    leftPanel.setBackground (Color.white);
    leftPanel.add (listLabel, BorderLayout.NORTH);
    leftPanel.add (listPane, BorderLayout.CENTER);

    // The editor must exist before refreshList() below. Both the selection event it fires and
    // updateActionStatus() dereference mEditor.
    mEditor = new SlotEditorPanel(this);
    
    // Now put the component together
    DevSplitPane     splitPane = new DevSplitPane();
    splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
    splitPane.setDividerProportion(DIVIDER_PROPORTION);
    splitPane.setLeftComponent(leftPanel);
    splitPane.setRightComponent(mEditor);

    JPanel panel = new JPanel(new BorderLayout());
    panel.setBorder(UIUtilities.createGeneralPaneBorder());
    panel.add(splitPane, BorderLayout.CENTER);

    // The list is filled before the panel is returned, so the first slot is already selected and
    // shown.
    refreshList();
    
    return panel;
  }

  //---------------------------------------
  /**
   * Called by the slot list when a slot is selected.
   */
  public void onSlotSelection() {

    RegistryTreeObject selectedSlot = (RegistryTreeObject) mSlotList.getSelectedValue();
    // A repeated selection of the current slot is ignored. This also stops the revert below from
    // prompting a second time.
    if (selectedSlot == mSelectedSlot) {
      return;
    }
    if (mEditor.saveIfNeeded(false)) {
      
      mSelectedSlot = selectedSlot;
      // In a versioned environment a slot is editable only while checked out. No selection counts
      // as not editable there.
      mSelectedSlotEditable = !isVersioned() ||
        (mSelectedSlot != null && mSelectedSlot.isCheckedOut());

      ComponentTreeObject slot = null;
      // A null selection, or a security failure, clears the editor with a null slot.
      if (mSelectedSlot != null) {
        try {
          slot = getProjectModel().getComponentClient()
            .getComponent(PATH_PREFIX + mSelectedSlot.getPathname());
        }
        catch (atg.security.SecurityException exc) {
          exc.printStackTrace();
        }
      }
      mEditor.setSlot(slot);
      
      updateActionStatus();
      
    }
    else {
      // The save was declined or failed, so the list goes back to the slot still being edited.
      mSlotList.setSelectedValue(mSelectedSlot, true);
    }
  }
  
  //---------------------------------------
  /**
   * Updates the action status.
   */
  public void updateActionStatus() {
    
    XclContext ctx = getMenuDefinition();
    ((Action)ctx.getElement("NewSlot")).setEnabled(mEditable);
    ((Action)ctx.getElement("SaveSlot")).setEnabled(
      mEditable && mEditor.isDirty());
    ((Action)ctx.getElement("AddToProcess")).setEnabled(mEditable && !mSelectedSlotEditable);

    mEditor.updateActionStatus();
  }

  //---------------------------------------
  /**
   * Returns true if editing is enabled.
   */
  public boolean isEditable() {
    return mEditable;
  }


  //---------------------------------------
  /**
   * Saves the current slot.
   */
  public boolean doSaveSlot() {
    // A slot that is not checked out is checked out first, then saved. A "no" answer returns false
    // and saves nothing.
    if (!mSelectedSlotEditable) {
      int result;
      if (DevApp.getDeveloperPreferences().isConfirmAutoAddToProcess ()) {
        result = DevOptionPane.showConfirmDialog
          (getComponent(), RESOURCES.getString("slotConfirmCheckout"),
           RESOURCES.getString("slotConfirmCheckoutTitle"),
           JOptionPane.YES_NO_OPTION);
      } else {
        // With confirmation turned off in the preferences, the checkout proceeds as if the user
        // answered yes.
        result = JOptionPane.YES_OPTION;
      }
      if (result == JOptionPane.YES_OPTION) {
        getProjectModel().getRegistryClient().checkOutItem(REGISTRY_NAME, mSelectedSlot);
        mSelectedSlotEditable = true;
        boolean status = mEditor.save();
        // The list is reloaded so the checked-out state shows. The saved slot is reselected by
        // equality.
        refreshList();
        return status;
      } else {
        return false;
      }
    } else {
      return mEditor.save();
    }
  }

  //---------------------------------------
  /**
   * Returns the default layer used to store updates when
   * operating in versioned mode.
   */
  public String getDefaultUpdateLayer() {
    return mDefaultUpdateLayer;
  }

  //---------------------------------------
  /**
   * Sets the default layer used to store updates when
   * operating in versioned mode.
   */
  public void setDefaultUpdateLayer(String pDefaultUpdateLayer) {
    mDefaultUpdateLayer = pDefaultUpdateLayer;
  }

  //---------------------------------------
  /**
   * Returns the versioned item that stores a slot.
   */
  public String getVersionedItemType() {
    return mVersionedItemType;
  }
  
  //---------------------------------------
  /**
   * Sets the versioned item that stores a slot.
   */
  public void setVersionedItemType(String pVersionedItemType) {
    mVersionedItemType = pVersionedItemType;
  }

  //---------------------------------------
  /**
   * Sets the state of a slot configuration.
   */
  public void setSlotConfigurationState(String pPath, ConfigurationState pState)
    throws ConfigurationException, atg.security.SecurityException 
  {
    // When versioned, the repository type context is set before the write, and the write goes into
    // the default update layer. Both values come from isVersioned().
    if (isVersioned()) {
      getProjectModel().getVersionClient().setRepositoryVFSTypeContext(mVersionedItemType);
      getProjectModel().getComponentClient().setConfigurationState(pPath, pState, mDefaultUpdateLayer);
    }
    else {
      getProjectModel().getComponentClient().setConfigurationState(pPath, pState);
    }
  }
  
  //---------------------------------------
  /**
   * Refreshes the slot list.
   */
  public void refreshList()
  {
    // The selection is captured first because clearing and refilling the model fires selection
    // events that can replace mSelectedSlot.
    RegistryTreeObject selectedSlot = mSelectedSlot;

    mSlotListModel.clear();
    RegistryTreeObject[] slots = null;
    try {
      // If the registry can't be listed, slots stays null and the list is left empty.
      slots = getProjectModel().getRegistryClient().listItems(REGISTRY_NAME, "/");
    }
    catch (RegistryException exc) {
      exc.printStackTrace();
    }
    if (slots != null && slots.length > 0) {
      // The previous slot is reselected if it is still present; otherwise the first slot is. With
      // three slots where the old one was at index 2, index 2 is selected; if it was removed,
      // index 0 is.
      int selectedIndex = 0;
      for (int i = 0; i < slots.length; i++) {
        mSlotListModel.addElement(slots[i]);
        if (slots[i].equals(selectedSlot)) {
          selectedIndex = i;
        }
      }
      mSlotList.setSelectedIndex(selectedIndex);
    }
    
    // This runs even when the list is empty, so the actions reflect the new state.
    updateActionStatus();
  }

  //---------------------------------------
  /**
   * Handles the adding a new slot.
   */
  public void newSlot() {
    // Pending edits must be resolved before the wizard opens. If they are not, no slot is created.
    if (!mEditor.saveIfNeeded(true)) {
      return;
    }
    
    SlotWizard wizard = new SlotWizard() {
      public static final String CLASS_VERSION = 
        "$Id: //product/DSS/version/10.0.3/Java/atg/ui/slots/SlotsTask.java#2 $$Change: 651448 $";

      protected void setConfigurationState(String pPath, ConfigurationState pState)
        throws ConfigurationException, atg.security.SecurityException
      {
        // Wizard writes go through the task so versioned environments store them in the default
        // update layer.
        SlotsTask.this.setSlotConfigurationState(pPath, pState);
      }
    };
    wizard.setShowCreationFeedback(false);
    wizard.setProjectModel(getProjectModel());
    wizard.addPages();

    wizard.showDialog(UIUtilities.getFrameAncestor(getComponent()));
    
    if (wizard.isFinished()) {
      String path = wizard.getSlotPath();
      // Clearing the selection makes refreshList() start from the first slot. The loop below then
      // moves to the new one, matched by its prefixed path.
      mSelectedSlot = null;
      refreshList();
      Enumeration enumen = mSlotListModel.elements();
      while(enumen.hasMoreElements()) {
        RegistryTreeObject obj = (RegistryTreeObject) enumen.nextElement();
        String prefix = PATH_PREFIX;
        String objPath = prefix + obj.getPathname();
        
        if (objPath.equals(path)) {
          mSlotList.setSelectedValue(obj, true);
          break;
        }
      }
    }
  }
  
  //---------------------------------------
  /**
   * Handles a command to add a slot to a process.
   */
  public void addToProcess() {
    // The checkout happens without a save prompt. The list is then reloaded.
    getProjectModel().getRegistryClient().checkOutItem(REGISTRY_NAME, mSelectedSlot);
    refreshList();
  }
    
  //---------------------------------------
  /**
   * Handles command to save the current slot.
   */
  public void saveSlot() {
    doSaveSlot();
  }
    
  //---------------------------------------
  /**
   * Refreshes the slot list from the server.
   */
  public void refresh() {
    if (!mEditor.saveIfNeeded(true)) {
      return;
    }
    
    refreshList();
  }
  
  //---------------------------------------
  /**
   * Opens the page of the current slot.
   */
  public void openPage() {
    mEditor.openPage();
  }

  //---------------------------------------
  /**
   * Opens the scenario of the current slot.
   */
  public void openScenario() {
    mEditor.openScenario();
  }
}
