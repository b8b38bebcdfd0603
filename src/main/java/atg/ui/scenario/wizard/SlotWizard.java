package atg.ui.scenario.wizard;

import atg.nucleus.ConfigurationConstant;
import atg.nucleus.ConfigurationException;
import atg.nucleus.ConfigurationState;
import atg.nucleus.SimpleConfigurationState;
import atg.scenario.targeting.RepositoryItemSlot;
import atg.scenario.targeting.Slot;
import atg.ui.common.DevApp;
import atg.ui.common.DevComboBox;
import atg.ui.common.DevErrorDialog;
import atg.ui.common.DevLabel;
import atg.ui.common.DevOptionPane;
import atg.ui.common.DevResourceBundle;
import atg.ui.common.DevSecurityDialog;
import atg.ui.common.DevTextArea;
import atg.ui.common.FontUtilities;
import atg.ui.common.HeightPanel;
import atg.ui.common.UIUtilities;
import atg.ui.common.VirtualFilenameField;
import atg.ui.common.wizard.DefaultWizardPage;
import atg.ui.component.ComponentEditor;
import atg.ui.component.model.ComponentTreeObject;
import atg.ui.component.wizard.ComponentWizard;
import atg.ui.document.DefaultDocumentConstraints;
import atg.ui.document.DocumentConstraintConstants;
import atg.ui.document.DocumentConstraints;
import atg.ui.document.DocumentLayout;
import atg.ui.repository.RepositoryComboBox;
import atg.ui.repository.RepositoryViewTree;
import atg.ui.repository.model.RepositoryClient;
import atg.ui.repository.model.RepositoryNode;
import atg.ui.repository.model.RepositoryViewNode;
import atg.ui.scenario.rmi.ScenarioClient;
import atg.ui.xuill.Xuill;
import atg.xcl.XclContext;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.IntrospectionException;
import java.text.MessageFormat;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * <p>
 * The SlotWizard creates either 1) a Repository Item Slot, which gets its content
 * from a repository, or 2) a generic slot holding values of a simple type. The wizard
 * takes you from naming the Slot, to choosing the type of slot you want, its content
 * source and its properties.
 */
