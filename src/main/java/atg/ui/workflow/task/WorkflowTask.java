package atg.ui.workflow.task;

import atg.process.ProcessException;
import atg.service.registry.RegistryTreeObject;
import atg.ui.common.DevResourceBundle;
import atg.ui.common.HelpAction;
import atg.ui.common.registry.interim.RegistryBrowser60;
import atg.ui.expreditor.TokenConstruct;
import atg.ui.hub.task.TransientTask;
import atg.ui.process.expression.ProcessExpressionGrammar;
import atg.ui.process.model.ProcessNodeFactory;
import atg.ui.process.model.ProcessScope;
import atg.ui.process.task.ProcessTask;
import atg.ui.seqeditor.model.DocumentNodeBuilder;
import atg.ui.seqeditor.model.DocumentNodeParser;
import atg.ui.seqeditor.model.SequenceableNode;
import atg.ui.workflow.editor.WorkflowEditorTask;
import atg.ui.workflow.expression.WorkflowExpressionGrammar;
import atg.ui.workflow.model.WDLBuilder;
import atg.ui.workflow.model.WDLParser;
import atg.ui.workflow.model.WorkflowNodeFactory;
import atg.ui.workflow.model.WorkflowScope;
import atg.ui.workflow.rmi.WorkflowClient;
import atg.ui.xuill.Xuill;
import atg.xcl.XclContext;
import atg.xcl.XclTemplate;

import javax.swing.JComponent;

/**
 * This class is the entry link-point for the workflow tool.
 * It's an Task which starts up the workflow editor and
 * the workflow I/O utilities.
 */
