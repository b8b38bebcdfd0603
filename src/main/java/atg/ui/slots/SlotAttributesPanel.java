/*
 * Edits the configuration of one scenario slot component in a Swing form built from a Xuill
 * template, and handles both repository item slots and plain value slots. setSlot reads the
 * component's ConfigurationState through the component client. It sets each control from the
 * matching constant property and enables a control only when the task is editable and the property
 * holds a usable constant. save reads the controls back, writing most properties only when their
 * controls are enabled, then stores the state in the slots task and, for a started component that
 * allows it, pushes it as live state. The shared mInitializing flag brackets programmatic control
 * changes, so the change listeners mark the editor dirty only for user edits.
 */
package atg.ui.slots;

import atg.nucleus.ConfigurationConstant;
import atg.nucleus.ConfigurationProperty;
import atg.nucleus.ConfigurationState;
import atg.scenario.targeting.RepositoryItemSlot;
import atg.ui.common.CardPanel;
import atg.ui.common.DevApp;
import atg.ui.common.DevCheckBox;
import atg.ui.common.DevComboBox;
import atg.ui.common.DevLabel;
import atg.ui.common.DevRadioButton;
import atg.ui.common.DevScrollPane;
import atg.ui.common.DevSecurityDialog;
import atg.ui.common.HeightPanel;
import atg.ui.common.NumericField;
import atg.ui.common.UIUtilities;
import atg.ui.common.model.ProjectModel;
import atg.ui.component.model.ComponentClient;
import atg.ui.component.model.ComponentTreeObject;
import atg.ui.repository.RepositoryComboBox;
import atg.ui.repository.RepositoryViewTree;
import atg.ui.repository.model.RepositoryClient;
import atg.ui.repository.model.RepositoryNode;
import atg.ui.repository.model.RepositoryViewNode;
import atg.ui.xuill.Xuill;
import atg.xcl.XclContext;
import atg.xcl.XclTemplate;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultButtonModel;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This panel shows all the property values for a scenario slot.
 *
 */
public class SlotAttributesPanel extends SlotEditorCardImpl {
    public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/slots/SlotAttributesPanel.java#2 $$Change: 651448 $";

    /**
     * Indices of the four entries the constructor inserts into mTypeCombo, in this same order.
     * save maps the selected index back to a value class through these constants, while setSlot
     * derives the index from the valueType class.
     */
    private static final int STRING_TYPE = 0;
    private static final int DATE_TYPE = 1;
    private static final int LONG_TYPE = 2;
    private static final int DOUBLE_TYPE = 3;

    /**
     * Card names in mTypeCardPanel. setSlot shows REP_SLOT_CARD for repository item slots and
     * SLOT_CARD for every other slot.
     */
    private static final String SLOT_CARD = "slotCard";
    private static final String REP_SLOT_CARD = "repSlotCard";
    
    private ComponentClient mComponentClient;
    private RepositoryClient mRepositoryClient;
    /**
     * Template shared by every instance and loaded on first construction. Each instance still
     * builds its own XclContext from it, so each panel gets its own controls.
     */
    private static XclTemplate sPanelTemplate;
    /**
     * Configuration loaded by setSlot for the current slot. save changes properties on this same
     * object and hands it to the slots task, so setSlot has to run before save.
     */
    private ConfigurationState mConfigState;

    /**
     * Holds the repository combo, a label and the view tree. setSlot shows it only for repository
     * item slots.
     */
    private JPanel mContentSourcePanel;
    private RepositoryComboBox mRepositoryCombo;
    private RepositoryViewTree mViewTree;
    /**
     * Returned by getContentPanel. The template's root panel becomes its viewport in the
     * constructor, and setSlot and save show the busy cursor on it.
     */
    private DevScrollPane mContentPanel = new DevScrollPane();

    private DevRadioButton mPassiveGenerationRadio;
    private DevRadioButton mActiveGenerationRadio;

    private DevRadioButton mGlobalScopeRadio;
    private DevRadioButton mSessionScopeRadio;
    private DevRadioButton mRequestScopeRadio;
    
    private DevRadioButton mDestructiveRetrievalRadio;
    private DevRadioButton mRotatingRetrievalRadio;
    private DevRadioButton mStaticRetrievalRadio;
    
    private DevRadioButton mSequentialOrderingRadio;
    private DevRadioButton mRandomOrderingRadio;
    
    /**
     * Max render size controls. The check box's change listener keeps the field enabled only while
     * the box is selected and the task is editable.
     */
    DevCheckBox mMaxRenderSizeCheckBox;
    DevLabel mMaxRenderSizeLabel;
    NumericField mMaxRenderSizeField;
    /**
     * True while setSlot or another programmatic step changes a control, so that the listeners
     * registered in the constructor skip setDirty for changes the user did not make.
     */
    boolean mInitializing;
    
