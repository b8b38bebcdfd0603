package atg.ui.process.editor;

import atg.process.ProcessException;
import atg.ui.common.DevOptionPane;
import atg.ui.common.DevResourceBundle;
import atg.ui.common.DevUndoManager;
import atg.ui.common.DevUndoableCommand;
import atg.ui.common.PrintComponent;
import atg.ui.common.UIUtilities;
import atg.ui.common.registry.RegistryItemEditorTask;
import atg.ui.common.registry.RegistryTaskContext;
import atg.ui.expreditor.ChoiceRule;
import atg.ui.process.model.OtherwiseNode;
import atg.ui.process.model.ProcessExpressionNode;
import atg.ui.process.model.ProcessForkNode;
import atg.ui.process.model.ProcessNodeFactory;
import atg.ui.process.model.ProcessRootNode;
import atg.ui.process.model.SegmentNode;
import atg.ui.process.rmi.ProcessClient;
import atg.ui.process.task.ProcessTaskContext;
import atg.ui.seqeditor.model.BranchNode;
import atg.ui.seqeditor.model.ForkNode;
import atg.ui.seqeditor.model.SequenceableNode;
import atg.ui.seqeditor.view.Connector;
import atg.ui.seqeditor.view.DetailedView;
import atg.ui.seqeditor.view.SequenceableNodeView;
import atg.ui.xuill.Xuill;
import atg.xcl.XclContext;
import atg.xcl.XclTemplate;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.tree.TreePath;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

/**
 * An editor task that presents a process as a diagram.
 */
