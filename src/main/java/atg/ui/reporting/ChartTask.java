package atg.ui.reporting;

import atg.security.StandardAccessRights;
import atg.service.registry.RegistryException;
import atg.service.registry.RegistryTreeObject;
import atg.service.registry.secure.RegistrySecurityException;
import atg.ui.common.DevApp;
import atg.ui.common.DevOptionPane;
import atg.ui.common.DevResourceBundle;
import atg.ui.common.PopupAdapter;
import atg.ui.common.UIUtilities;
import atg.ui.common.model.ProjectModel;
import atg.ui.common.registry.RegistryBrowser;
import atg.ui.common.registry.RegistryPicker;
import atg.ui.common.registry.RegistryTree;
import atg.ui.hub.task.AbstractTask;
import atg.ui.hub.task.TaskInitializationException;
import atg.ui.reporting.model.ChartTemplateFilter;
import atg.ui.reporting.model.ReportingTreeObject;
import atg.ui.reporting.viewer.ChartExporter;
import atg.ui.reporting.viewer.ChartViewer;
import atg.ui.security.acl.ACLAlert;
import atg.ui.xuill.Xuill;
import atg.xcl.XclContext;

import java.io.File;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * The main class for Chart task
 * 
 */
public class ChartTask extends AbstractTask
{
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/ChartTask.java#2 $$Change: 651448 $";

  public static final String REGISTRY_KEY = "charts";
  public static final String CSV_EXTENSION = ".csv";
  /**
   * Static and set only by init, so it is null before the first init and shouldInstall reports
   * false until then. Every instance shares the value from the last init.
   */
  public static String CHART_REGISTRY = null;

  //-------------------------------------
  // Member variables
  //-------------------------------------
  XclContext mContext;
  boolean mIsRegistrySecured = false;
  ChartBrowser mBrowser;
  RegistryTree  mTree;
  JLabel mLabel;
  ChartViewer mViewer;
  JComponent mTaskComponent;
  /**
   * Holds the last opened chart, so selecting the same one again does not reload it.
   */
  RegistryTreeObject mSelectedChart=null; // the currently selected chart


  //-------------------------------------
  // Menu actions

  Action[] mChartActions;
  Action mExportAction;
  Action mPrintAction;
  Action mDeleteAction;
  Action mSetACLAction;
  Action mSetOwnerAction;

  /** 
   * Default constructor
   */
  public ChartTask() {
    super("Charts");
  }

  /** 
   * Initialize Chart task
   */
  public void init() throws TaskInitializationException {
    // Must run before getComponent, which hands CHART_REGISTRY to the ChartBrowser.
    CHART_REGISTRY = getProjectModel().getRegistryClient().getRegistryName(REGISTRY_KEY);
    mIsRegistrySecured = getProjectModel().getRegistryClient().isRegistrySecured(CHART_REGISTRY);  
  }
  /*init*/
  
  /**
   * @see Task#shutdown()
   */
  public boolean shutdown()
  {
    return true;
  }
  
  /**
   * Destroy Chart task
   */
  public void destroy()
  {
    // Clearing mContext makes the next getComponent build the whole UI again.
    mContext = null;
    mBrowser = null;
  }
  /*destroy*/
  
  public void setProjectModel(ProjectModel pModel)
  {
    super.setProjectModel(pModel);
    if (mBrowser != null)
      mBrowser.setProjectModel(pModel);
  }
  /*setProjectModel*/

  /**
   * @return true if the chart registry is available
   * @see Task#shouldInstall()
   */
  public boolean shouldInstall()
  {
    if(CHART_REGISTRY == null) {
      return false;
    }
    return true;
  }
  /*shouldInstall*/

