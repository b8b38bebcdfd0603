package atg.ui.process.task;

import atg.process.ProcessException;
import atg.process.registry.ProcessTreeObject;
import atg.service.registry.RegistryException;
import atg.service.registry.RegistryTreeObject;
import atg.ui.common.DevApp;
import atg.ui.common.DevOptionPane;
import atg.ui.common.DevResourceBundle;
import atg.ui.common.UIUtilities;
import atg.ui.common.model.ProjectModel;
import atg.ui.common.registry.explorer.RegistryExplorerTask;
import atg.ui.common.registry.interim.RegistryBrowser60;
import atg.ui.hub.task.TransientTask;
import atg.ui.process.editor.ProcessEditorTask;
import atg.ui.process.expression.ProcessExpressionGrammar;
import atg.ui.process.model.PDLBuilder;
import atg.ui.process.model.PDLParser;
import atg.ui.process.model.ProcessNodeFactory;
import atg.ui.process.model.ProcessRootNode;
import atg.ui.process.model.ProcessScope;
import atg.ui.process.rmi.ProcessClient;
import atg.ui.process.rmi.ProcessConsistencyViolationException;
import atg.ui.repository.model.RepositoryClient;
import atg.ui.seqeditor.model.DocumentNodeBuilder;
import atg.ui.seqeditor.model.DocumentNodeParser;
import atg.ui.seqeditor.model.SequenceModel;
import atg.ui.seqeditor.model.SequenceableNode;
import atg.ui.xuill.Xuill;
import atg.xcl.XclContext;
import atg.xcl.XclTemplate;
import atg.xml.tools.DefaultXMLToolsFactory;
import atg.xml.tools.DocumentFormatter;
import atg.xml.tools.XMLToDOMParser;
import atg.xml.tools.XMLToolsFactory;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JOptionPane;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A task for managing process documents.
 *
 */