public class ProcessEditorTask
    extends RegistryItemEditorTask
    implements ProcessEditorTaskContext
{
    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/editor/ProcessEditorTask.java#2 $$Change: 651448 $";
        
    /** A resource bundle containing resources for the task */
    public static DevResourceBundle RESOURCES = 
      DevResourceBundle.getBundle ("atg.ui.process.editor.ProcessEditorTaskResources");
    
    ////////////////////////////////////////////////////////////////////////////////////
    
    // The Xuill template defining the menu definitions
    private static XclTemplate sMenuTemplate;
    
    //////////////////////////////////////////////////////////////////////////////////////

    
    // The client for talking to Process Server functions
    private ProcessClient mProcessClient;
    
    // The editor panel 
    protected ProcessEditorPanel mPanel;

    // The PDL of the most recently saved process
    private byte [] mCurrentPDL;
    
    // These static variables determine the current directory for image operations
    private static String sCurrentDirectory = System.getProperty("user.dir", ".");
    /** The most recently saved JPEG image; static since it's shared with other components */
    protected static String sCurrentImageFile;

    /**
     * Each image editor that needs to save an image keeps track of the last
     * image saved in a static variable. However, we don't want to use a single
     * variable for all editors, so an editor sets its name here before saving
     * an image. If the variable doesn't match the current filename, then the
     * name is changed to the current item.
     */
    protected static String sLastEditorUsed;

    //////////////////////////////////////////////////////////////////////////////////
    
    /**
     * Creates a new process editor for the named item and accessor.
     * @param pRegistryTaskContext the task context
     * @param pItemPath the path of the item to be edited
     * @param pProcessClient Object for talking to Process Server functions
     * @param pEdit true for edit access to the item
     */
    public ProcessEditorTask (RegistryTaskContext pRegistryTaskContext,
                              String pItemPath,
                              ProcessClient pProcessClient,
                              boolean pEdit)
    {
        super(pRegistryTaskContext, pItemPath, pEdit);
        mProcessClient = pProcessClient;
        // Adds this task's bundle to the task's resources, so keys such as saveProcessTitle
        // resolve through getResourceString.
        getResources().insertBundle(RESOURCES);
    }
    
    /**
     * Adds a new branch element to the process, placing it at the specified position, with
     * default arguments.
     * @param pFork the fork to which the branch will be added
     * @param pIndex the position at which to insert the branch; cannot be greater than the
     * number of branches currently in the container
     */
    public void addBranch (ForkNode pFork, int pIndex)
    {
        SequenceableNode node = null;
        ProcessNodeFactory factory = getProcessTaskContext ().getNodeFactory ();
        // A randomized fork gets a branch from createRandomizedBranchNode. Any other fork gets a
        // plain branch.
        if (pFork instanceof ProcessForkNode && ((ProcessForkNode) pFork).isRandomized()) {
            node = factory.createRandomizedBranchNode();
        } else {
            node = factory.createBranchNode ();
        }
        // pIndex is passed through unclamped, unlike in addSegment.
        mPanel.insertNode (node, pFork, pIndex, getActionText ("AddBranch"), false, false);
    }
    
    /**
     * Adds a new segment to the process, placing it at the specified location, with default
     * arguments.
     * @param pNode the target node to which the segment will be added
     * @param pIndex the position at which to insert the segment; cannot be greater than the
     * number of segments currently in the list
     */
    public void addSegment (ProcessRootNode pNode, int pIndex)
    {
        // An oversized index appends at the end. A negative index is not clamped.
        int index = Math.min(pIndex, pNode.getChildCount ());
        SegmentNode node = getProcessTaskContext ().getNodeFactory ().createSegmentNode ();
        // The default name comes from getUniqueSegmentName, so it does not clash with existing
        // segments.
        node.setSegmentName (pNode.getUniqueSegmentName(null));
        mPanel.insertNode (node, pNode, index, getActionText ("AddSegment"), false, false);
    }
    
    /**
     * Sets a segment name.
     * @param pSegmentNode The node to set the segment name for
     * @param pName The new name 
     */
    public void changeSegmentName (SegmentNode pSegmentNode, String pName)
    {
        // An empty or unchanged name is ignored without a message.
        if (pName.length () > 0 && !pName.equals (pSegmentNode.getSegmentName ())) {
            
            ProcessRootNode rootNode =
                (ProcessRootNode) mPanel.getModel ().getRootNode ();
            
            // A duplicate name is rejected with a dialog and leaves the model unchanged.
            if (rootNode.hasSegment (pName)) {
                DevOptionPane.showMessageDialog(
                    mPanel,
                    MessageFormat.format (getResourceString ("renameSegmentNonUniqueError"), pName),
                    getResourceString ("renameSegmentTitle"),
                    JOptionPane.ERROR_MESSAGE);
            } else {
                UndoableEdit edit =
                    mPanel.changeNode (
                        pSegmentNode,
                        pName,
                        getResourceString ("changeSegmentName.text"));
                mPanel.doEdit (edit);
            }
        }
    }

    /**
     * Updates the enabled state of the menu actions.
     */
    public void updateActionStatus ()
    {
        boolean editable = isEditable();
        // A read-only task never enables SaveItem, whatever its edit state.
        boolean changed = editable && mPanel.hasActiveEdits();
        TreePath [] selection = mPanel.getSelectionPaths ();
        // getSelectionPaths returns null when nothing is selected.
        boolean selected = selection != null;
        boolean singleSelection = selected && selection.length == 1;
        
        setActionEnabled ("SaveItem", changed);
        setActionEnabled ("AddSegment", editable );
        setActionEnabled ("CreateTimeElement", editable);
        setActionEnabled ("CreateConditionElement", editable);
        setActionEnabled ("CreateActionElement", editable);
        setActionEnabled ("CreateJumpElement", editable);
        setActionEnabled ("CreateLabelElement", editable);
        setActionEnabled ("CreateStopElement", editable);
        setActionEnabled ("CreateFork", editable);
        setActionEnabled ("CreateRandomizedFork", editable);
        
        // For event, don't enable if the grammar doesn't support any kind of event element
        ChoiceRule eventChoice = (ChoiceRule)
            getProcessTaskContext ().getGrammar ().getConstruct ("event-element");
        // Event elements are offered only when the grammar's event-element choice has at least one
        // alternative.
        setActionEnabled ("CreateEventElement", editable && eventChoice.getNumElements () > 0);

        setActionEnabled ("AddBranch", editable && mPanel.getSelectedFork () != null);
        setActionEnabled ("cut", editable && selected);
        // Copy does not change the model, so it needs no edit access.
        setActionEnabled ("copy", selected);      
        setActionEnabled ("delete", editable && selected);
        // Paste depends only on clipboard contents, not on the selection.
        setActionEnabled ("paste", editable && mPanel.getClipboard () != null);
        setActionEnabled ("PasteWithIcon", editable && mPanel.getClipboard () != null);
        
        Action editDetailsAction = (Action)
            getMenuDefinition ().getElement ("EditDetails");
        
        // EditDetails needs exactly one selected node with a detailed view. Its menu text switches
        // to the close wording while that view is editing.
        if (editable && singleSelection) {
            SequenceableNodeView viewForPath = mPanel.getViewForPath (selection [0]);
            if (viewForPath instanceof DetailedView) {
                editDetailsAction.setEnabled (true);
                editDetailsAction.putValue (
                    "MenuName",
                    ((DetailedView) viewForPath).isEditingDetails () ?
                    getResourceString ("closeDetails.text") :
                    getResourceString ("editDetails.text"));
            } else {
                editDetailsAction.setEnabled (false);
            }
        } else {
            editDetailsAction.setEnabled (false);
        }
        
        Connector connector = mPanel.getSelectedConnector ();
        if (editable && connector != null) {
            SequenceableNode parent = connector.getParentNode ();
            // A connector whose parent has no fork above it fails the instanceof test, including
            // when the grandparent is null.
            SequenceableNode grandparent = (SequenceableNode) parent.getParent ();
            // Otherwise requires a connector with no left node, a parent that is the last child of
            // a fork, and a parent not already starting with an OtherwiseNode. Example: a fork
            // with branches A and B enables it at the head of B, but not at the head of A.
            setActionEnabled (
                "CreateOtherwiseElement",
                connector.getLeftNode () == null &&
                grandparent instanceof ForkNode &&
                grandparent.getIndex (parent) == grandparent.getChildCount () - 1 &&
                (parent.getChildCount () < 1 || !(parent.getChildAt (0) instanceof OtherwiseNode)));
        } else {
            setActionEnabled ("CreateOtherwiseElement", false);
        }
    }
    
    /**
     * Overrides the inherited method to prompt the user to save the item if need be.
     * @return true if shutdown can continue
     */
    public boolean shutdown ()
    {
        // With no unsaved edits, the task closes without prompting.
        if (!mPanel.hasActiveEdits()) {
            return true;
        }
        
        String msg = MessageFormat.format(
            getResourceString ("saveDirtyProcess"), getItemPath());
        String title = getResourceString ("saveProcessTitle");
        
        int result = DevOptionPane.showConfirmDialog(mPanel, msg, title, JOptionPane.YES_NO_CANCEL_OPTION);

        // Cancel keeps the task open. Yes closes only if the save succeeds. No or closing the
        // dialog discards the edits.
        if (result == JOptionPane.CANCEL_OPTION) {
            return false;
        } else if (result == JOptionPane.YES_OPTION) {
            return doSaveItem();
        } else {
            return true;
        }
    }
    
    // Overridden methods ---------------------------------------------------
    
    protected Component createContentPanel() 
    {
        // Every other method uses mPanel, so this must run first. buildMenuDefinition reads its
        // undo manager.
        mPanel = createProcessEditorPanel ();
        mPanel.setEditable (isEditable ());
        
        JScrollPane scroll =
            new JScrollPane(
                mPanel, 
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // The viewport matches the panel background, so space outside the diagram blends in.
        scroll.getViewport ().setBackground (mPanel.getBackground ());
        return scroll;
    }
   
    @Override
    protected void buildMenuDefinition (XclContext pContext)
    {
        super.buildMenuDefinition (pContext);
        
        // The template is loaded once and shared by every editor instance.
        if (sMenuTemplate == null) {
            sMenuTemplate = Xuill.getTemplate("atg.ui.process.editor.ProcessEditorTaskMenu");
        }

        DevUndoManager undoManager =
            mPanel.getUndoManager ();
        // Undo and redo are placed in the context before the template builds, so the menu can
        // refer to them.
        pContext.putElement ("undo", undoManager.getUndoAction ());
        pContext.putElement ("redo", undoManager.getRedoAction ());

        sMenuTemplate.buildContext (pContext);
    }
    
    // Factory methods
    protected ProcessEditorPanel createProcessEditorPanel ()
    {
        return new ProcessEditorPanel(this);
    }
    
    /** 
     * Determines whether this editor allows saving a process that is invalid according
     * to its compiler. This task implementation returns true.
     */
    protected boolean canSaveInvalidProcess ()
    {
        // A subclass returning false makes doSaveItem refuse invalid enabled processes instead of
        // asking.
        return true;
    }

    /** 
     * Determines whether this editor allows saving an enabled process that cannot be 
     * migrated by the Process Server. This task implementation returns true.
     */
    protected boolean canSaveNonMigratableProcess ()
    {
        return true;
    }

    /**
     * @return the current PDL for the process being edited; may be null.
     */
    public byte [] getCurrentPDL ()
    {
        return mCurrentPDL;
    }
    
    /**
     * Sets the current PDL; the PDL must match the contents of the currently edited
     * process or the canMigrate() method will produce meaningless results.
     * @param pCurrentPDL the new PDL
     */
    public void setCurrentPDL (byte [] pCurrentPDL)
    {
        mCurrentPDL = pCurrentPDL;
    }
    
    // Implementation of ProcessEditorTaskContext interface -----------------------

    public final ProcessTaskContext getProcessTaskContext ()
    {
        // Assumes the context passed to the constructor is a ProcessTaskContext. Any other type
        // throws ClassCastException.
        return (ProcessTaskContext) getRegistryTaskContext ();
    }
    
    public final ProcessEditorPanel getProcessEditorPanel ()
    {
        return mPanel;
    }
    
    public final ProcessClient getProcessClient ()
    {
        return mProcessClient;
    }
    
    private boolean doSaveItem ()
    {
        // If addToProcessIfNeeded fails, the save stops before any dialog or server call.
        if (!addToProcessIfNeeded ()) return false;

        ProcessTaskContext context = getProcessTaskContext ();
        SequenceableNode rootNode = mPanel.getModel ().getRootNode ();
        String path = getItemPath ();
        
        // Only enabled processes get migration or validity checks. A disabled process goes
        // straight to saveProcess.
        if (rootNode.isEnabled ()) {

            if (!rootNode.isInvalid ()) {

                // The busy cursor covers only the migration check. The finally block clears it on
                // every return inside the try.
                UIUtilities.startBusyOperation (mPanel);

                try {
                    if (!canMigrate ()) {
                        // The default canSaveNonMigratableProcess returns true, so this error
                        // branch runs only when a subclass overrides it.
                        if (!canSaveNonMigratableProcess ()) {
                            DevOptionPane.showMessageDialog(
                                mPanel, 
                                getResourceString ("cantSaveNonMigratableProcess"),
                                getResourceString ("saveProcessTitle"),
                                JOptionPane.ERROR_MESSAGE);
                            return false;
                        }
                        int result = DevOptionPane.showConfirmDialog(
                            mPanel, 
                            getResourceString ("alterEnabledProcess"), 
                            getResourceString ("saveProcessTitle"),
                            JOptionPane.YES_NO_OPTION);
                        // Only an explicit NO stops the save. Closing the dialog lets it continue.
                        if (result == JOptionPane.NO_OPTION) {
                            return false;
                        }
                    }
                } catch (Exception e) {
                    // Any exception from canMigrate aborts the save. The exception message is
                    // shown, or the class name when the message is null.
                    String msg = e.getMessage ();
                    if (msg == null) msg = e.getClass ().getName ();
                    DevOptionPane.showMessageDialog(
                        mPanel,
                        MessageFormat.format (getResourceString ("processEditorOperationHasErrors"), msg),
                        getResourceString ("saveProcessTitle"),
                        JOptionPane.ERROR_MESSAGE);
                    return false;
                } finally {
                    UIUtilities.endBusyOperation (mPanel);
                }
            } else {

                // An invalid enabled process skips the migration check. If the user agrees, it is
                // saved disabled.
                if (!canSaveInvalidProcess ()) {
                    DevOptionPane.showMessageDialog(
                        mPanel, 
                        getResourceString ("cantSaveInvalidProcess"),
                        getResourceString ("saveProcessTitle"),
                        JOptionPane.ERROR_MESSAGE);
                    return false;
                }

                int result = DevOptionPane.showConfirmDialog(
                    mPanel, 
                    getResourceString ("saveInvalidEnabledProcess"), 
                    getResourceString ("saveProcessTitle"),
                    JOptionPane.YES_NO_OPTION);
                if (result == JOptionPane.NO_OPTION) {
                    return false;
                }
                
                // Disable the process when saving
                rootNode.setEnabled (false);
                updateActionStatus ();
            }
        }
    
        // A null result counts as a failed save. Edits and dirty state stay, and shutdown keeps
        // the task open.
        byte [] savedPDL = context.saveProcess(rootNode, path);
        if (savedPDL != null) {
            
            // The PDL is remembered only while the process stays enabled. After a disabled save,
            // later migration checks still compare against the earlier enabled PDL.
            if (rootNode.isEnabled ()) {
                mCurrentPDL = savedPDL;
            }
            // Edits are discarded only after a successful save. This clears hasActiveEdits, so
            // SaveItem disables and shutdown stops prompting.
            mPanel.discardAllEdits ();
            context.setItemDirty (path);
            updateActionStatus ();
            return true;
        }
        
        return false;
    }
     
    /**
     * Determines whether the currently selected set of segment changes can be migrated safely,
     * based on the currently set migration flags.
     */
    protected boolean canMigrate ()
        throws ProcessException
    {
        // Compares the last saved enabled PDL with the current model, per segment, through the
        // Process Server. Only segments whose getMigrateSubjects flag is true are checked. Each
        // checked segment has its migratable flag and migrateFrom list rewritten, even when the
        // caller is only verifyChanges.
        ProcessTaskContext context = getProcessTaskContext ();
        ProcessRootNode rootNode = (ProcessRootNode)
            mPanel.getModel ().getRootNode ();
        String path = getItemPath ();

        // A disabled process, or one never saved while enabled, passes without contacting the
        // server.
        if (!rootNode.isEnabled ()) {
            // Don't care - won't be disabling an enabled process
            return true;
        }
        
        // mCurrentPDL is set only by setCurrentPDL or by a save that leaves the process enabled,
        // so null means there is no enabled version to compare against.
        if (mCurrentPDL == null) {
            // Don't care - are saving the process for the first time
            return true;
        }

        Map migratableSegments = null;
        byte [] newPDL = context.writeProcess (rootNode);
        migratableSegments = mProcessClient.isMigratable (
            mCurrentPDL,
            newPDL,
            path);
        
        // Record the original modification time on each migratable segment,
        // assuming the caller will be saving the process at the end of this
        // successful operation; non-migratable segments are collected.
        String originalTime = Long.toString (rootNode.getOriginalModificationTime ());
        Enumeration children = rootNode.children ();
        Vector segments = new Vector ();
        while (children.hasMoreElements ()) {
            SegmentNode segment = (SegmentNode) children.nextElement ();
            if (!segment.getMigrateSubjects ()) continue;

            String segmentName = segment.getSegmentName ();
            boolean migratable = false;
            // A null map, or a segment name missing from it, counts as not migratable. The map is
            // keyed by segment name, which is why changeSegmentName keeps names unique.
            if (migratableSegments != null) {
                Boolean bMigratable = (Boolean) migratableSegments.get (segmentName);
                // The result may not contain every segment
                if (bMigratable != null) {
                    migratable = bMigratable.booleanValue ();
                }
            }

            segment.setMigratable (migratable);
            if (migratable) {
                segment.getMigrateFrom ().add (originalTime);
            } else {
                segment.getMigrateFrom ().clear ();
                segments.add (segment);
            }
        }
        
        // True when no checked segment was found non-migratable. A process with no segments opting
        // in always passes.
        return segments.size () == 0;
    }
    
    // Utility methods ------------------------------------------------------
    
    // Obtain the text for a named action in the menu definition
    public String getActionText (String pActionKey)
    {
        // MenuName is preferred over Name, so the text follows menu relabelling. The text also
        // names undoable edits.
        Action a = (Action) getMenuDefinition ().getElement (pActionKey);
        String text = (String) a.getValue ("MenuName");
        if (text == null) {
            text = (String) a.getValue ("Name");
        }
        return text;
    }
    
    // Simple method for setting a named element in the menu enabled
    public void setActionEnabled (String pActionKey, boolean pEnabled)
    {
        ((Action) getMenuDefinition ().getElement (pActionKey)).setEnabled (pEnabled);
    }

    // Action handlers ------------------------------------------------------
    
    public void saveItem ()
    {
        doSaveItem ();
    }
    
    public void print ()
    {
        UIUtilities.startBusyOperation (mPanel);

        try {
            PrintComponent.printComponent (mPanel, 0);
        } finally {
            UIUtilities.endBusyOperation (mPanel);
        }
    }
    
    /**
     * Saves an image file of the currently displayed process.
     */
    public void createImage ()
    {
        UIUtilities.startBusyOperation (mPanel);

        try {
            // If an image editor is starting, make its image the current one
            if (!"process".equals (sLastEditorUsed)) {
                sCurrentImageFile = getTaskDisplayName ();
            }
            sLastEditorUsed = "process";
            doCreateImage ();
        } finally {
            UIUtilities.endBusyOperation (mPanel);
        }
    }

    protected void doCreateImage ()
    {
        JFileChooser chooser = UIUtilities.paintComponentToJPEG(mPanel, sCurrentDirectory, sCurrentImageFile);
        // The chosen directory and file name become the defaults for the next image from any
        // editor.
        sCurrentDirectory = chooser.getCurrentDirectory().getAbsolutePath();
        sCurrentImageFile = chooser.getSelectedFile().getName();
    }
    
    /**
     * Verify that the current set of changes will be allowable under the Process Server's
     * migration rules.
     */
    public void verifyChanges ()
    {
        UIUtilities.startBusyOperation (mPanel);

        try {
            // canMigrate also updates segment migration flags here, not only during a save.
            if (canMigrate ()) {
                DevOptionPane.showMessageDialog(
                    mPanel,
                    getResourceString ("verifyChangesSuccess"),
                    getResourceString ("verifyChangesTitle"),
                    JOptionPane.INFORMATION_MESSAGE);
            } else {
                DevOptionPane.showMessageDialog(
                    mPanel,
                    getResourceString ("verifyChangesFailure"),
                    getResourceString ("verifyChangesTitle"),
                    JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception e) {
            // Errors are reported in a dialog and not rethrown.
            String msg = e.getMessage ();
            if (msg == null) msg = e.getClass ().getName ();
            DevOptionPane.showMessageDialog(
                mPanel,
                MessageFormat.format (getResourceString ("processEditorOperationHasErrors"), msg),
                getResourceString ("verifyChangesTitle"),
                JOptionPane.ERROR_MESSAGE);
        } finally {
            UIUtilities.endBusyOperation (mPanel);
        }
    }
     
    /** 
     * Adds a new branch element to the selected fork; if a branch is selected, it's placed
     * just after the selected branch, otherwise at the end of the fork. Does nothing if no
     * fork is selected.
     */
    public void addBranch ()
    {
        ForkNode fork = mPanel.getSelectedFork ();
        if (fork == null) return;
        
        BranchNode branch = mPanel.getSelectedBranch ();
        int index;
        
        if (branch != null) {
            // A new branch goes right after the selected branch. Example: with branch 0 of 3
            // selected, it is inserted at index 1. With no branch selected, it is appended.
            index = fork.getIndex (branch) + 1;
        } else {
            index = fork.getChildCount ();
        }
        
        addBranch (fork, index);
    }
    
    /** 
     * Adds a new segment element at the end of the process.
     */
    public void addSegment ()
    {
        ProcessRootNode rootNode =
            (ProcessRootNode) mPanel.getModel ().getRootNode ();
        int index = rootNode.getChildCount ();
        
        addSegment (rootNode, index);
    }

    /** 
     * Creates an action element, placing it at the insertion position.
     */
    public void createActionElement ()
    {
        SequenceableNode node = getProcessTaskContext ().getNodeFactory ().createActionNode ();
        mPanel.insertNode (node, getActionText ("CreateActionElement"), true, true);
    }
    
    /** 
     * Creates a condition element, placing it at the insertion position.
     */
    public void createConditionElement ()
    {
        SequenceableNode node = getProcessTaskContext ().getNodeFactory ().createConditionNode ();
        mPanel.insertNode (node, getActionText ("CreateConditionElement"), true, true);
    }
    
    /**
     * Creates an event element, placing it at the insertion position.
     */
    public void createEventElement ()
    {
        SequenceableNode node = getProcessTaskContext ().getNodeFactory ().createEventNode ();
        mPanel.insertNode (node, getActionText ("CreateEventElement"), true, true);
    }
    
    /**
     * Creates a fork element, placing it at the insertion position.
     */
    public void createFork ()
    {
        ProcessNodeFactory factory = getProcessTaskContext ().getNodeFactory ();
        SequenceableNode node = factory.createForkNode ();
        // Add two simple empty branches so that the fork has a valid cardinality
        node.add (factory.createBranchNode ());
        node.add (factory.createBranchNode ());
        mPanel.insertNode (node, getActionText ("CreateFork"), false, false);
    }
    
    /**
     * Creates a jump element, placing it at the insertion position.
     */
    public void createJumpElement ()
    {
        SequenceableNode node = getProcessTaskContext ().getNodeFactory ().createJumpNode ();
        mPanel.insertNode (node, getActionText ("CreateJumpElement"), true, true);
    }
    
    /**
     * Creates an Otherwise node. This is enabled only if the selected node is a connector
     * and that connector is positioned after all branches in a fork.
     */
    public void createOtherwiseElement ()
    {
        SequenceableNode node = getProcessTaskContext ().getNodeFactory ().createOtherwiseNode ();
        mPanel.insertNode (node, getActionText ("CreateOtherwiseElement"), false, false);
    }
    
    /**
     * Creates a weighted fork element, placing it at the insertion position.
     */
    public void createRandomizedFork ()
    {
        ProcessNodeFactory factory = getProcessTaskContext ().getNodeFactory ();
        ProcessForkNode fork = factory.createForkNode ();
        fork.setRandomized (true);
        // Add one randomized branch which will be repeated: this shortcut saves subsequent
        // work if you want to create a bunch of randomized branches, one right after 
        // another.
        BranchNode branch = factory.createBranchNode ();
        branch.add (factory.createProbabilityWeightNode ());
        fork.add (branch);
        // deepCopy gives the second branch its own nodes, including its own weight node, instead
        // of reusing the same instance.
        fork.add (branch.deepCopy ());
        mPanel.insertNode (fork, getActionText ("CreateRandomizedFork"), false, false);
    }
    
    /**
     * Creates a stop element, placing it at the insertion position.
     */
    public void createStopElement ()
    {
        SequenceableNode node = getProcessTaskContext ().getNodeFactory ().createStopNode ();
        mPanel.insertNode (node, getActionText ("CreateStopElement"), false, false);
    }
    
    /**
     * Creates a time element, placing it at the insertion position.
     */
    public void createTimeElement ()
    {
        SequenceableNode node = getProcessTaskContext ().getNodeFactory ().createTimeNode ();
        mPanel.insertNode (node, getActionText ("CreateTimeElement"), true, true);
    }
    
    public void cut ()
    {
        mPanel.cut (getActionText ("cut"));
    }
    
    public void copy ()
    {
        mPanel.copy ();
    }
    
    public void paste ()
    {
        mPanel.paste (getActionText ("paste"));
    }
    
    public void delete ()
    {
        mPanel.delete (getActionText ("delete"));
    }
    
    public void editDetails ()
    {
        mPanel.editDetails ();
    }
    
    /**
     * Toggles the "exclusive" flag on the selected fork.
     */
    public void toggleExclusiveFork ()
    {
        ForkNode selectedFork = mPanel.getSelectedFork ();
        // Forks that are not ProcessForkNodes have no exclusive flag and are ignored.
        if (!(selectedFork instanceof ProcessForkNode)) return;
        
        final ProcessForkNode fork = (ProcessForkNode) selectedFork;
        // The target value is captured once. Redo and undo then set fixed values instead of
        // flipping again, so repeating either has no further effect.
        final boolean flag = !fork.isExclusive ();

        Runnable redo = new Runnable () {
            public static final String CLASS_VERSION =
                "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/editor/ProcessEditorTask.java#2 $$Change: 651448 $";

            public void run () {
                fork.setExclusive (flag);
                // nodeChanged notifies the model so the view redraws the fork.
                mPanel.getModel ().nodeChanged (fork);
            }
        };
        Runnable undo = new Runnable () {
            public static final String CLASS_VERSION =
                "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/editor/ProcessEditorTask.java#2 $$Change: 651448 $";

            public void run () {
                fork.setExclusive (!flag);
                mPanel.getModel ().nodeChanged (fork);
            }
        };

        // Perform now, then record the command for undo/redo
        redo.run ();
        mPanel.doEdit (new DevUndoableCommand (getActionText ("ToggleExclusiveFork"), redo, undo));
    }
    
    /**
     * Toggles the "synchronized" flag on the selected fork.
     */
    public void toggleSynchronizedFork ()
    {
        ForkNode selectedFork = mPanel.getSelectedFork ();
        // Forks that are not ProcessForkNodes have no synchronized flag and are ignored.
        if (!(selectedFork instanceof ProcessForkNode)) return;
        
        final ProcessForkNode fork = (ProcessForkNode) selectedFork;
        final boolean flag = !fork.isSynchronized ();

        Runnable redo = new Runnable () {
            public static final String CLASS_VERSION =
                "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/editor/ProcessEditorTask.java#2 $$Change: 651448 $";

            public void run () {
                fork.setSynchronized (flag);
                mPanel.getModel ().nodeChanged (fork);
            }
        };
        Runnable undo = new Runnable () {
            public static final String CLASS_VERSION =
                "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/editor/ProcessEditorTask.java#2 $$Change: 651448 $";

            public void run () {
                fork.setSynchronized (!flag);
                mPanel.getModel ().nodeChanged (fork);
            }
        };

        // Perform now, then record the command for undo/redo
        redo.run ();
        mPanel.doEdit (new DevUndoableCommand (getActionText ("ToggleSynchronizedFork"), redo, undo));
    }
    
    /** 
     * Toggles the "recurring" flag on the selected node if it is a process
     * expression node.
     */
    public void toggleRecurringEvent ()
    {
        SequenceableNode selection = mPanel.getSelectedNode ();
        if (selection instanceof ProcessExpressionNode) {
            final ProcessExpressionNode node = (ProcessExpressionNode) selection;
            mPanel.doEdit (editRecurring (node, !node.isRecurring ()));
        }
    }
    
    /** 
     * Toggles the "retain after stop" flag on the selected segment node.
     */
    public void toggleRetainAfterStop ()
    {
        SequenceableNode selection = mPanel.getSelectedNode ();
        if (!(selection instanceof SegmentNode)) return;
        
        final SegmentNode node = (SegmentNode) selection;
        final boolean flag = !node.getRetainAfterStop ();

        // Create a compound edit so recurring events will be dropped if necessary
        CompoundEdit edit = new CompoundEdit ();
        
        Runnable redo = new Runnable () {
            public static final String CLASS_VERSION =
                "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/editor/ProcessEditorTask.java#2 $$Change: 651448 $";

            public void run () {
                node.setRetainAfterStop (flag);
                mPanel.getModel ().nodeChanged (node);
            }
        };
        Runnable undo = new Runnable () {
            public static final String CLASS_VERSION =
                "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/editor/ProcessEditorTask.java#2 $$Change: 651448 $";

            public void run () {
                node.setRetainAfterStop (!flag);
                mPanel.getModel ().nodeChanged (node);
            }
        };

        // Perform now, then record the command for undo/redo
        redo.run ();

        // The toggle is added first, so undoing the compound edit restores the recurring flags
        // before the retain flag. CompoundEdit undoes in reverse order.
        edit.addEdit (new DevUndoableCommand (getActionText ("ToggleRetainAfterStop"), redo, undo));
        // Recurring flags are cleared only when retain-after-stop is turned on. Turning it off
        // does not restore them.
        if (flag) {
            // When turning retain after stop on, turn off the recurring flag
            // of every expression node in the segment
            Enumeration e = node.preorderEnumeration ();
            while (e.hasMoreElements ()) {
                Object nextNode = e.nextElement ();
                if (nextNode instanceof ProcessExpressionNode) {
                    ProcessExpressionNode exprNode = (ProcessExpressionNode) nextNode;
                    // Only nodes that are currently recurring get an edit, so the undo of each
                    // editRecurring, which sets the opposite flag, returns exactly those nodes to
                    // recurring.
                    if (!exprNode.isRecurring ()) continue;
                    
                    // Turn off recurring flag
                    edit.addEdit (editRecurring (exprNode, false));
                }
            }
        }
        // Ending the compound makes the toggle and all recurring changes undo and redo as one
        // step.
        edit.end ();

        mPanel.doEdit (edit);
    }
    
    // Utility method for editing the "recurring" property of a process expression node;
    // used by toggleRecurringEvent() and toggleRetainAfterStop()
    public UndoableEdit editRecurring (final ProcessExpressionNode pNode, final boolean pFlag)
    {
        // The change is applied immediately, but the command is not recorded. The caller must pass
        // it to doEdit or add it to a compound edit, or it cannot be undone. Undo sets !pFlag, so
        // callers must pass the opposite of the node's current value.
        Runnable redo = new Runnable () {
            public static final String CLASS_VERSION =
                "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/editor/ProcessEditorTask.java#2 $$Change: 651448 $";

            public void run () {
                pNode.setRecurring (pFlag);
                mPanel.getModel ().nodeChanged (pNode);
            }
        };

        Runnable undo = new Runnable () {
            public static final String CLASS_VERSION =
                "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/editor/ProcessEditorTask.java#2 $$Change: 651448 $";

            public void run () {
                pNode.setRecurring (!pFlag);
                mPanel.getModel ().nodeChanged (pNode);
            }
        };

        // Perform now, then return the command for undo/redo
        redo.run ();

        return new DevUndoableCommand (getActionText ("ToggleRecurringEvent"), redo, undo);
    }
}