public class
WorkflowTask
  extends ProcessTask
  implements WorkflowTaskContext
{
  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/task/WorkflowTask.java#2 $$Change: 651448 $";

 //-------------------------------------
  /**
   * Resources for this class
   */
  public static DevResourceBundle RESOURCES =
    DevResourceBundle.getBundle ("atg.ui.workflow.task.WorkflowTaskResources");

  //-------------------------------------
  /**
   * Name of the grammar template.
   */
  public static final String GRAMMAR_TEMPLATE_NAME =
    "atg.ui.workflow.expression.expression-grammar";

  //-------------------------------------
  /**
   * The menu definition XCL.
   */
  private static XclTemplate sMenuTemplate;

  //-------------------------------------
  // Constructors
  //-------------------------------------
  /**
   * Constructor, for registration with the Task Hub.
   */
  public
  WorkflowTask (String  pTaskKey,
                String  pProcessClientToolKey)
  {
    super (pTaskKey, pProcessClientToolKey);

    getResources().insertBundle (RESOURCES);
  }

  //-------------------------------------
  // Accessor methods.
  //-------------------------------------
  /**
   * Returns the <CODE>WorkflowNodeFactory</CODE> for <CODE>this</CODE> task.
   */
  public final WorkflowNodeFactory
  getWorkflowNodeFactory()
  {
    // The cast holds because createNodeFactory always returns a WorkflowNodeFactory.
    return (WorkflowNodeFactory)getNodeFactory();
  }

  /**
   * Returns the <CODE>WorkflowClient</CODE> for <CODE>this</CODE> task.
   */
  public final WorkflowClient
  getWorkflowClient()
  {
    // The cast requires that the process client for this task implements WorkflowClient.
    return (WorkflowClient)getProcessClient();
  }

  //-------------------------------------
  // Other methods.
  //-------------------------------------
  /**
   * Appends the menu definition for <CODE>this</CODE> task.
   *
   * @param pContext the context to which the menu definitions
   *                 will be applied.
   */
  protected void
  buildMenuDefinition (XclContext  pContext)
  {
    // The menu template is loaded once and shared by all instances through the static field.
    if (sMenuTemplate == null) {
      sMenuTemplate =
        Xuill.getTemplate ("atg.ui.workflow.task.WorkflowTaskMenu");
    }

    // Workflow resources are added to the context before either menu definition is built from it.
    pContext.addBundle (RESOURCES.getBundle());

    super.buildMenuDefinition (pContext);

    // The workflow menu is built after the base menu. The Help element fetched next must exist
    // once both are built, or setHelpID fails with a NullPointerException.
    sMenuTemplate.buildContext (pContext);

    HelpAction help =
      (HelpAction)pContext.getElement ("Help");

    help.setHelpID ("workflowTaskHelpURL");
  }

  /**
   * Creates the detail editor for <CODE>this</CODE> task.
   *
   * @param pItem the item for which the editor will be created
   * @param pWriteable <CODE>true</CODE> if the item is writeable
   * @return a new <CODE>TransientTask</CODE>
   * @see atg.ui.hub.task.TransientTask
   */
  protected TransientTask
  createEditorTask (RegistryTreeObject  pItem,
                    boolean             pWriteable)
  {
    // The editor is opened on the item's registry pathname and shares this task's process client.
    return new WorkflowEditorTask
      (this, pItem.getPathname(), getProcessClient(), pWriteable);
  }

  /**
   * Creates the default process definition for new processes.
   */
  @Override
  protected SequenceableNode
  createDefaultProcess()
  {
    // A new workflow gets a root process node authored by the current user and enabled, with
    // creation and modification times equal.
    WorkflowNodeFactory factory = getWorkflowNodeFactory();
    String author = getProjectModel().getClient().getUserName();
    boolean enabled = true;
    long createTime = System.currentTimeMillis();
    long modTime = createTime;
    SequenceableNode rootNode = factory.createProcessNode
      (author, enabled, createTime, modTime);
    SequenceableNode segmentNode = factory.createSegmentNode();
    SequenceableNode startNode = factory.createStartNode();

    // Builds root > segment > start, so a new workflow begins with exactly one segment holding one
    // start node.
    segmentNode.add (startNode);
    rootNode.add (segmentNode);

    return rootNode;
  }

  /**
   * Creates and returns the document parser for <CODE>this</CODE> task.
   */
  protected DocumentNodeParser
  createDocumentNodeParser ()
  {
    // The parser gets the workflow node factory and this task as its context.
    return new WDLParser (getWorkflowNodeFactory(), this);
  }

  /**
   * Creates and returns the document builder for <CODE>this</CODE> task.
   */
  protected DocumentNodeBuilder
  createDocumentNodeBuilder ()
  {
    return new WDLBuilder();
  }

  /**
   * Creates the grammar for <CODE>this</CODE> task.
   */
  protected ProcessExpressionGrammar
  createGrammar()
  {
    ProcessExpressionGrammar grammar =
      new WorkflowExpressionGrammar
        (GRAMMAR_TEMPLATE_NAME, getProjectModel(), getProcessClient());
    //
    // Provide the name of the subject type in a dynamically returned
    // token construct.
    //
    TokenConstruct projectToken =
       (TokenConstruct)grammar.getConstruct ("subject-property-token");
    // The token description shows the configured subject name, read each time a grammar is
    // created. A missing construct would fail here with a NullPointerException.
    projectToken.setDescription (getProcessClient().getProcessManagerConfiguration()
                                 .getProcessEditorConfiguration().getSubjectName());
    
    return grammar;
  }

  /**
   * Returns a new instance of WorkflowScope.
   */
  public ProcessScope
  createScope ()
  {
    return new WorkflowScope();
  }

  /**
   * Determines whether the indicated workflow can be deleted,
   * based on whether it has any active instantiations.
   */
  public boolean
  canDeleteWorkflow (String  pWorkflowName)
    throws ProcessException
  {
    WorkflowClient client = getWorkflowClient();

    // True only when the client reports no individual instances. A ProcessException from the
    // client reaches the caller, such as WorkflowBrowser.deleteItem.
    return !client.processHasIndividualInstances (pWorkflowName);
  }
  
  protected boolean
  shouldEnableDuplicatedProcess()
  {
    // Workflows can always be duplicated.
    return true;
  }

  //-------------------------------------
  // From ProcessTask
  //-------------------------------------
  protected ProcessNodeFactory
  createNodeFactory()
  {
    return new WorkflowNodeFactory (this);
  }
  
  protected JComponent
  createComponent()
  {
    JComponent component = super.createComponent();

    // The table label format is set after the base component and explorer are built.
    getProcessExplorer().setTableLabelFormat
      (RESOURCES.getString ("workflowTableHeaderFormat"));
    
    return component;
  }
  
  @Override
  protected RegistryBrowser60
  createBrowser () 
  {
    // The browser shares this task's explorer.
    WorkflowBrowser browser =  new WorkflowBrowser (getRegistryName(), this);
    browser.setExplorer(getProcessExplorer());
    return browser;
  }
}