    private DevCheckBox mAllowDuplicatesCheckBox;

    private DevCheckBox mPersistentCheckBox;
    
    /**
     * Set by setSlot when the component class is RepositoryItemSlot or a subclass. save uses it to
     * choose between writing the repository, item type and persistent properties and writing
     * valueType.
     */
    private boolean mIsRepositorySlot;
    
    private DevComboBox mTypeCombo;
    private CardPanel mTypeCardPanel;
    
    /**
     * Builds the controls from the template, then adds the repository combo and view tree by hand,
     * because those need the repository list and project model at run time.
     */
    public SlotAttributesPanel(SlotEditorPanel pSlotEditorPanel) {
        super(pSlotEditorPanel);
        ProjectModel projectModel = pSlotEditorPanel.getSlotsTask().getProjectModel();
        mComponentClient = projectModel.getComponentClient();
        mRepositoryClient = (RepositoryClient)projectModel.getTool("repositoryClient");
        XclContext ctx = new XclContext();
        ctx.putElement("SlotAttributesPanel", this);
        ctx.putElement("SlotEditorPanel", pSlotEditorPanel);
        if (sPanelTemplate == null)
            sPanelTemplate = Xuill.getTemplate("atg.ui.slots.SlotAttributesPanelTemplate");
        // Fills ctx with the template's named elements. Each getElement call below depends on a
        // name matching the template, and each cast depends on the element having the matching
        // type.
        sPanelTemplate.buildContext(ctx);

        mContentSourcePanel = (JPanel)ctx.getElement("contentSourcePanel");

        // Setup repository related UI
        RepositoryNode[] repositories = mRepositoryClient.listRepositories();
        // With no repository list the combo starts empty, so setSlot finds no match and leaves the
        // combo disabled.
        if (repositories == null) {
            mRepositoryCombo = new RepositoryComboBox();
        } else {
            mRepositoryCombo = new RepositoryComboBox(repositories);
        }
        mViewTree = new RepositoryViewTree(projectModel);
        mViewTree.setShowsRootHandles(false);
        // Refills the view tree for the newly selected repository. JComboBox fires this for
        // programmatic selection too, which is how setSlot gets the tree filled before it selects
        // an item type, while mInitializing keeps that from marking the editor dirty.
        mRepositoryCombo.addActionListener(new ActionListener() {
            public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/slots/SlotAttributesPanel.java#2 $$Change: 651448 $";
            public void actionPerformed(ActionEvent e) {
                showSelectedViews();
                if (!mInitializing)
                    getSlotEditorPanel().setDirty();
            }
        });
        // Any change of selected view marks the editor dirty unless setSlot is loading values.
        mViewTree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
            public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/slots/SlotAttributesPanel.java#2 $$Change: 651448 $";
            public void valueChanged(TreeSelectionEvent pEvent) {
                if (!mInitializing)
                    getSlotEditorPanel().setDirty();
            }
        });

        mContentSourcePanel.add(mRepositoryCombo);
        mContentSourcePanel.add(Box.createVerticalStrut(10));
        mContentSourcePanel.add(new DevLabel(SlotEditorPanel.RESOURCES.getString("contentType.text")));
        // The tree goes into a scroll pane wrapped in a HeightPanel built with 200, so a long view
        // list scrolls inside the panel.
        mContentSourcePanel.add(getViewScrollPane(mViewTree));

        // Get controls for other properties
        mPassiveGenerationRadio = (DevRadioButton)ctx.getElement("passiveGenerationRadio");
        mActiveGenerationRadio = (DevRadioButton)ctx.getElement("activeGenerationRadio");

        mGlobalScopeRadio = (DevRadioButton)ctx.getElement("global");
        mSessionScopeRadio = (DevRadioButton)ctx.getElement("session");
        mRequestScopeRadio = (DevRadioButton)ctx.getElement("request");
        
        mDestructiveRetrievalRadio = (DevRadioButton)ctx.getElement("destructiveRetrievalRadio");
        mRotatingRetrievalRadio = (DevRadioButton)ctx.getElement("rotatingRetrievalRadio");
        mStaticRetrievalRadio = (DevRadioButton)ctx.getElement("staticRetrievalRadio");
        
        mSequentialOrderingRadio = (DevRadioButton)ctx.getElement("sequentialOrderingRadio");
        mRandomOrderingRadio = (DevRadioButton)ctx.getElement("randomOrderingRadio");

        mMaxRenderSizeCheckBox = (DevCheckBox)ctx.getElement("enableMaxRenderSize");
        mMaxRenderSizeLabel = (DevLabel)ctx.getElement("maxRenderSizeLabel");
        mMaxRenderSizeField = (NumericField)ctx.getElement("maxRenderSize");
        mMaxRenderSizeField.setMode(4);
        // Recomputes the field's enabled state each time the check box changes. With the box
        // cleared, the field stays disabled and save writes the no-limit value.
        mMaxRenderSizeCheckBox.addChangeListener(new ChangeListener() {
            public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/slots/SlotAttributesPanel.java#2 $$Change: 651448 $";
        	public void stateChanged(ChangeEvent e) {
                boolean enabled = isEditable() && mMaxRenderSizeCheckBox.isSelected();
                mMaxRenderSizeField.setEnabled(enabled);
        	}
        });
        // Typing in or deleting from the field marks the editor dirty. setSlot sets mInitializing
        // around its own setValue, so loading a slot does not count as an edit.
        mMaxRenderSizeField.getDocument().addDocumentListener(new DocumentListener() {
            public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/slots/SlotAttributesPanel.java#2 $$Change: 651448 $";
        	public void insertUpdate(DocumentEvent e) { updated(); }
        	public void removeUpdate(DocumentEvent e) { updated(); }
        	// Only attribute changes arrive here, and text changes always come through
        	// insertUpdate or removeUpdate, so nothing needs doing.
        	public void changedUpdate(DocumentEvent e) {}
        	private void updated() {
                if (!mInitializing)
                    getSlotEditorPanel().setDirty();
        	}
        });

        // The template's root panel gets a 5 pixel empty border and becomes the scrolling content
        // shown by getContentPanel.
        JComponent panel = (JComponent)ctx.getElement("Panel");
        panel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        mContentPanel.setViewportView(panel);
        
        mAllowDuplicatesCheckBox = (DevCheckBox)ctx.getElement("allowDuplicates");

        mPersistentCheckBox = (DevCheckBox)ctx.getElement("persistent");

        mTypeCardPanel = (CardPanel)ctx.getElement("typeCardPanel");
        mTypeCombo = (DevComboBox)ctx.getElement("typeCombo");        
        // Inserted at fixed positions 0 to 3 so each index equals STRING_TYPE, DATE_TYPE,
        // LONG_TYPE or DOUBLE_TYPE. Reordering these would make save write the wrong value class.
        mTypeCombo.insertItemAt(SlotEditorPanel.RESOURCES.getString("slotStringType"), 0);
        mTypeCombo.insertItemAt(SlotEditorPanel.RESOURCES.getString("slotDateType"), 1);
        mTypeCombo.insertItemAt(SlotEditorPanel.RESOURCES.getString("slotLongType"), 2);
        mTypeCombo.insertItemAt(SlotEditorPanel.RESOURCES.getString("slotDoubleType"), 3);
        // Choosing a type marks the editor dirty. setSlot changes the selection under
        // mInitializing, so loading is not treated as an edit.
        mTypeCombo.addActionListener(new ActionListener() {
            public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/slots/SlotAttributesPanel.java#2 $$Change: 651448 $";
            public void actionPerformed(ActionEvent e) {
                if (!mInitializing) {
                    getSlotEditorPanel().setDirty();
                }
            }
        });
    }

    /**
     * Wraps the tree in a scroll pane inside a HeightPanel built with 200.
     */
    private static Component getViewScrollPane(JComponent comp) {
        HeightPanel hp = new HeightPanel(200);
        hp.add(new JScrollPane(comp));
        return hp;
    }

    /**
     * Show the views for the current repository.
     */
    void showSelectedViews() {
        // Null when the combo has no selection, in which case the tree keeps whatever views it
        // already shows.
        RepositoryNode rep = mRepositoryCombo.getSelectedRepository();
        if (rep != null) {
            mViewTree.setRepositoryName(rep.getName());
            // Selecting row 0 gives a freshly loaded repository a default view. An empty tree has
            // no rows, so nothing is selected then.
            if (mViewTree.getRowCount() > 0)
                mViewTree.setSelectionRow(0);
        }
    }
    
    @Override
    public Component getContentPanel() {
        return mContentPanel;
    }

    @Override
    public void setSlot(ComponentTreeObject pSlot) {
        // Paired with endBusyOperation in the finally block, so the busy state ends even when
        // loading throws.
        UIUtilities.startBusyOperation(getContentPanel());
        try {
            super.setSlot(pSlot);
            // Base enabled states come from isEditable; the per-property states below are set from
            // it and narrowed by each property's value.
            updateActionStatus();
            // Loading stops at a property that throws (e.g. a constant of another type). The
            // controls it does not reach must not keep the previous slot's values for save to write
            // into this slot: they start disabled (save skips them), scope and type unchosen.
            for (JComponent c : new JComponent[] {mRepositoryCombo, mViewTree, mActiveGenerationRadio,
                    mPassiveGenerationRadio, mDestructiveRetrievalRadio, mRotatingRetrievalRadio,
                    mStaticRetrievalRadio, mSequentialOrderingRadio, mRandomOrderingRadio,
                    mMaxRenderSizeCheckBox, mAllowDuplicatesCheckBox, mPersistentCheckBox})
                c.setEnabled(false);
            ((DefaultButtonModel)mGlobalScopeRadio.getModel()).getGroup().clearSelection();
            // setSelectedIndex(-1) fires the combo's action listener, so the flag keeps clearing
            // the type from marking the editor dirty.
            mInitializing = true;
            mTypeCombo.setSelectedIndex(-1);
            mInitializing = false;
            // Every property read below comes from this state, and save writes back into the same
            // object.
            mConfigState = mComponentClient.getConfigurationState(pSlot.getPathname());
            
            Class slotClass = mConfigState.getComponentClass();
            // isAssignableFrom also accepts subclasses, so a component whose class extends
            // RepositoryItemSlot counts as a repository slot.
            mIsRepositorySlot = RepositoryItemSlot.class.isAssignableFrom(slotClass);
            if (mIsRepositorySlot) {
                // First select a repository
                boolean repositoryEnabled = false;
                String repositoryPath = null;
                // Only a constant value can be matched to a combo entry. If repositoryPath is set
                // some other way, neither lookup runs and the combo stays disabled.
                ConfigurationProperty repositoryPathProp = mConfigState.getProperty("repositoryPath");
                if (repositoryPathProp instanceof ConfigurationConstant) {
                    repositoryPath = (String)((ConfigurationConstant)repositoryPathProp).getConstantValue();
                    if (repositoryPath != null) {
                        for (int i = 0; i < mRepositoryCombo.getItemCount(); i++) {
                            RepositoryNode node = (RepositoryNode)mRepositoryCombo.getItemAt(i);
                            if (node != null) {
                                // The wrapped repository name is compared first, then the plain
                                // repository name, the same preference save uses when it writes
                                // repositoryPath.
                                String path = node.getWrappedRepositoryName();
                                if (path == null)
                                    path = node.getRepositoryName();
                                if (path != null && path.equals(repositoryPath)) {
                                    repositoryEnabled = true;
                                    mInitializing = true;
                                    mRepositoryCombo.setSelectedIndex(i);
                                    mInitializing = false;
                                    break;
                                }
                            }
                        }
                        if (!repositoryEnabled) {
                            System.err.println("Unknown value for repository path property");
                        }
                    }
                }

                // See if the slot specifies a repository name instead
                if (repositoryPathProp == null || (repositoryPathProp instanceof ConfigurationConstant && repositoryPath == null)) {
                    ConfigurationProperty repositoryNameProp = mConfigState.getProperty("repositoryName");
                    if (repositoryNameProp instanceof ConfigurationConstant) {
                        String repositoryName = (String)((ConfigurationConstant)repositoryNameProp).getConstantValue();
                        if (repositoryName != null) {
                            for (int i = 0; i < mRepositoryCombo.getItemCount(); i++) {
                                RepositoryNode node = (RepositoryNode)mRepositoryCombo.getItemAt(i);
                                if (node != null) {
                                    String name = node.getName();
                                    if (name != null && name.equals(repositoryName)) {
                                        repositoryEnabled = true;
                                        mInitializing = true;
                                        mRepositoryCombo.setSelectedIndex(i);
                                        mInitializing = false;
                                        break;
                                    }
                                }
                            }
                            if (!repositoryEnabled) {
                                System.err.println("Unknown value for repository name property");
                            }
                        }
                    }
                }
                // The combo is editable only when one of the lookups matched a listed repository.
                mRepositoryCombo.setEnabled(repositoryEnabled && isEditable());

                // Then select the view
                boolean itemTypeEnabled = false;
                // The repository has to be selected before this step, because selecting it runs
                // the combo listener that refills the tree with that repository's views.
                ConfigurationProperty itemTypeProp = mConfigState.getProperty("itemDescriptorName");
                if (itemTypeProp instanceof ConfigurationConstant) {
                    String itemType = (String)((ConfigurationConstant)itemTypeProp).getConstantValue();
                    mInitializing = true;
                    // Clearing the selection first makes a null selection path afterwards mean
                    // that setSelectedView found no matching view.
                    mViewTree.setSelectionPath(null);
                    mViewTree.setSelectedView(itemType);
                    mInitializing = false;
                    // The tree is enabled whenever the property is a constant, even when no view
                    // matched and only the error line is printed.
                    itemTypeEnabled = true;
                    if (mViewTree.getSelectionPath() == null)
                        System.err.println("Unknown value for item type property");
                }
                mViewTree.setEnabled(itemTypeEnabled && isEditable());
                
                // Set contentSource part of the UI enabled
                mContentSourcePanel.setVisible(true);
            } else {
                // Plain slots hide the repository controls, and save skips them because
                // mIsRepositorySlot is false.
                mContentSourcePanel.setVisible(false);
            }

            // Get generation flag
            boolean generationEnabled = isEditable();
            boolean activeGeneration = false;
            boolean passiveGeneration = false;
            ConfigurationProperty generationProp = mConfigState.getProperty("generation");
            if (generationProp instanceof ConfigurationConstant) {
                // A constant that is not an Integer throws here. The generic catch below then only
                // prints it, and every control after this point stays as reset above.
                int generation =
                        ((Integer)((ConfigurationConstant)generationProp).getConstantValue()).intValue();
                // Stored codes map 0 to active and 1 to passive generation, the same codes save
                // writes back. Any other code disables both radios, so save leaves the property
                // untouched.
                switch (generation) {
                case 0 : activeGeneration = true; break;
                case 1 : passiveGeneration = true; break;
                default : generationEnabled = false;
                System.err.println("Unknown value for slot generation property");
                }
            } else {
                generationEnabled = false;
            }
            mActiveGenerationRadio.setEnabled(generationEnabled);
            mPassiveGenerationRadio.setEnabled(generationEnabled);
            mActiveGenerationRadio.setSelected(activeGeneration);
            mPassiveGenerationRadio.setSelected(passiveGeneration);

            // Get scope flag
            String scope = mConfigState.getScope();
            // A missing scope is treated as empty text and falls through to the error line.
            // Lowercasing lets a stored value such as Session select the session radio.
            if (scope == null)
                scope = "";
            scope = scope.toLowerCase();
            if (scope.equals("global"))
                mGlobalScopeRadio.setSelected(true);
            else if (scope.equals("session"))
                mSessionScopeRadio.setSelected(true);
            else if (scope.equals("request"))
                mRequestScopeRadio.setSelected(true);
            else
                System.err.println("Unknown value for scope");

            // Get retrieval flag
            boolean retrievalEnabled = isEditable();
            boolean destructiveRetrieval = false;
            boolean rotatingRetrieval = false;
            boolean staticRetrieval = false;
            ConfigurationProperty retrievalProp = mConfigState.getProperty("retrieval");
            if (retrievalProp instanceof ConfigurationConstant) {
                int retrieval =
                        ((Integer)((ConfigurationConstant)retrievalProp).getConstantValue()).intValue();
                // Retrieval codes map 0 to static, 1 to rotating and 2 to destructive, matching
                // what save writes. An unknown code disables the three radios.
                switch (retrieval) {
                case 0 : staticRetrieval = true; break;
                case 1 : rotatingRetrieval = true; break;
                case 2 : destructiveRetrieval = true; break;
                default : retrievalEnabled = false;
                System.err.println("Unknown value for slot retrieval property");
                }
            } else {
                retrievalEnabled = false;
            }
            mDestructiveRetrievalRadio.setEnabled(retrievalEnabled);
            mRotatingRetrievalRadio.setEnabled(retrievalEnabled);
            mStaticRetrievalRadio.setEnabled(retrievalEnabled);
            mDestructiveRetrievalRadio.setSelected(destructiveRetrieval);
            mRotatingRetrievalRadio.setSelected(rotatingRetrieval);
            mStaticRetrievalRadio.setSelected(staticRetrieval);

            // Get ordering flag
            boolean orderingEnabled = isEditable();
            boolean sequentialOrdering = false;
            boolean randomOrdering = false;
            ConfigurationProperty orderingProp = mConfigState.getProperty("ordering");
            if (orderingProp instanceof ConfigurationConstant) {
                int ordering =
                        ((Integer)((ConfigurationConstant)orderingProp).getConstantValue()).intValue();
                // Ordering codes map 0 to sequential and 1 to random. An unknown code disables
                // both radios, so save keeps the stored value.
                switch (ordering) {
                case 0 : sequentialOrdering = true; break;
                case 1 : randomOrdering = true; break;
                default : orderingEnabled = false;
                System.err.println("Unknown value for slot ordering property");
                }
            } else {
                orderingEnabled = false;
            }
            mSequentialOrderingRadio.setEnabled(orderingEnabled);
            mRandomOrderingRadio.setEnabled(orderingEnabled);
            mSequentialOrderingRadio.setSelected(sequentialOrdering);
            mRandomOrderingRadio.setSelected(randomOrdering);

            // Get maxRenderSize flag
            boolean maxRenderSizeCheckBoxEnabled = isEditable();
            boolean maxRenderSizeCheckBoxSelected = false;
            // Default shown in the field when no limit is set.
            int maxRenderSizeFieldValue = 1;
            ConfigurationProperty maxRenderSizeProp = mConfigState.getProperty("maxRenderSize");
            if (maxRenderSizeProp instanceof ConfigurationConstant) {
                int maxRenderSize =
                        ((Integer)((ConfigurationConstant)maxRenderSizeProp).getConstantValue()).intValue();
                // Integer.MAX_VALUE stands for no limit. For example, 5 selects the check box and
                // shows 5, while Integer.MAX_VALUE leaves the box cleared and shows 1, and save
                // writes Integer.MAX_VALUE back whenever the box is cleared.
                if (maxRenderSize != Integer.MAX_VALUE) {
                    maxRenderSizeCheckBoxSelected = true;
                    maxRenderSizeFieldValue = maxRenderSize;
                }
            } else {
                maxRenderSizeCheckBoxEnabled = false;
            }
            mMaxRenderSizeCheckBox.setEnabled(maxRenderSizeCheckBoxEnabled);
            mMaxRenderSizeCheckBox.setSelected(maxRenderSizeCheckBoxSelected);
            // setValue changes the field's document, which would otherwise run the document
            // listener and mark the editor dirty.
            mInitializing = true;
            mMaxRenderSizeField.setValue(maxRenderSizeFieldValue);
            mInitializing = false;
            
            // Get allowDuplicates flag
            boolean allowDuplicatesEnabled = isEditable();
            boolean allowDuplicates = false;
            ConfigurationProperty allowDuplicatesProp = mConfigState.getProperty("allowDuplicates");
            if (allowDuplicatesProp instanceof ConfigurationConstant) {
                // The constant must hold a Boolean; a value of another type throws and ends
                // loading.
                allowDuplicates =
                        ((Boolean)((ConfigurationConstant)allowDuplicatesProp).getConstantValue()).booleanValue();
            } else {
                allowDuplicatesEnabled = false;
            }
            mAllowDuplicatesCheckBox.setEnabled(allowDuplicatesEnabled);
            mAllowDuplicatesCheckBox.setSelected(allowDuplicates);

            // Get persistent flag
            boolean persistentEnabled = isEditable();
            boolean persistent = false;
            ConfigurationProperty persistentProp = mConfigState.getProperty("persistent");
            if (persistentProp instanceof ConfigurationConstant) {
                persistent =
                        ((Boolean)((ConfigurationConstant)persistentProp).getConstantValue()).booleanValue();
            } else {
                persistentEnabled = false;
            }
            // updateBasedOnScope, called after this, sets the check box's enabled state again from
            // the editable flag and the scope just loaded.
            mPersistentCheckBox.setEnabled(persistentEnabled);
            mPersistentCheckBox.setSelected(persistent);

            // Update UI based on slot scope state
            updateBasedOnScope();
            
            // Update valueType slot panel
            if (!mIsRepositorySlot) {
                // Plain slots show the value type card, and save writes valueType from the combo's
                // index.
                mTypeCardPanel.setSelectedCard(SLOT_CARD);

                // Get valueType
                Class valueType = null;
                int index = -1;
                ConfigurationProperty valueTypeProp = mConfigState.getProperty("valueType");
                if (valueTypeProp instanceof ConfigurationConstant) {
                    valueType = (Class)((ConfigurationConstant)valueTypeProp).getConstantValue();
                }
                if (valueType != null) {
                    // Checks run in this order, and isAssignableFrom also accepts subclasses, so
                    // java.sql.Timestamp maps to the Date entry at index 1. A class matching none
                    // of the four keeps index -1, which leaves the combo empty and makes save skip
                    // valueType.
                    if (String.class.isAssignableFrom(valueType))
                        index = 0;
                    else if (Long.class.isAssignableFrom(valueType))
                        index = 2;
                    else if (Double.class.isAssignableFrom(valueType))
                        index = 3;
                    else if (Date.class.isAssignableFrom(valueType))
                        index = 1;
                }
                // Guarded because setSelectedIndex fires the type combo's action listener.
                mInitializing = true;
                mTypeCombo.setSelectedIndex(index);        
                mInitializing = false;
            } else {
                mTypeCardPanel.setSelectedCard(REP_SLOT_CARD);
            }

            
        } catch (atg.security.SecurityException e) {
            // Permission failures are shown to the user in a dialog, and the controls keep
            // whatever state loading reached.
            DevSecurityDialog.showSecurityDialog(DevApp.getMainFrame(), e);
        } catch (Exception e) {
            // Any other failure is only printed to the error stream.
            e.printStackTrace();
        } finally {
            UIUtilities.endBusyOperation(getContentPanel());
        }
    }
    
    /**
     * Writes the control values into mConfigState and then stores it. Returns false when a write
     * throws, and true when the write succeeds or there is no slot to save.
     */
    public boolean save() {
        ComponentTreeObject slot = getSlot();
        // With no slot loaded there is nothing to write, and that counts as success.
        if (slot == null)
            return true;
        UIUtilities.startBusyOperation(getContentPanel());
        try {
            // If this is a repository item slot, update repositoryName, repositoryPath and itemDescriptorName properties
            if (mRepositoryCombo.isEnabled() && mViewTree.isEnabled() && mIsRepositorySlot) {
                RepositoryNode rep = mRepositoryCombo.getSelectedRepository();
                if (rep != null) {
                    String itemType = null;
                    // The tree's user objects are RepositoryViewNode instances. Any other
                    // selection leaves itemType null, and then no repository property is written.
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode)mViewTree.getLastSelectedPathComponent();
                    if (node != null) {
                        Object obj = node.getUserObject();
                        if (obj instanceof RepositoryViewNode)
                            itemType = ((RepositoryViewNode)obj).getName();
                    }
                    if (itemType != null) {
                        // A repository with a wrapped name is stored as repositoryPath, and
                        // otherwise by its name as repositoryName, mirroring the two lookups in
                        // setSlot.
                        String wrapped = rep.getWrappedRepositoryName();
                        if (wrapped != null)
                            mConfigState.setProperty("repositoryPath", new ConfigurationConstant(wrapped));
                        else
                            mConfigState.setProperty("repositoryName", new ConfigurationConstant(rep.getName()));
                        mConfigState.setProperty("itemDescriptorName", new ConfigurationConstant(itemType));
                    }
                }
            }

            // Update generation flag
            if (mActiveGenerationRadio.isEnabled() && mPassiveGenerationRadio.isEnabled()) {
                // Written back with the same codes setSlot reads, 0 for active and 1 for passive.
                // If neither radio is selected, nothing is written.
                Integer value = null;
                if (mActiveGenerationRadio.isSelected()) {
                    value = new Integer(0);
                } else if (mPassiveGenerationRadio.isSelected()) {
                    value = new Integer(1);
                } else {
                    System.err.println("Unknown state for generation");
                }
                if (value != null)
                    mConfigState.setProperty("generation", new ConfigurationConstant(value));
            }
            
            // Update scope
            String scope = null;
            // Scope is written whenever one of the radios is selected, with no enabled check, so
            // it is saved for every slot type.
            if (mGlobalScopeRadio.isSelected()) {
                scope = "global";
            } else if (mSessionScopeRadio.isSelected()) {
                scope = "session";
            } else if (mRequestScopeRadio.isSelected()) {
                scope = "request";
            } else {
                System.err.println("Unknown state for scope");
            }
            if (scope != null)
                mConfigState.setScope(scope);

            // Update retrieval flag
            if (mDestructiveRetrievalRadio.isEnabled() && mRotatingRetrievalRadio.isEnabled() && mStaticRetrievalRadio.isEnabled()) {
                // Codes mirror setSlot: 2 for destructive, 1 for rotating and 0 for static
                // retrieval.
                Integer value = null;
                if (mDestructiveRetrievalRadio.isSelected()) {
                    value = new Integer(2);
                } else if (mRotatingRetrievalRadio.isSelected()) {
                    value = new Integer(1);
                } else if (mStaticRetrievalRadio.isSelected()) {
                    value = new Integer(0);
                } else {
                    System.err.println("Unknown state for retrieval");
                }
                if (value != null)
                    mConfigState.setProperty("retrieval", new ConfigurationConstant(value));
            }
            
            // Update ordering
            if (mSequentialOrderingRadio.isEnabled() && mRandomOrderingRadio.isEnabled()) {
                // Codes mirror setSlot: 0 for sequential and 1 for random ordering.
                Integer value = null;
                if (mSequentialOrderingRadio.isSelected()) {
                    value = new Integer(0);
                } else if (mRandomOrderingRadio.isSelected()) {
                    value = new Integer(1);
                } else {
                    System.err.println("Unknown state for ordering");
                }
                if (value != null)
                    mConfigState.setProperty("ordering", new ConfigurationConstant(value));
            }

            // Update max render size
            if (mMaxRenderSizeCheckBox.isEnabled()) {
            	Integer value;
            	// A selected box with a value in the field writes that value. A cleared box or an
            	// empty field writes Integer.MAX_VALUE, which setSlot reads as no limit.
            	if (mMaxRenderSizeCheckBox.isSelected() && !mMaxRenderSizeField.isEmpty()) {
            		value = new Integer((int)mMaxRenderSizeField.getValue());
            	} else {
            		value = new Integer(Integer.MAX_VALUE);
            	}
            	mConfigState.setProperty("maxRenderSize", new ConfigurationConstant(value));
            }
            
            // Update allow duplicates
            if (mAllowDuplicatesCheckBox.isEnabled()) {
                // Written only when setSlot found a constant for it and the task is editable.
                Boolean value = mAllowDuplicatesCheckBox.isSelected() ? Boolean.TRUE : Boolean.FALSE;
                mConfigState.setProperty("allowDuplicates", new ConfigurationConstant(value));
            }
            
            // Update persistent flag
            if (mPersistentCheckBox.isEnabled() && mIsRepositorySlot) {
                // Written only for repository slots, and only while the check box is enabled,
                // which updateBasedOnScope ties to session scope.
                Boolean value = mPersistentCheckBox.isSelected() ? Boolean.TRUE : Boolean.FALSE;
                mConfigState.setProperty("persistent", new ConfigurationConstant(value));
            }
            
            // Update valueType
            if (!mIsRepositorySlot) {
                Class cl = null;
                // The index follows the constants above. An index of -1 matches no case, so cl
                // stays null and valueType is left as stored.
                int type = mTypeCombo.getSelectedIndex();
                switch (type) {
                	case STRING_TYPE: cl = String.class; break;
                	case DATE_TYPE: cl = Date.class; break;
                	case LONG_TYPE: cl = Long.class; break;
                	case DOUBLE_TYPE: cl = Double.class; break;
                }
                if (cl != null)
                    mConfigState.setProperty("valueType", new ConfigurationConstant(cl));
             }

            // The edited state is stored in the slots task first. A running component is updated
            // only when it reports that live changes are allowed.
            getSlotEditorPanel().getSlotsTask().setSlotConfigurationState(slot.getPathname(), mConfigState);
            if (slot.isStarted() && slot.isChangeToLiveStateAllowed())
                mComponentClient.setLiveState(slot.getPathname(), mConfigState);
        } catch (atg.security.SecurityException e) {
            DevSecurityDialog.showSecurityDialog(DevApp.getMainFrame(), e);
            // save reports false when writing fails.
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            UIUtilities.endBusyOperation(getContentPanel());
        }
        // Reached only when every write above succeeded.
        return true;
    }

    /**
     * Update the persistent check box based on the scope selection.
     */
    public void updateBasedOnScope() {
        // The persistent check box is usable only for session scope and only when the task is
        // editable, and this overrides the state setSlot derived from the persistent property.
        mPersistentCheckBox.setEnabled(isEditable() && mSessionScopeRadio.isSelected());
    }
    
    /**
     * Reapplies the task's editable flag to every control. setSlot calls this before it loads a
     * slot.
     */
    public void updateActionStatus() {
        boolean editable = isEditable();
        // A control that setSlot disabled for its property's value stays disabled.
        mRepositoryCombo.setEnabled(editable && mRepositoryCombo.isEnabled());
        mViewTree.setEnabled(editable && mViewTree.isEnabled());

        mPassiveGenerationRadio.setEnabled(editable && mPassiveGenerationRadio.isEnabled());
        mActiveGenerationRadio.setEnabled(editable && mActiveGenerationRadio.isEnabled());

        // Scope radios have no per-property narrowing, so they follow the editable flag alone.
        mGlobalScopeRadio.setEnabled(editable);
        mSessionScopeRadio.setEnabled(editable);
        mRequestScopeRadio.setEnabled(editable);
        
        mDestructiveRetrievalRadio.setEnabled(editable && mDestructiveRetrievalRadio.isEnabled());
        mRotatingRetrievalRadio.setEnabled(editable && mRotatingRetrievalRadio.isEnabled());
        mStaticRetrievalRadio.setEnabled(editable && mStaticRetrievalRadio.isEnabled());
        
        mSequentialOrderingRadio.setEnabled(editable && mSequentialOrderingRadio.isEnabled());
        mRandomOrderingRadio.setEnabled(editable && mRandomOrderingRadio.isEnabled());

        mMaxRenderSizeCheckBox.setEnabled(editable && mMaxRenderSizeCheckBox.isEnabled());
        mMaxRenderSizeLabel.setEnabled(editable);
        // The label and field follow the editable flag alone here, and the check box's change
        // listener narrows the field again whenever the box changes.
        mMaxRenderSizeField.setEnabled(editable);

        mAllowDuplicatesCheckBox.setEnabled(editable && mAllowDuplicatesCheckBox.isEnabled());

        updateBasedOnScope();
        
        // The type combo follows the editable flag alone.
        mTypeCombo.setEnabled(editable);
    }

    /**
     * Delegates to the slots task, so every enabled-state decision in this panel follows that
     * task's edit permission.
     */
    public boolean isEditable() {
        return getSlotEditorPanel().getSlotsTask().isEditable();
    }
    
    /**
     * Recomputes the persistent check box for the new scope and marks the editor dirty, since no
     * scope radio gets a listener in this class.
     */
    public void scopeUpdated() {
        updateBasedOnScope();
        getSlotEditorPanel().setDirty();
    }
}