public class ProcessTask
 extends RegistryExplorerTask
  implements ProcessTaskContext
{
  //-------------------------------------
  /// Class version string
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/task/ProcessTask.java#2 $$Change: 651448 $";

  /// Resources object for default strings
  public static DevResourceBundle RESOURCES =
    DevResourceBundle.getBundle("atg.ui.process.task.ProcessTaskResources");

  //-------------------------------------
  /**
   * Name of the template used for the process expression grammar.
   */
  public final static String GRAMMAR_TEMPLATE_NAME =
    "atg.ui.process.expression.expression-grammar";

  //-------------------------------------
  // Member variables
  //-------------------------------------

  /**
   * The {@see XMLToolsFactory} to be used by this class.
   */
  private static XMLToolsFactory sToolsFactory =
    DefaultXMLToolsFactory.getInstance();

  //-------------------------------------
  /// Tool key for this task's process client
  private String mProcessClientToolKey;

  /// This task's process client object
  private ProcessClient mProcessClient;

  /// This task's repository client
  private RepositoryClient mRepositoryClient;

  /// This task's node factory
  private ProcessNodeFactory mNodeFactory;

  /// This task's expression grammar
  private ProcessExpressionGrammar mGrammar;

  /// Value indicating whether we're using a process editor server
  private Boolean mProcessEditorServer;

  /// Value indicating whether we're in edit-only mode
  private Boolean mEditOnlyMode;

  /// This task's process update flag
  private boolean mUpdateProcessManager = true;

  /**
   * A global XclTemplate for the menu, since it applies to all instances.
   */
  private static XclTemplate sMenuTemplate;

  //-------------------------------------
  // Constructors
  //-------------------------------------

  //---------------------------------------
  /**
   * Instantiates a ProcessTask with a unique name and the given
   * process client tool key.
   * @param pName the unique name of the new ProcessTask
   * @param pProcessClientToolKey the Tool key for this task's process client
   */
  public ProcessTask(String pName, String pProcessClientToolKey)
  {
    // Let super class do all work.....
    super(pName, null);

    // Save the tool key
    mProcessClientToolKey = pProcessClientToolKey;

    // Add the default resource bundle to the task.
    getResources().insertBundle(RESOURCES);
  }

  //--------------------------------------------------
  // Public properties
  //--------------------------------------------------

  //---------------------------------------
  /**
   * Gets the process expression grammar for this task.
   * @return this task's grammar
   */
  public ProcessExpressionGrammar getGrammar()
  {
    // Built on first request and kept for the life of the task. It depends on the project model
    // and the process client, so ask for it only after setProjectModel has supplied a model.
    if (mGrammar == null)
      mGrammar = createGrammar();

    return mGrammar;
  }

  //---------------------------------------
  // DevTask methods
  //---------------------------------------

  //---------------------------------------
  /**
   * Initializes this task with the given {@link ProjectModel} instance.
   */
  public void setProjectModel(ProjectModel pModel)
  {
    // Initialize the super class with this model
    super.setProjectModel(pModel);

    // See if there is no model to set
    if (getProjectModel() == null)
      return;

    // Set the repository client
    mRepositoryClient = (RepositoryClient)getProjectModel().getTool("repositoryClient");

    // Create the node factory
    mNodeFactory = createNodeFactory();
  }

  //---------------------------------------
  // RegistryExplorerTask methods
  //---------------------------------------

  //---------------------------------------
  /**
   * Gets the name of this task's registry.
   * This method returns the name of this task's process registry.
   * @return the registry name
   */
  public String getRegistryName()
  {
    // This requires a process client. getProcessClient returns null until a project model is set,
    // so the call is valid only after setProjectModel.
    return(getProcessClient().getProcessRegistryAbsoluteName());
  }

  //-------------------------------------
  /**
   * Causes the given item to be opened or edited.
   *
   * <p>If an edit is requested for a read-only process, the user is asked
   * whether to open it for viewing instead; declining cancels the operation.
   *
   * @param pItem The registry object to edit
   * @param pEdit A flag indicating whether the modification is a edit or open
   */
  protected void doOpenItem(RegistryTreeObject pItem, boolean pEdit)
  {
    // Check for read-only process and edit operation
    if (pEdit && (pItem instanceof ProcessTreeObject)) {
      // Only ProcessTreeObject items carry a read-only flag. Any other registry item goes straight
      // to openProcess in the requested mode.
      ProcessTreeObject pto = (ProcessTreeObject)pItem;
      // Only an explicit No cancels. Yes, or closing the dialog, turns the edit into a view-only
      // open.
      if (pto.isReadonly()) {
        // Read-only, let user open for viewing
        int answer =
          DevOptionPane.showConfirmDialog
            (getComponent(),
             MessageFormat.format
               (getResourceString("processOpenReadOnly"),
                pItem.getDisplayName()),
             getResourceString("itemOpenTitle"),
             JOptionPane.YES_NO_OPTION);

        // Check answer
        if (answer == JOptionPane.NO_OPTION)
          // No -- cancel operation
          return;

        // Convert operation to open-only operation
        pEdit = false;
      }
    }

    // Open the process
    openProcess(pItem, pEdit);
  }

  //-------------------------------------
  /**
   * Creates and returns a {@link TransientTask} which allows the given item to
   * be edited.
   * @param pItem the item to be edited by the new task
   * @param pEdit indicates whether item is to be edited or viewed.
   * @return the new task
   */
  protected TransientTask createEditorTask(RegistryTreeObject pItem,
                                           boolean pEdit)
  {
    // openProcess casts this result to ProcessEditorTask, so an override must keep returning that
    // type.
    return
      new ProcessEditorTask(this, pItem.getPathname(), getProcessClient(), pEdit);
  }

  //-------------------------------------
  /**
   * Checks whether processes may be edited from this task.
   */
  public boolean isEditable()
  {
    // Editing needs the base permission plus either a process editor server or edit-only mode.
    // Both answers are fetched once from the process client and then cached.
    return super.isEditable() && (isProcessEditorServer() || isEditOnlyMode());
  }

  //-------------------------------------
  /**
   * Presents additional menu options for this task.
   * @param pContext context in which to add menu definitions
   */
  protected void buildMenuDefinition(XclContext pContext)
  {
    // The template is shared by all instances and loaded only once. The bundle goes in first, then
    // the base definitions, then this task's template entries.
    if (sMenuTemplate == null)
      sMenuTemplate = Xuill.getTemplate
        ("atg.ui.process.task.ProcessTaskMenu");
    pContext.addBundle(RESOURCES.getBundle());
    super.buildMenuDefinition(pContext);
    sMenuTemplate.buildContext(pContext);
  }

  //-------------------------------------
  /**
   * Adds additional actions to the base RegistyExplorerTask set.
   */
  protected Action[] getItemActions()
  {
    // Let base class do all work
    Action[] baseActions = super.getItemActions();

    // Add more items to base array
    Vector items = new Vector();

    // Start with original list
    for (int i = 0; i < baseActions.length; i++)
      items.addElement(baseActions[i]);

    // Add our additional items
    XclContext menuDefinition = getMenuDefinition();
    // A null entry sits between the base actions and the debugging actions, so users of this array
    // must tolerate null elements.
    items.addElement(null);
    items.addElement(menuDefinition.getElement("EnableDebugging"));
    items.addElement(menuDefinition.getElement("DisableDebugging"));

    // Copy all items
    Action[] actions = new Action[items.size()];
    items.copyInto(actions);

    // Return our action set
    return actions;
  }

  //---------------------------------------
  /**
   * Updates the status of the actions used by this task.
   */
  protected void updateActionStatus()
  {
    // Let base class do all work
    super.updateActionStatus();

    // Get selected (only) item
    ProcessTreeObject item = (ProcessTreeObject)getExplorer().getTable().getSelectedRegistryTreeObject();
    // The selection is cast to ProcessTreeObject, so any other registry object fails here. With an
    // item selected, exactly one of Enable or Disable is on; with none selected, neither is. Each
    // call asks the process client for the debug list twice.
    boolean canEnable = (item != null) && !isItemVerbose(item);
    boolean canDisable = (item != null) && isItemVerbose(item);
    XclContext ctx = getMenuDefinition();
    ((Action)ctx.getElement("EnableDebugging")).setEnabled(canEnable);
    ((Action)ctx.getElement("DisableDebugging")).setEnabled(canDisable);

    // Check if the "Rename" menu item is enabled
    Action renameItemAction = (Action)ctx.getElement("RenameItem");
    // Rename is only ever narrowed here. With nothing selected it stays as the base class left it.
    // A read-only process turns it off, but an action the base class disabled is never turned back
    // on.
    boolean canRename = renameItemAction.isEnabled();
    
    // If so, check if the selected process is read-only
    if (canRename) {
      if (item != null)
        // Process selected -- if read-only, disable action
        renameItemAction.setEnabled(! item.isReadonly());
    }
  }

  //---------------------------------------
  // Protected methods
  //---------------------------------------

  //---------------------------------------
  /**
   * Creates the process expression grammar for this task using the
   * template named by {@link #GRAMMAR_TEMPLATE_NAME}.
   * @return the new grammar
   */
  protected ProcessExpressionGrammar createGrammar()
  {
    return
      new ProcessExpressionGrammar
        (GRAMMAR_TEMPLATE_NAME, getProjectModel(), getProcessClient());
  }

  //-------------------------------------
  /**
   * Creates a default process structure for use in this task's client.
   * <p>The default implementation creates a disabled process node for the
   * user defined in the project model with a creation time and modification
   * time of now, containing a single segment node.
   * @return a root node for the new process.
   */
  protected SequenceableNode createDefaultProcess()
  {
    // The author is the client's user name and both timestamps share one value. The new process
    // always starts disabled.
    String author = getProjectModel().getClient().getUserName();
    boolean enabled = false;
    long createTime = System.currentTimeMillis();
    long modTime = createTime;
    SequenceableNode rootNode =
      mNodeFactory.createProcessNode(author, enabled, createTime, modTime);


    // Every new process starts with exactly one segment under its root.
    SequenceableNode segmentNode = mNodeFactory.createSegmentNode();
    rootNode.add(segmentNode);
    return(rootNode);
  }

  //---------------------------------------
  /**
   * Creates and returns the {@link DocumentNodeParser} to be used for
   * parsing process expression documents.
   * <p>The default implementation returns a {@link PDLParser}.
   * @return the new parser object
   */
  protected DocumentNodeParser createDocumentNodeParser()
  {
    // mNodeFactory is set only by setProjectModel, so parsing requires a model to have been set
    // first.
    return(new PDLParser(mNodeFactory, this /* context */));
  }

  //---------------------------------------
  /**
   * Creates and returns the {@link DocumentNodeBuilder} to be used for
   * building process expression documents.
   * <p>The default implementation returns a standard {@link PDLBuilder}
   * instance.
   * @return the new builder object
   */
  protected DocumentNodeBuilder createDocumentNodeBuilder()
  {
    return(new PDLBuilder());
  }

  //---------------------------------------
  /**
   * Gets the current repository name for this task's process client.
   * @return the repository name
   */
  public String getDefaultRepository()
  {
    return(getProcessClient().getSubjectRepositoryName());
  }

  //---------------------------------------
  /**
   * Creates a new ProcessScope for use in the editors contained in this task.
   * @return the new ProcessScope
   */
  public ProcessScope createScope()
  {
    // A new instance is returned on every call, so separate validations never share a scope
    // object.
    return (new ProcessScope());
  }

  //---------------------------------------
  /**
   * Returns a boolean flag used to specify whether a duplicated process is enabled
   * in the engine.
   * @return the default value to be used for the enabled property of duplicated
   * processes
   */
  protected boolean shouldEnableDuplicatedProcess()
  {
    // Duplicates are saved disabled unless a subclass overrides this.
    return (false);
  }

  //---------------------------------------
  /**
   * Creates and returns a ProcessNodeFactory for use in this task's parsing and
   * editing operations.
   * @return the new node factory
   */
  protected ProcessNodeFactory createNodeFactory()
  {
    // Called from setProjectModel each time a non-null model is set, replacing any earlier
    // factory.
    return (new ProcessNodeFactory(this));
  }

  //---------------------------------------
  /**
   * Gets this task's node factory.
   * @return this task's node factory.
   */
  public final ProcessNodeFactory getNodeFactory()
  {
    // Null until setProjectModel has received a non-null model.
    return (mNodeFactory);
  }

  //---------------------------------------
  // AbstractTaskHubTask methods
  //---------------------------------------

  //---------------------------------------
  /**
   * Creates and returns the content panel for this task.
   * <p>The default implementation returns a ProcessExplorer instance
   * using this task's registry name.
   * @return the new content panel
   */
  protected Component createContentPanel()
  {
    return new ProcessExplorer(getProjectModel(), getRegistryName());
  }

  //---------------------------------------
  /**
   * Gets the task's content panel as a ProcessExplorer instance.
   * @return the content panel
   */
  public final ProcessExplorer getProcessExplorer()
  {
    // This cast holds only while createContentPanel returns a ProcessExplorer.
    return((ProcessExplorer)getContentPanel());
  }

  //---------------------------------------
  /**
   * Creates this task's browser. and returns a {@link RegistryBrowser60} instance
   * created from this task's registry name and associated with this task's explorer.
   * <p>The default implementation returns a {@link ProcessBrowser} instance.
   * @return the new browser
   */
  protected RegistryBrowser60 createBrowser()
  {
    // The browser is linked to the explorer panel after it is constructed.
    ProcessBrowser browser = new ProcessBrowser(getRegistryName(), this);
    browser.setExplorer(getProcessExplorer());

    return(browser);
  }

  //---------------------------------------
  /**
   * Gets this task's {@link ProcessBrowser browser}. instance.
   * @return this task's browser
   */
  public final ProcessBrowser getProcessBrowser()
  {
    // This cast holds only while createBrowser returns a ProcessBrowser.
    return((ProcessBrowser)getBrowser());
  }

  //---------------------------------------
  /**
   * Gets the {@link atg.ui.process.rmi.ProcessClient} representing
   * the process manager for this task.
   * @return this task's process client, null if none found
   */
  public final ProcessClient getProcessClient()
  {
    // Resolved lazily and cached once found. Without a model it returns null without caching, and
    // a null from getTool is not cached either, so a later call repeats the lookup.
    if (mProcessClient == null) {
      ProjectModel model = getProjectModel();
      if (model == null)
        return(null);

      mProcessClient =
        (ProcessClient)model.getTool(mProcessClientToolKey);
    }

    return(mProcessClient);
  }

  //---------------------------------------
  /**
   * Gets this task's process client tool key.
   * @return the tool key
   */
  public final String getProcessClientToolKey()
  {
    return(mProcessClientToolKey);
  }

  //---------------------------------------
  public boolean isProcessEditorServer()
  {
    // Cached on the first call for the life of the task, so later changes on the server are not
    // seen. A process client must exist, or this throws NullPointerException.
    if (mProcessEditorServer == null)
      mProcessEditorServer = getProcessClient().isProcessEditorServer() ? Boolean.TRUE : Boolean.FALSE;

    return (mProcessEditorServer);
  }

  //---------------------------------------
  public boolean isEditOnlyMode()
  {
    // Cached the same way as isProcessEditorServer, with the same need for a process client.
    if (mEditOnlyMode == null)
      mEditOnlyMode = getProcessClient().isEditOnlyMode() ? Boolean.TRUE : Boolean.FALSE;

    return (mEditOnlyMode);
  }

  //-------------------------------------
  /**
   * Creates a process with the specified name. This method creates the skeleton
   * for the provided name, saves it, and if the save succeeded opens the
   * process editor on it.
   *
   * @param pName the name to be tied to the new skeleton
   * @return the registry item of the new process, or null if it could not be found
   */
  public RegistryTreeObject createProcess(String pName)
  {
    // A subclass may return null from createDefaultProcess to refuse creation.
    SequenceableNode rootNode = createDefaultProcess();
    if (rootNode == null)
      return (null);

    // Only a ProcessRootNode carries a process name; other root types are saved without one.
    if (rootNode instanceof ProcessRootNode)
      ((ProcessRootNode)rootNode).setProcessName(pName);

    // The save comes before the lookup. If the save fails or is cancelled, any existing item at
    // that name is still looked up and returned, but it is not opened.
    byte[] savedBytes = saveProcess(rootNode, pName);

    // Get process
    try {
      RegistryTreeObject to = getBrowser().getItem(pName);

      // Edit process
      if (savedBytes != null) {
        openProcess(to, true);
      }
      return (to);
    } catch (RegistryException e) {
      // A lookup failure is reported as null, even when the save succeeded.
      return (null);
    }
  }

  //-------------------------------------
  /**
   * Loads the process document of the given item from the registry, builds
   * its node tree and adds a {@link ProcessEditorTask} showing it as a
   * transient task of this task.
   *
   * @param pItem the tree object for the process being opened
   * @param pEdit a boolean flag indicating whether the process is being edited.
   */
  private void openProcess(RegistryTreeObject pItem, boolean pEdit)
  {
    String path = pItem.getPathname();
    Component component = getComponent();
    // The busy cursor and status text are cleared in finally, whichever path is taken.
    try {
      // Get cursor under control
      UIUtilities.startBusyOperation(component);

      // Tell user what's happening
      DevApp.setAppStatusText
        (MessageFormat.format
         (getResourceString("loadingProcess"), pItem.getDisplayName()));

      // Load the specified item from the registry
      byte[] xmlBytes =
        (byte[])getProjectModel().
                  getRegistryClient().
                    getItem(getRegistryName(),
                            path);
      // A null item means nothing is stored at this path. The user is told and no task is created.
      if (xmlBytes != null) {
        // Create editor task, convert XML bytes to nodes, and add task
        ByteArrayInputStream stream = new ByteArrayInputStream(xmlBytes);
        // Keep getComponent ahead of readProcess, because readProcess sets the model on this
        // task's process editor panel.
        ProcessEditorTask task = (ProcessEditorTask)createEditorTask(pItem, pEdit);
        task.getComponent();
        readProcess(stream, task);
        task.updateActionStatus();
        // The task is registered only after its model is loaded and validated. setCurrentPDL then
        // records the exact bytes the model was read from.
        getTransientTaskManager().addTransientTask(this, task);
        task.setCurrentPDL(xmlBytes);
        stream.close();

      } else {
        // Tell user process couldn't be found
        DevOptionPane.showMessageDialog
          (component,
           MessageFormat.format
             (getResourceString("processInputErrorNotFound"),
              pItem.getDisplayName()),
           getResourceString("processInputErrorTitle"),
           JOptionPane.ERROR_MESSAGE);
      }
    } catch (Exception e) {
      // Tell user load failed
      e.printStackTrace();
      // Any failure ends here, including a document that loadProcess could not parse. The error is
      // shown and the table selection is cleared.
      DevOptionPane.showMessageDialog
        (component,
         MessageFormat.format
           (getResourceString("processInputErrorException"),
            pItem.getDisplayName(), e.getMessage()),
         getResourceString("processInputErrorTitle"),
         JOptionPane.ERROR_MESSAGE);
      // Make sure we de-select the row
      getExplorer().getTable().clearSelection();
    } finally {
      // Restore cursor and clear status
      DevApp.setAppStatusText("");
      UIUtilities.endBusyOperation(component);
    }
  }

  //---------------------------------------
  /**
   * Reads the process document data from the given input stream,
   * loads it using {@link #loadProcess(java.io.InputStream) },
   * validates it and sets a SequenceModel for it on the supplied
   * task's process editor panel.
   * @param pInputStream the stream containing the input data
   * @param pTask the task used to display the process on
   */
  private void readProcess(InputStream pInputStream, ProcessEditorTask pTask)
  {
    // Load data from stream
    SequenceableNode rootNode = loadProcess(pInputStream);

    // If process, initialize process and build model
    if (rootNode instanceof ProcessRootNode)
      ((ProcessRootNode)rootNode).setProcessName(pTask.getItemPath());

    // Validation runs with a new scope before the panel receives the model. rootNode must be
    // non-null at this point.
    DevApp.setAppStatusText(getResourceString("validatingProcess"));
    SequenceModel model = new SequenceModel(rootNode);
    rootNode.validate(createScope());
    pTask.getProcessEditorPanel().setModel(model);
  }

 //---------------------------------------
  /**
   * Parses the XML document contained in the specified input stream
   * and builds its node tree.
   * @param pInputStream the stream to be read
   * @return the root node, or null if the document could not be parsed
   */
  protected SequenceableNode loadProcess(InputStream pInputStream)
  {
    // Create a parser for the XML document
    XMLToDOMParser parser = sToolsFactory.createXMLToDOMParser();

    // Parse the data from the input stream
    Document doc = null;
    // Parsing is non-validating and uses no base URI. Any parse error is printed and yields null.
    try {
      doc = parser.parse(pInputStream, false /*validate*/, null /*defaultURI*/);
    } catch (Exception e) {
      e.printStackTrace();
      return (null);
    }

    // Load the model from the DOM document
    SequenceableNode rootNode = null;
    try {
      // The progress maximum is the count of all elements, root included. For example, a root with
      // 40 descendant elements gives a maximum of 41.
      DevApp.activateAppProgressBar
        (this, 0 /* min */, doc.getElementsByTagName("*").getLength() /* max */);
      DocumentNodeParser nodeParser = createDocumentNodeParser();
      rootNode =  nodeParser.parseDocumentNode(doc.getDocumentElement(), null);
    } catch (Exception e) {
      e.printStackTrace();
      // A failure while building nodes also returns null, because rootNode is still unassigned
      // when parseDocumentNode throws.
      return (rootNode);
    } finally {
      // Once activated, the progress bar is released on every path.
      DevApp.releaseAppProgressBar(this);
    }

    return (rootNode);
  }

  //-------------------------------------
  /**
   * Saves a process to the registry using the process client. If the process
   * has been changed by someone else since it was loaded, the user is asked
   * whether to overwrite it anyway.
   *
   * @param pRootNode the document to be saved
   * @param pPathname the repository path under which to save the file
   * @return the saved XML bytes, or null if the save failed or was cancelled
   */
  public byte[] saveProcess(SequenceableNode pRootNode,
                            String pPathname)
  {
    try {
      // Only ProcessRootNode trees can be saved. Any other node type fails this cast, is reported
      // in the error dialog below, and returns null.
      ProcessRootNode rootNode = (ProcessRootNode)pRootNode;

      // Write the process to XML bytes
      byte[] text = writeProcess(rootNode);
      if (text == null)
        return(null);

      // Create or replace item in process repository
      try {
        // Passing the load-time modification time lets the process client raise
        // ProcessConsistencyViolationException if the process changed since loading.
        getProcessClient().
          updateProcess(getRegistryName(),
                        pPathname,
                        text,
                        rootNode.getOriginalModificationTime(),
                        mUpdateProcessManager);
      } catch (ProcessConsistencyViolationException e) {
        // Tell user process has been changed since last access
        int answer =
          DevOptionPane.showConfirmDialog
            (getComponent(),
             MessageFormat.format
               (getResourceString("processConsistencyViolationException"),
                e.getInterveningAuthor(),
                pPathname),
             getResourceString("processOutputErrorTitle"),
             JOptionPane.YES_NO_OPTION);

        // Only an explicit No cancels. Yes, or closing the dialog, retries with -1 in place of the
        // original time so the other change is overwritten.
        if (answer == JOptionPane.NO_OPTION)
          // No -- cancel operation
          return(null);

        // Update anyway
        getProcessClient().updateProcess(getRegistryName(),
                                         pPathname,
                                         text,
                                         -1,
                                         mUpdateProcessManager);
      }

      // The browser entry is refreshed only after a successful write.
      getBrowser().updateItem(pPathname);

      // Set and return
      rootNode.setOriginalModificationTime(rootNode.getModificationTime());
      // The saved time becomes the baseline for the next consistency check, so the same user's
      // next save is not reported as a conflict.
      return(text);

    } catch (Exception e) {
      // Tell user failed
      String msg = e.getMessage();
      // Some exceptions carry no message, so the class name is shown instead and the dialog is
      // never blank.
      if (msg == null)
        msg = e.getClass().getName();
      DevOptionPane.showMessageDialog
        (getComponent(),
         MessageFormat.format
           (getResourceString("processOutputErrorException"),
            pPathname,
            msg),
         getResourceString("processOutputErrorTitle"),
         JOptionPane.ERROR_MESSAGE);
    }

    // Reached only after an exception has been reported.
    return(null);
  }

  //---------------------------------------
  /**
   * Creates a DOM document using the given {@link SequenceableNode } and
   * writes the document in XML to a byte array.
   * @param pRootNode the process to be built into the document
   * @return the XML bytes of the process
   */
  public byte[] writeProcess(SequenceableNode pRootNode)
  {
    // Open an in-memory stream for storing process
    ByteArrayOutputStream stream = new ByteArrayOutputStream();

    // Create the document to contain the process and add the process
    Document doc = sToolsFactory.createDocument();
    // The same builder provides both the document node and the doctype system id, so the two
    // always match.
    DocumentNodeBuilder builder = createDocumentNodeBuilder();
    Node rootNode = builder.buildDocumentNode(doc, null, pRootNode);
    doc.appendChild(rootNode);

    // Format the XML document to the stream
    DocumentFormatter formatter = sToolsFactory.createDocumentFormatter();
    try {
      // Output is UTF-8, indented two spaces, with whitespace not preserved. A formatting failure
      // is printed and null is returned instead of the bytes written so far.
      formatter.formatToXML
        (doc,
         stream,
         "UTF-8" /* encoding */,
         false /* preserveSpace */,
         true /* indent*/,
         2 /* indentAmount */,
         null,
         builder.getDocTypeSystemId());
    } catch (Exception e) {
      e.printStackTrace();
      return(null);
    }

    // Close stream and set result
    byte[] text = stream.toByteArray();
    // ByteArrayOutputStream.close has no effect; the catch exists only because close declares
    // IOException.
    try {
      stream.close();
    } catch (IOException e) {
      // Not much to do
    }

    // Return result
    return(text);
  }

  //---------------------------------------
  /**
   * Gets the process as a String containing XML markup.
   * @param pNode the root of the tree to build into an XML String
   * @param pIncludeDescription specifies whether expression descriptions should
   * be output or not.
   * @return the XML markup String
   */
  public String getPDLForNode(SequenceableNode pNode,
                              boolean pIncludeDescription)
  {
    Document doc = sToolsFactory.createDocument();

    // The cast requires createDocumentNodeBuilder to return a PDLBuilder; any other builder makes
    // this method throw ClassCastException.
    DocumentNodeBuilder builder = createDocumentNodeBuilder();
    ((PDLBuilder)builder).setIncludeExpressionComments(pIncludeDescription);

    doc.appendChild(builder.buildDocumentNode(doc, null, pNode));

    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    String text = null;
    // Unlike writeProcess, whitespace is preserved and no doctype is written. Any formatting
    // failure returns null.
    try {
      DocumentFormatter formatter = sToolsFactory.createDocumentFormatter();
      formatter.
        formatToXML(doc, stream, "UTF-8" /* encoding */,
                    true /* preserveSpace */, true /* indent */,
                    2 /* indentAmount */);
      text = stream.toString();
    } catch (Exception e) { }

    // Close the stream
    try {
      stream.close();
    } catch (IOException ignored) {}

    return(text);
  }

  //---------------------------------------
  /**
   * Duplicates a process contained in this task's registry.
   * @param pSrcPathname the item path to the process to be duplicated
   * @param pDestPathname the item path within the registry at which the duplicate will
   * be created.
   * @return a boolean flag indicating whether the duplication succeeded or not
   */
  public boolean duplicateProcess(String pSrcPathname, String pDestPathname)
  {
    // Get origin item
    ProcessTreeObject item = null;
    // A missing or unreadable source is printed and reported as false, with no dialog shown.
    try {
      item = (ProcessTreeObject)getBrowser().getItem(pSrcPathname);
    } catch (RegistryException e) {
      e.printStackTrace();
      return (false);
    }

    // getRootNode shows its own dialogs and returns null on failure, and the instanceof check
    // treats null as failure.
    SequenceableNode rootNode = getRootNode(item, getRegistryName(), "duplicateProcessTitle");
    if (rootNode instanceof ProcessRootNode) {
      ProcessRootNode node = (ProcessRootNode)rootNode;
      // The copy is validated, then re-stamped so all three times are the same current instant
      // rather than the source's.
      node.validate(createScope());
      long currentTime = System.currentTimeMillis();
      node.setCreationTime(currentTime);
      node.setModificationTime(currentTime);
      node.setOriginalModificationTime(currentTime);
      // The author becomes the current user, the name follows the destination path, and the
      // enabled state comes from shouldEnableDuplicatedProcess.
      node.setAuthor(getProjectModel().getClient().getUserName());
      node.setProcessName(pDestPathname);
      node.setEnabled(shouldEnableDuplicatedProcess());
      if (saveProcess(node, pDestPathname) != null)
        return (true);
    }

    return (false);
  }

  //-------------------------------------
  /**
   * Returns the root node of the process contained in the specified
   * {@link ProcessTreeObject} from the given registry.
   *
   * @param pItem the tree object containing the process to retrieve
   * @param pRegistryName the name of the registry containing the item
   * @param pTitleResource the resource name of the error dialog title
   *
   * @return the loaded root process node
   */
  protected SequenceableNode getRootNode(ProcessTreeObject pItem,
                                         String pRegistryName,
                                         String pTitleResource)
  {
    Component component = getComponent();
    SequenceableNode rootNode = null;
    // Returns null when the item is not found or any exception occurs, after a dialog titled by
    // pTitleResource. A document that fails to parse returns null with no dialog.
    try {
      // Get cursor under control
      UIUtilities.startBusyOperation(component);

      // Tell user what's happening
      DevApp.setAppStatusText
        (MessageFormat.format
         (getResourceString("loadingProcess"), pItem.getDisplayName()));

      // Load the specified item from the registry
      byte[] xmlBytes =
        (byte[])getProjectModel().
                  getRegistryClient().
                    getItem(pRegistryName,
                            pItem.getPathname());
      if (xmlBytes != null) {
        ByteArrayInputStream stream = new ByteArrayInputStream(xmlBytes);
        rootNode = loadProcess(stream);
        stream.close();

      } else {
        // Tell user process couldn't be found
        DevOptionPane.showMessageDialog
          (component,
           MessageFormat.format
             (getResourceString("processInputErrorNotFound"),
              pItem.getDisplayName()),
           getResourceString(pTitleResource),
           JOptionPane.ERROR_MESSAGE);
      }
    } catch (Exception e) {
      // Tell user load failed
      e.printStackTrace();
      DevOptionPane.showMessageDialog
        (component,
         MessageFormat.format
           (getResourceString("processInputErrorException"),
            pItem.getDisplayName(), e.getMessage()),
         getResourceString(pTitleResource),
         JOptionPane.ERROR_MESSAGE);
    } finally {
      // Restore cursor and clear status
      DevApp.setAppStatusText("");
      UIUtilities.endBusyOperation(component);
    }

    return (rootNode);
  }

  //-------------------------------------
  /**
   * Calls the {@link atg.ui.process.rmi.ProcessClient ProcessClient}'s
   * {@link atg.ui.process.rmi.ProcessClient#updateProcess(String) updateProcess(String)}
   * method to update the running process of this name, but only if the
   * updateProcessManager flag is set.
   *
   * @param pProcessName the name of the process to update.
   * @throws atg.process.ProcessException if updating the process failed
   */
  public void updateProcess(String pProcessName) throws ProcessException
  {
    // With the flag off this does nothing, matching saveProcess, which passes the same flag on
    // every update.
    if (mUpdateProcessManager)
      getProcessClient().updateProcess(pProcessName);
  }

  //-------------------------------------
  /**
   * Sets the updateProcessManager property, which is used to determine
   * whether to include process update operations in repository operations.
   * @param pFlag the flag indicating whether to update the process in the
   * process manager or not
   */
  public void setUpdateProcessManager(boolean pFlag)
  {
    mUpdateProcessManager = pFlag;
  }

  //-------------------------------------
  /**
   * Checks if this item is in the list of processes which are being
   * used in debugging.
   * @param pItem the item to check
   * @return true if in the list, false otherwise
   */
  public boolean isItemVerbose(ProcessTreeObject pItem)
  {
    // Returns false for null, and matching is by exact pathname.
    if (pItem == null)
      return false;
    String pathname = pItem.getPathname();
    ProcessClient client = getProcessClient();
    // The list is fetched from the process client on every call.
    String[] processes = client.getDebugProcessNames();
    for (int i = 0; i < processes.length; ++i) {
      if (processes[i].equals(pathname))
        return true;
    }

    return false;
  }

  //-------------------------------------
  /**
   * Adds the currently selected item to the list of processes for which
   * to record debug information.
   */
  public void enableDebugging()
  {
    ProcessTreeObject item = (ProcessTreeObject)getExplorer().getTable().getSelectedRegistryTreeObject();
    // With no selection there is nothing to do and no busy cursor is shown.
    if (item == null)
      return;
    // The busy cursor ends in finally, even if a process client call throws.
    UIUtilities.startBusyOperation(getComponent());
    try {
      ProcessClient client = getProcessClient();
      String[] oldProcesses = client.getDebugProcessNames();
      Vector items = new Vector();
      for (int i = 0; i < oldProcesses.length; ++i)
        items.addElement(oldProcesses[i]);
      // The path is appended with no duplicate check. The Enable action is only on when the item
      // is not already listed.
      items.addElement(item.getPathname());
      String[] newProcesses = new String[items.size()];
      items.copyInto(newProcesses);
      client.setDebugProcessNames(newProcesses);
      // Refresh so the Enable and Disable actions reflect the new list.
      updateActionStatus();
    } finally {
      UIUtilities.endBusyOperation(getComponent());
    }
  }

  //-------------------------------------
  /**
   * Removes the currently selected item from the list of processes for which
   * to record debug information.
   */
  public void disableDebugging()
  {
    ProcessTreeObject item = (ProcessTreeObject)getExplorer().getTable().getSelectedRegistryTreeObject();
    // With no selection there is nothing to do and no busy cursor is shown.
    if (item == null)
      return;
    UIUtilities.startBusyOperation(getComponent());
    try {
      String pathname = item.getPathname();
      ProcessClient client = getProcessClient();
      String[] oldProcesses = client.getDebugProcessNames();
      Vector items = new Vector();
      // Every entry equal to the path is dropped, so duplicate entries are cleared as well.
      for (int i = 0; i < oldProcesses.length; ++i) {
        if (!oldProcesses[i].equals(pathname))
          items.addElement(oldProcesses[i]);
      }
      String[] newProcesses = new String[items.size()];
      items.copyInto(newProcesses);
      client.setDebugProcessNames(newProcesses);
      updateActionStatus();
    } finally {
      UIUtilities.endBusyOperation(getComponent());
    }
  }

  //-------------------------------------
  /**
   * Uses the {@link atg.ui.process.task.ProcessDebugDialog}
   * method {@link atg.ui.process.task.ProcessDebugDialog#editSettings editSettings}
   * to bring up the debug dialog for the task.
   */
  public void configureDebugging()
  {
    // The dialog is parented to this task's frame and bound to this task's process client.
    ProcessDebugDialog.editSettings(UIUtilities.getFrameAncestor(getComponent()),
                                                                 getResourceString("processDebugDialog.title"),
                                                                 getProcessClient());
  }
}