public class SlotWizard extends ComponentWizard
    implements DocumentConstraintConstants {
  
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/wizard/SlotWizard.java#2 $$Change: 651448 $";

  public static final String SLOT_REGISTRY = "/atg/registry/Slots";
  public static final String WIZARD_STEM = "slotWizard";
  public static final Class REPITEM_SLOT_CLASS = RepositoryItemSlot.class;
  public static final Class SLOT_CLASS = Slot.class;
  
  // slot types which correspond to the index of mTypeCombo
  public static final int REPOSITORY_ITEM_TYPE = 0;
  /**
   * These constants are the item indexes inserted into mTypeCombo, so the combo order and these
   * values must change together.
   */
  public static final int STRING_TYPE = 1;
  public static final int DATE_TYPE = 2;
  public static final int LONG_TYPE = 3;
  public static final int DOUBLE_TYPE = 4;


  public static final String RESOURCE_PATH = "atg.ui.scenario.wizard.SlotWizardResources";
  public static final DevResourceBundle RESOURCES = 
    DevResourceBundle.getBundle(RESOURCE_PATH);

  // STATIC INITIALIZERS
  static {
    DevApp.addResourceBundle(RESOURCE_PATH, 
                             RESOURCES,
                             SlotWizard.class);
  }

  public SlotWizard () {
    setTitle ( RESOURCES.getString( "slotWizardTitle" ));
    setScaledWizardSize
      ( DevApp.getResourceSize( "slotWizardDimension" ));
  }

  // INSTANCE MEMBER VARIABLES
  private SlotNamePage  mNamePage;
  private SlotTypePage  mTypePage;
  private SlotContentPage  mContentPage;
  private SlotPropertiesPage  mPropertiesPage;
  private JTextField   mNameField;
  private JTextArea    mDescription;
  private RepositoryComboBox mRepositoryCombo;
  private RepositoryViewTree     mViewTree;
  // connection to the repository tool plugged into this project
  private RepositoryClient mRepositoryClient;
  // connection to the scenario tool plugged into this project
  private ScenarioClient mScenarioClient;
  // Context to manage the Slot Properties Page
  private XclContext mSlotPropertiesCtx;

  private boolean mShowCreationFeedback = true;


  // INSTANCE MEMBER FUNCTION (public)
  public void addPages () {

    // Get the repository and scenario tools plugged into this project
    mRepositoryClient = (RepositoryClient)getProjectModel().getTool ("repositoryClient");
    mScenarioClient  = (ScenarioClient)getProjectModel().getTool ("scenarioClient");

    addPage (mNamePage     = new SlotNamePage ("Page1"));
    addPage (mTypePage     = new SlotTypePage ("Page2"));
    addPage (mContentPage  = new SlotContentPage ("Page3"));
    addPage (mPropertiesPage = new SlotPropertiesPage ("Page4"));
  }

  // this is called when the finish button is pressed by the user
  // this wizard does everything at this point
  public boolean validateWizard() {
    try {
      // get the type of slot to build
      int slotType = mTypePage.getSlotType();
      // construct the configuration state to save the slot
      ConfigurationState state = createSlotConfiguration(slotType);
      // A null state means SimpleConfigurationState could not be built; only a stack trace is
      // printed, and nothing is saved.
      if (state == null) return false;

      // setup the slot properties
      state.setScope(mPropertiesPage.getScope());

      // These values come from the properties page fields, whose defaults are generation 1,
      // retrieval 2 and ordering 0 unless their setters change them.
      state.setProperty("generation", new ConfigurationConstant(new Integer(mPropertiesPage.getGeneration())));
      state.setProperty("retrieval", new ConfigurationConstant(new Integer(mPropertiesPage.getRetrieval())));
      state.setProperty("ordering", new ConfigurationConstant(new Integer(mPropertiesPage.getOrdering())));
      state.setProperty("allowDuplicates", new ConfigurationConstant(mPropertiesPage.isAllowDuplicates() ? Boolean.TRUE : Boolean.FALSE));

      // maxRenderSize is written only when the limit box is checked. Text that does not parse,
      // such as "", "abc" or " 10", is saved as Integer.MAX_VALUE (2147483647).
      if (mPropertiesPage.isLimitRenderSize()) {
        state.setProperty("maxRenderSize", new ConfigurationConstant (new Integer(mPropertiesPage.getMaxRenderSize())));
      }

      if (slotType == REPOSITORY_ITEM_TYPE) {
        // setup the item slot specific properties, if this fails then stop
        if (!setupRepositoryItemSlot(state)) return false;
      }

      // setup the description
      String description = getDescription();
      // An empty description is stored as "" rather than left unset.
      if(description != null && description.length() > 0) {
        state.setDescription(description);
      } else {
        state.setDescription("");
      }

      // save the configuration state for this slot
      String path = getSlotPath();
      try {
        setConfigurationState(path, state);
      } catch (ConfigurationException exc) {
        // failed to save out configuration state
        DevErrorDialog.showErrorDialog("componentEditorSaveStateError", exc);
        return false;
      }
      
      // When feedback is turned off, the message dialog and the editor for the new slot are both
      // skipped; the slot is still saved.
      if (mShowCreationFeedback) {
        // show feedback
        String strFilesSavedMessage =
          RESOURCES.getString( "slotCreatedString" );
        strFilesSavedMessage += path + "\n\n";
        DevOptionPane.showMessageDialog(DevApp.getMainFrame(),
                                        strFilesSavedMessage,
                                        RESOURCES.getString( "slotSaveMessage" ),
                                        DevOptionPane.INFORMATION_MESSAGE );
      
        // open the new slot in an editor window
        ComponentTreeObject cto = getProjectModel().getComponentClient().getComponent(path);
        ComponentEditor ce = new ComponentEditor(getProjectModel());
        ce.showComponentEditor(cto);
      }

      return true;

    } catch (atg.security.SecurityException exc) {
      DevSecurityDialog.showSecurityDialog(this, exc);
      return false;
    }
  }

  @Override
  public void nextPage() {
    // The name is checked only when leaving the name page, so the replace prompt appears there. If
    // the user declines, navigation stops.
    if (getSelectedPage().equals(mNamePage)) {
      if (!validateName()) return;
    }
    // let the wizard do its thing
    super.nextPage();
  }

  
  // Sets the repository item slot specific properties on the configuration state.
  private boolean setupRepositoryItemSlot(ConfigurationState pState) {
    RepositoryNode rep     = mRepositoryCombo.getSelectedRepository();
    String        itemDescName  = getRepositoryViewName();

    // getRepositoryViewName already falls back to the repository's default view, so null here
    // means there is neither a selected view nor a default.
    if (rep == null) {
      DevErrorDialog.showErrorDialog("noRepositoryForNewItemSlot",
                                     "noRepositorySlotTitle");
      return false;
    } else if (itemDescName == null) {
      DevErrorDialog.showErrorDialog("noViewForNewItemSlot",
                                     "noRepositorySlotTitle");
      return false;
    }

    // check to see if it wraps one
    String wrapped = rep.getWrappedRepositoryName();
    // Exactly one of repositoryPath and repositoryName is set. A repository that wraps another is
    // referenced by the wrapped name.
    if (wrapped != null) {
      pState.setProperty("repositoryPath", new ConfigurationConstant(wrapped));    
    } else {
      pState.setProperty("repositoryName", new ConfigurationConstant(rep.getName()));
    }

    pState.setProperty("itemDescriptorName", new ConfigurationConstant(itemDescName));    
    // persistent is written only for repository item slots. The scope listener clears and disables
    // the box for any scope other than session.
    pState.setProperty("persistent", new ConfigurationConstant(
      mPropertiesPage.isPersistent() ? Boolean.TRUE : Boolean.FALSE));

    return true;
  }

  private ConfigurationState createSlotConfiguration(int pSlotType) {
    Class slotClass = null;
    if (pSlotType == REPOSITORY_ITEM_TYPE) {
      // for Repository Item Slots we try to use yet a more derived class if the server supports it.
      String slotClassString = mScenarioClient.getRepositoryItemSlotClass();
      if (slotClassString != null) {
        try {
          slotClass = getProjectModel().getClient().loadClass(slotClassString);
        } catch (ClassNotFoundException cnfe) {
          String format = RESOURCES.getString("slotClassNotFoundError");
          String msg = MessageFormat.format(format, slotClassString, REPITEM_SLOT_CLASS.getName());
          // A class that cannot be loaded is reported, and slotClass stays null, so the fallback
          // below applies.
          DevOptionPane.showMessageDialog(this, msg, cnfe.toString(), 
            DevOptionPane.ERROR_MESSAGE);
        }
      }

      if (slotClass == null) {
        // if that fails, you just get the regular RepositoryItemSlot class
        slotClass = REPITEM_SLOT_CLASS;
      }
    } else {
      slotClass = SLOT_CLASS;
    }

    // construct the configuration state
    ConfigurationState state = null;    
    try {
      // construct the configuration state
      state = new SimpleConfigurationState(slotClass);

      // setup the value type property for the non-repository types
      Class slotTypeClass = null;
      // REPOSITORY_ITEM_TYPE and -1 fall through to default, so valueType is set only for the four
      // simple types.
      switch (pSlotType) {
        case STRING_TYPE:
          slotTypeClass = String.class;
          break;
        case DATE_TYPE:
          slotTypeClass = Date.class;
          break;
        case LONG_TYPE:
          slotTypeClass = Long.class;
          break;
        case DOUBLE_TYPE:
          slotTypeClass = Double.class;
          break;
        default:
          // just skip it
          break;
      }

      if (slotTypeClass != null) {
        state.setProperty("valueType", new ConfigurationConstant(slotTypeClass));
      }
    
    } catch(IntrospectionException exc) {
      // On this exception state stays null, and validateWizard returns false.
      exc.printStackTrace();
    }
    return state;                                   
  }

  /** 
   * Saves the configuration state at the given path; subclasses may override
   * this to change how the slot is saved.
   **/
  protected void setConfigurationState(String pPath, ConfigurationState pState) 
    throws ConfigurationException, atg.security.SecurityException {

    getProjectModel().getComponentClient().setConfigurationState (pPath, pState);
  }

  // returns the name of the slot from the text field
  public String getSlotName() {
    // The name is trimmed, so " promo " and "promo" name the same slot.
    return (mNameField.getText().trim());
  }

  // Get the selected view
  public String getRepositoryViewName () {
    // See if a client has selected a particular view
    RepositoryViewTree tree = mViewTree;
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) 
      tree.getLastSelectedPathComponent ();

    if (node != null && node.getUserObject() instanceof RepositoryViewNode) {
      // have a view
      return ((RepositoryViewNode)node.getUserObject()).getName();
    } else {
      // see if there is a default for this repository
      RepositoryNode rep = mRepositoryCombo.getSelectedRepository();
      // If no view node is selected, the selected repository's default view is used; with no
      // repository this is null.
      return (rep != null) ? rep.getDefaultView () : null;
    }
  }
  
  public String getDescription () {
    return mDescription.getText().trim();
  }

  static Component getViewScrollPane (JComponent comp) {
    // Caps the view tree area at a height of 200 and lets it scroll.
    HeightPanel hp = new HeightPanel (200);
    hp.add (new JScrollPane (comp));
    return hp;
  }

  /** Composes the correct Slot path **/
  public String getSlotPath () {
    // For example, the name "promo" gives "/atg/registry/Slots/promo".
    return SLOT_REGISTRY + "/" + getSlotName();
  }

  public boolean validateName() {
    // check to see if that slot already exists
    ComponentTreeObject comp = null;
    try {
      comp = getProjectModel().getComponentClient().getComponent(getSlotPath());
    } catch (atg.security.SecurityException e) {
      DevSecurityDialog.showSecurityDialog(this, e);
      return false;
    }   

    // An existing component at the path triggers a replace confirmation.
    if (comp != null) {
      Component parent = UIUtilities.getFrameAncestor(this);
      String format = RESOURCES.getString("slotWizardConfirmReplace");
      String msg = MessageFormat.format(format, getSlotName());
      String title = RESOURCES.getString("slotWizardConfirmReplaceTitle");      
      int result = DevOptionPane.showConfirmDialog(
        parent,
        msg,
        title,
        DevOptionPane.YES_NO_OPTION, DevOptionPane.WARNING_MESSAGE);

      // Only an explicit No stops the wizard; any other result, including closing the dialog,
      // keeps the name.
      if (result == DevOptionPane.NO_OPTION) {
        // quit now, they don't want to replace this one
        return false;
      }                                                   
    }

    return true;
  }

  // allow others to control whether a feedback dialog shows up when the slot is created
  public void setShowCreationFeedback(boolean pShow) {
    mShowCreationFeedback = pShow;
  }



  // this is the page used to name the slot and add a description
  public class SlotNamePage extends DefaultWizardPage  {
    public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/wizard/SlotWizard.java#2 $$Change: 651448 $";
    
    
    public SlotNamePage(String pTitle) {
      super (SlotWizard.WIZARD_STEM, pTitle, 1, true);
    
      DefaultDocumentConstraints defcon = 
        ((DocumentLayout)getLayout()).getDefaultDocumentConstraints();

      defcon.getConstraintsForVerticalSpace
        (DEFAULT_WIZARD_SPACER_SIZE.height);

      // create the slot name text field with a validator for the naming convention
      mNameField = new VirtualFilenameField(true);
      // Buttons are refreshed on every key release so that Next follows validatePage as the user
      // types.
      mNameField.addKeyListener(new KeyAdapter() {
          public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/wizard/SlotWizard.java#2 $$Change: 651448 $";
          
          @Override
          public void keyReleased(KeyEvent e) {
            updateButtons();
          }
        });
      
      mDescription = new DevTextArea(5, 25);
      mDescription.setLineWrap(true);
      mDescription.setWrapStyleWord(true);
      mDescription.setFont(FontUtilities.getDefaultFont());
      JScrollPane descScroll = new JScrollPane(mDescription,
                        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      
      // add the items to the page
      defcon.nextRow();
      DevLabel dl = new DevLabel(RESOURCES.getString("slotNameLabel"));      
      add(dl, defcon.getConstraintsForOnRight
          (DocumentConstraints.size ( 1, 150, 14, 0 ), 0 ));

      defcon.nextRow();
      add(mNameField, defcon.getConstraintsForOnRight
          (DocumentConstraints.size ( 1, 150, 14, 0 ), 0 ));        

      defcon.nextRow();
      defcon.getConstraintsForVerticalSpace(DEFAULT_WIZARD_SPACER_SIZE.height);
      DevLabel dlDesc = new DevLabel(RESOURCES.getString
                                     ("slotWizardDescription"));
      add(dlDesc, defcon.getConstraintsForOnRight
          (DocumentConstraints.size ( 1, 150, 14, 0 ), 0 ));

      defcon.nextRow();
      add(descScroll, defcon.getConstraintsForOnRight
          (DocumentConstraints.size ( 16, 0, 14, 0 ), 0 ));

      setFirstField (mNameField);
      updateButtons ();    
    }

    /**
     * A name made only of spaces trims to empty and fails.
     */
    public boolean validatePage(boolean pFinish) {
      // Check to see that the name is not empty
      return getSlotName().length() > 0;
    }
  }

  // The SlotType page lets the user decide which type of slot they want to build
  public class SlotTypePage extends DefaultWizardPage  {
    public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/wizard/SlotWizard.java#2 $$Change: 651448 $";

    DevComboBox mTypeCombo;

    // add the slot type label and combo box to the page
    public SlotTypePage(String pTitle) {
      super (SlotWizard.WIZARD_STEM, pTitle, 1, true);
      DefaultDocumentConstraints defcon = 
        ((DocumentLayout)getLayout()).getDefaultDocumentConstraints();

      defcon.getConstraintsForVerticalSpace
        (DEFAULT_WIZARD_SPACER_SIZE.height);
      
      defcon.nextRow();
      DevLabel typeLabel = new DevLabel( RESOURCES.getString( "slotObjectTypeLabel.text" ));      
      add(typeLabel, defcon.getConstraintsForOnRight
          (DocumentConstraints.size( 1, 175, 14, 0 ), 0 ) );

      mTypeCombo = new DevComboBox(); 
      mTypeCombo.insertItemAt (RESOURCES.getString ("slotRepositoryItemType"), 0); 
      mTypeCombo.insertItemAt (RESOURCES.getString ("slotStringType"), 1); 
      mTypeCombo.insertItemAt (RESOURCES.getString ("slotDateType"), 2); 
      mTypeCombo.insertItemAt (RESOURCES.getString ("slotLongType"), 3);
      mTypeCombo.insertItemAt (RESOURCES.getString ("slotDoubleType"), 4);  

      // Index 0 is selected before the listener is added, so the listener does not fire for it.
      // The content page starts unskipped, which matches the repository item default.
      mTypeCombo.setSelectedIndex(0);
      // add an action listener which enables and disables the page based on whether the type is repository item type
      mTypeCombo.addActionListener(new ActionListener() {
        public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/wizard/SlotWizard.java#2 $$Change: 651448 $";
      
        public void actionPerformed (ActionEvent e) {
          DevComboBox combo = (DevComboBox)e.getSource();
          // skip the content page unless the combo box is set to REPOSITORY_ITEM
          mContentPage.setSkipPage(combo.getSelectedIndex() != REPOSITORY_ITEM_TYPE);
          // this is only allowed for repository item slots
          mPropertiesPage.showPersistentSlotOption(combo.getSelectedIndex() == REPOSITORY_ITEM_TYPE);
        }
      });

      defcon.nextRow();
      add(mTypeCombo, defcon.getConstraintsForOnRight
          (DocumentConstraints.size( 1, 175, 14, 0 ), 0 ) );
    }

    public int getSlotType() {
      // -1 matches no slot type constant, so it is treated like a non-repository type with no
      // valueType.
      return (mTypeCombo != null? mTypeCombo.getSelectedIndex() : -1);
    }
  }

  // The SlotContentPage is where the user picks the repository and view supplying the slot content
  public class SlotContentPage extends DefaultComponentWizardPage  {
    public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/wizard/SlotWizard.java#2 $$Change: 651448 $";

    // add the repository combo box and view tree to the page
    public SlotContentPage(String pTitle) {
      super (SlotWizard.this, SlotWizard.WIZARD_STEM, pTitle, 1, true);
      DefaultDocumentConstraints defcon = 
        ((DocumentLayout)getLayout()).getDefaultDocumentConstraints();

      defcon.getConstraintsForVerticalSpace
        (DEFAULT_WIZARD_SPACER_SIZE.height);
    
      defcon.nextRow();
    
      // build the repository combo box
      RepositoryNode[] repositories = mRepositoryClient.listRepositories();
    
      // if there are no repositories
      if (repositories == null)
        mRepositoryCombo = new RepositoryComboBox();
      else
        mRepositoryCombo = new RepositoryComboBox(repositories);

      // build the view tree
      mViewTree = new RepositoryViewTree (getProjectModel());
      mViewTree.setShowsRootHandles(false);

      // register the action listener so we can see when the user picks a repository in the combo box
      mRepositoryCombo.addActionListener(new ActionListener() {
          public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/wizard/SlotWizard.java#2 $$Change: 651448 $";
          
          public void actionPerformed (ActionEvent e) {
            showSelectedViews();
            updateButtons();
          }
        });

      // now show the view for the selected repository
      showSelectedViews();

      updateButtons();

      DevLabel dlSource = new DevLabel
        (RESOURCES.getString("slotWizardContentSource"));
      add(dlSource, defcon.getConstraintsForOnRight
          (DocumentConstraints.size ( 1, 150, 14, 0 ), 0 ));

      defcon.nextRow();
      add(mRepositoryCombo , defcon.getConstraintsForOnRight
          (DocumentConstraints.size ( 1, 150, 14, 0 ), 0 ));

      defcon.nextRow();
      defcon.getConstraintsForVerticalSpace
        (DEFAULT_WIZARD_SPACER_SIZE.height);
      DevLabel dlType = new DevLabel
        (RESOURCES.getString("slotWizardContentType"));
      add(dlType, defcon.getConstraintsForOnRight
          (DocumentConstraints.size ( 1, 150, 14, 0 ), 0 ));

      defcon.nextRow();    
      add(getViewScrollPane(mViewTree), defcon.getConstraintsForOnRight
          (DocumentConstraints.size ( 16, 0, 14, 0 ), 0 ));
    }

    // this function shows the views of the repository currently selected in the combo box
    void showSelectedViews () {
      RepositoryNode rep = mRepositoryCombo.getSelectedRepository();
      // With no repository selected the tree is left as it is.
      if (rep != null) { 
        mViewTree.setRepositoryName(rep.getName());
        // Selecting the first row makes it the chosen view unless the user picks another one.
        if (mViewTree.getRowCount() > 0) {
          mViewTree.setSelectionRow(0);
        }
      }
    }
  }

  // The properties editor for the slot
  public class SlotPropertiesPage extends ComponentWizard.DefaultComponentWizardPage {
    public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/wizard/SlotWizard.java#2 $$Change: 651448 $";

    /**
     * These defaults are what gets saved when nothing else sets the fields.
     */
    String mScope = "session";
    int mGeneration = Slot.PASSIVE_GENERATION;
    int mRetrieval  = Slot.DESTRUCTIVE_RETRIEVAL;
    int mOrdering   = Slot.PRIORITY_SEQUENTIAL_ORDERING;

    JCheckBox mMaxRenderSizeCheckBox;
    JCheckBox mAllowDuplicatesCheckBox;
    JTextField mMaxRenderSizeField;
    JCheckBox mPersistentCheckBox;
    JRadioButton mSessionButton;

    public boolean validatePage(boolean pFinish) {
      return true;
    }


    public SlotPropertiesPage(String pTitle) {
      super(SlotWizard.this, SlotWizard.WIZARD_STEM, pTitle, 1, true);
      DefaultDocumentConstraints defcon = 
        ((DocumentLayout)getLayout()).getDefaultDocumentConstraints();

      // add the space at the top of the page
      defcon.getConstraintsForVerticalSpace
          (DEFAULT_WIZARD_SPACER_SIZE.height);

      // load and assemble the components for this page
      mSlotPropertiesCtx = new XclContext();
      // The template receives this page as "Page". Every name looked up below must exist in the
      // template with the type it is cast to, or the lookup or cast fails here.
      mSlotPropertiesCtx.putElement("Page", this);
      // build the components on this page using Xuill
      Xuill.getTemplate("atg.ui.scenario.wizard.SlotPropertiesTemplate").buildContext(mSlotPropertiesCtx);

      // add the panel
      add((Component)mSlotPropertiesCtx.getElement("Panel"));
      
      // look up the components built by the template
      mMaxRenderSizeCheckBox = (JCheckBox)mSlotPropertiesCtx.getElement("enableMaxRenderSize");
      mMaxRenderSizeField = (JTextField)mSlotPropertiesCtx.getElement("maxRenderSize");    
      // Keeps the size field enabled only while the limit box is checked.
      mMaxRenderSizeCheckBox.addChangeListener(new ChangeListener() {
        public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/wizard/SlotWizard.java#2 $$Change: 651448 $";
        
        public void stateChanged(ChangeEvent e) {
          mMaxRenderSizeField.setEnabled(isLimitRenderSize());
        }
      });

      mAllowDuplicatesCheckBox = (JCheckBox)mSlotPropertiesCtx.getElement("allowDuplicates");
      mPersistentCheckBox = (JCheckBox)mSlotPropertiesCtx.getElement("persistent");        

      // listen to the scope radio buttons
      JRadioButton globalButton = (JRadioButton)mSlotPropertiesCtx.getElement("global");
      mSessionButton = (JRadioButton)mSlotPropertiesCtx.getElement("session");
      JRadioButton requestButton = (JRadioButton)mSlotPropertiesCtx.getElement("request");

      ScopeListener scopeListener = new ScopeListener();
      globalButton.addActionListener(scopeListener);
      mSessionButton.addActionListener(scopeListener);
      requestButton.addActionListener(scopeListener);
    }

    // getters and setters 
    public void setScope(String pScope) {
      mScope = pScope;
    }

    public String getScope() {
      return mScope;
    }

    public void setGeneration(int pGeneration) {
      mGeneration = pGeneration;
    }

    public int getGeneration() {
      return mGeneration;
    }

    public void setRetrieval(int pRetrieval) {
      mRetrieval = pRetrieval;
    }

    public int getRetrieval() {
      return mRetrieval;
    }

    public void setOrdering(int pOrdering) {
      mOrdering = pOrdering;
    }

    public int getOrdering() {
      return mOrdering;
    }

    public boolean isLimitRenderSize() {
      return mMaxRenderSizeCheckBox.isSelected();
    }        

    public boolean isAllowDuplicates() {
      return mAllowDuplicatesCheckBox.isSelected();
    }

    public int getMaxRenderSize() {
      try {
        return Integer.parseInt(mMaxRenderSizeField.getText());
      } catch (NumberFormatException nfe) {
        // Unparsable text means no effective limit, not an error.
        return Integer.MAX_VALUE;
      }

    }

    public boolean isPersistent() {
      return mPersistentCheckBox.isSelected();
    }

    public void showPersistentSlotOption(boolean pShow) {
      // The guard covers calls made before the template has supplied the checkbox.
      if (mPersistentCheckBox != null) {
        mPersistentCheckBox.setVisible(pShow);
      }
    }


    // persistence is only available for session scoped slots
    public class ScopeListener implements ActionListener {
      public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/wizard/SlotWizard.java#2 $$Change: 651448 $";

      /**
       * Persistence is offered only for the session scope. Other scopes disable and clear the box,
       * so isPersistent is false for them.
       */
      public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == mSessionButton) {
          mPersistentCheckBox.setEnabled(true);
          // This keeps the box's current state. After another scope was chosen that state is
          // false, so the user must check it again.
          mPersistentCheckBox.setSelected(isPersistent());
        } else {
          mPersistentCheckBox.setEnabled(false);
          mPersistentCheckBox.setSelected(false);
        }
      }
    }
  }
}