  /** 
   * Get parent component
   */
  public JComponent getComponent() {
    // The UI is built once, on first call. The task is put in before the template builds, so it is
    // available while building.
    if(mContext == null) {
      mContext = new XclContext();
      mContext.putElement("Task",this); 
      Xuill.getTemplate("atg.ui.reporting.ChartBrowserTemplate").buildContext(mContext);

      mLabel = (JLabel) mContext.getElement("ChartLabel");
      mExportAction = (Action) mContext.getElement("Export");
      mPrintAction = (Action) mContext.getElement("Print");
      mDeleteAction = (Action) mContext.getElement("Delete");
      mSetOwnerAction = (Action) mContext.getElement("SetOwner");
      mSetACLAction   = (Action) mContext.getElement("SetACL");
      Action refreshAction = (Action) mContext.getElement("Refresh");

      // actions for the tree's context menu
      mChartActions = new Action[]{
        mPrintAction, 
        mDeleteAction, 
        mSetOwnerAction, 
        mSetACLAction,
        refreshAction
      };   

      mTree = (RegistryTree) mContext.getElement("ChartTree");     
      mTree.getSelectionModel().addTreeSelectionListener(new ChartSelectionListener());
      mTree.setCellRenderer(new ChartTreeCellRenderer());
      mTree.addPopupAdapter(new PopupAdapter() {
        public Action[] getActions(Object pObj) { return mChartActions; }
        public Action getDefaultAction(Object pObj) { return null; }
      });

      JSplitPane pane = (JSplitPane) mContext.getElement("SplitPane");
      pane.setBorder(null);
      mViewer = (ChartViewer) mContext.getElement("ChartViewer");
      mViewer.setProjectModel(getProjectModel());

      mContext.putElement("ChartTask", this);
      // set ChartBrowser in context
      mBrowser = new ChartBrowser(CHART_REGISTRY,getProjectModel(),mTree);
      mContext.putElement("Browser",mBrowser);
      mBrowser.updateActionStatus();

    }
    // get task component
    mTaskComponent = (JComponent) mContext.getElement("TaskComponent");
    return mTaskComponent;
  }
  /*getComponent*/

  /** 
* Get menu definitions
   */
  public XclContext getMenuDefinition() {
    // Null until getComponent has run, and again after destroy.
    return mContext;
  }
  
  /**
   * Open this chart in the viewer for this task.
   * @param pChart the chart
   */
  public void openChart(RegistryTreeObject pChart)
  {
    // if this registry has ACL's and this isn't global then 
    // check to see if the user can read this resource
    if (mIsRegistrySecured && pChart.isSecured() && 
        !pChart.hasAccess(StandardAccessRights.READ))
      return;

    try {
      // pChart must be a ReportingTreeObject, or the cast throws. An IOException clears the viewer
      // and is reported to the user.
      mViewer.setChart((ReportingTreeObject)pChart);
    } 
    catch (IOException ioe) {
      ioe.printStackTrace();
      mSelectedChart = null;
      mViewer.clearChart();
      DevOptionPane.showMessageDialog(DevApp.getMainFrame(),
                                      ioe.toString(),
                                      pChart.getName(),
                                      JOptionPane.ERROR_MESSAGE);
    }
  }
  /*openChart*/


  /** 
   * Generate Chart
   */
  public void generate() {
    // generating a chart may take a long time
    UIUtilities.startBusyOperation(mViewer);
    // The finally block always ends the busy state, even if the picker or the remote call throws.
    try {
      ProjectModel prjModel=getProjectModel();
      prjModel.getRegistryClient();
      RegistryPicker picker = RegistryPicker.getPicker(UIUtilities.getFrameAncestor(mViewer),prjModel);
      picker.setResourceBundle(DevResourceBundle.getBundle("atg.ui.reporting.tempeditor.TemplateRegistryResources"),null);
      picker.setRegistryName(TemplateTask.TEMPLATE_REGISTRY);
      picker.setCellRenderer(new TemplateTreeCellRenderer());
      picker.setFilter(new ChartTemplateFilter());
      picker.setCreateFolder(false);
      picker.setup();
      picker.setHelpID("pickChartTemplateHelpID");
      // A null pathname from the picker means nothing is generated.
      String selectedTemplate = picker.getPathname();
      if (selectedTemplate != null)
      {
          // Invoke the chart template scheduler service method generateTemplate().
          // It returns the pathname of the created chart, otherwise null.
          // Refresh registry if it returns non-null.
          try {
            final String methodName = "generateTemplate";
            Class[] sig = {String.class};
            final Object[] args = new Object[] {selectedTemplate};
            // This is a remote call with a single String argument. Any exception from it or from
            // the refresh is caught and shown to the user.
            Object obj = prjModel.getComponentClient().
                         invokeComponentMethod("/atg/reporting/ChartTemplateScheduler", 
                                               methodName, sig, args, false);     
            String newChart = (String)obj;
            if (newChart != null)
              refreshAndSelect(newChart);
          } catch (Exception e) {
            // handle any invokeComponentMethod exceptions
            e.printStackTrace();
            DevOptionPane.showMessageDialog(DevApp.getMainFrame(),
                                            e.toString(),
                                            selectedTemplate,
                                            JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    finally {
      UIUtilities.endBusyOperation(mViewer);
    }
  }
  /*generate*/

  /** 
* Print Chart
   */
  public void print() {
    // printing a big chart may take long time
     UIUtilities.startBusyOperation(mViewer);
     // The finally block ends the busy state even if printing throws.
     try {
     mViewer.printChart();
     }
      finally {
     UIUtilities.endBusyOperation(mViewer);
    }
  }
  /*print*/
  
  /**
   * Export chart
   */
  public void export()
  {
    // create a file chooser and set the default chart name
    JFileChooser saveDialog = new JFileChooser();
    saveDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
      // The suggested name is the display name plus the extension, so "Sales" becomes "Sales.csv".
      saveDialog.setSelectedFile(new File(mViewer.getReportObject().getDisplayName()+ CSV_EXTENSION));
    saveDialog.setDialogTitle(ReportingResources.getString("chartExportTitle"));
    int returnVal = saveDialog.showSaveDialog(DevApp.getMainFrame());
    
    // if user hit ok, export the chart to the selected file
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      File f = saveDialog.getSelectedFile();
      ChartExporter exporter = new ChartExporter(mViewer.getChart());
      try {
        exporter.exportToCSVFormat(f);
      } catch (IOException io) {
        DevOptionPane.showMessageDialog(DevApp.getMainFrame(), 
                                        ReportingResources.getString("chartExportError"),
                                        ReportingResources.getString("chartExportErrorTitle"),
                                        JOptionPane.ERROR_MESSAGE);
      }
    }
  }
  /** 
* Set ACL
   */
  public void setACL() {;
    mBrowser.setACL(mTree.getSelectedRegistryTreeObject());
  }

  /** 
* Set Owner
   */
  public void setOwner() {
    mBrowser.setOwner(mTree.getSelectedRegistryTreeObject());
  }
  
  /**
   * Refresh chart view and browser
   */
  public void refresh()
  {
    mViewer.refresh();
    mBrowser.refresh();
  }
  /*refresh*/

   /**
    * Refresh chart browser and then select newItem specified by newItemName
    * @param newItemName Name of new item to be selected after refresh 
    */
   public void refreshAndSelect(String newItemName) {
     // The browser refreshes before selectItem, so the new chart is in the tree when it is
     // selected.
     mViewer.refresh();
     mBrowser.refresh();
     mBrowser.selectItem(newItemName);
   }
   /*refreshAndSelect*/

  /**
   * Usage of ChartBrowser is little bit different, here we will use
   * its refresh() method instead of update.
   * 
   */
  public class ChartBrowser extends RegistryBrowser {
    public ChartBrowser(String pRegName,
                        ProjectModel pProject,
                        RegistryTree pTree) {
      super(pRegName,pProject,pTree);
      mResources =  DevResourceBundle.getBundle("atg.ui.reporting.ChartRegistryResources");
    }
    /*Constructor*/

    /**
     * Create new registry item
     * @param pName name of registry item
     */
    public RegistryTreeObject createItem(String pName)
    {
      RegistryTreeObject item = null;
      try {
        // Returns the existing item for the name, or null on failure. Security failures raise an
        // ACL alert; other failures are only printed.
        item = getItem(pName);  
      }
      catch (RegistryException re) {
        if (re instanceof RegistrySecurityException) {
          ACLAlert.securityViolation(re);
        }
        else
          re.printStackTrace();
      }

      return item;
    }
    /* createItem*/

    /**
    * Enable or disable the chart actions for the current selection
    */
    public void updateActionStatus()
    {
      RegistryTreeObject selected = (RegistryTreeObject)getTree().getSelectedRegistryTreeObject();
      if (selected != null) {

        // "global" means a secured item in a secured registry. Only then are ACL and owner actions
        // offered, and only with the matching rights.
        boolean global =  mIsRegistrySecured && selected.isSecured();
        boolean isChart = !selected.isDirectory();
        // READ is required only for global items; otherwise view actions are allowed.
        boolean canX = !global || selected.hasAccess(StandardAccessRights.READ); 
        // Export also requires the viewer to hold data, which is why this is called again after a
        // chart opens.
        mExportAction.setEnabled(isChart && canX && mViewer.containsData()); 
        mPrintAction.setEnabled(isChart && canX);
        // Delete needs DESTROY only for global items. The label switches between chart and folder
        // wording.
        mDeleteAction.setEnabled(!global || selected.hasAccess(StandardAccessRights.DESTROY));

        String verb = isChart?
          ReportingResources.getString("deleteChart"):ReportingResources.getString("deleteFolder");
        mDeleteAction.putValue("MenuName",verb);
        mDeleteAction.putValue("ToolTip",verb);
        if(global) {
          mSetACLAction.setEnabled(selected.hasAccess(StandardAccessRights.READ_ACL));
          mSetOwnerAction.setEnabled(selected.hasAccess(StandardAccessRights.READ_OWNER));
        } 
        else {
          mSetACLAction.setEnabled(false);
          mSetOwnerAction.setEnabled(false);
        }
      } 
      else {
        mExportAction.setEnabled(false);
        mPrintAction.setEnabled(false);
        mDeleteAction.setEnabled(false);
        mSetACLAction.setEnabled(false);
        mSetOwnerAction.setEnabled(false);
      }

    }
    /*updateActionStatus*/
    
    // No update method -- we use refresh for that.
  }
  /*ChartBrowser*/
  

  /**
   * The browser's selection listener, listen select event, if select chart, then open it in viewer
   */
  class ChartSelectionListener implements TreeSelectionListener
  {
    /*ChartSelectionListener*/
    
    /**
     * If the selection is chart, open the viewer to view it
     */
    public void valueChanged (TreeSelectionEvent pEvent)
    {
      RegistryTreeObject obj = (RegistryTreeObject)mTree.getSelectedRegistryTreeObject();
      // clear up the viewer if non chart object is selected
      if ( obj != null && !obj.isDirectory()) {
        if(obj!=mSelectedChart) {
          mSelectedChart = obj;
          // A chart with a null or empty name is remembered but not opened. Selecting it again
          // will not retry, because it already equals mSelectedChart.
          if(obj.getName()!= null && obj.getName().length()>0) {
            openChart(mSelectedChart);
            mBrowser.updateActionStatus();
            mBrowser.getTree().requestFocus();
          }
        }
      } 
      else {
        mSelectedChart = null;
        mViewer.clearChart();
        mBrowser.updateActionStatus();
      }
    }
    /*valueChanged*/
    
  } /* ChartSelectionListener */
}
/*ChartTask*/
