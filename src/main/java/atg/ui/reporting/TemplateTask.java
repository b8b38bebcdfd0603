/*
 * Provides the chart-template task: a registry tree of templates on one side and a template editor
 * on the other, built from a declarative UI template, plus the browser actions that act on the
 * selected entry. init must run first, because it resolves the template registry name into the
 * static TEMPLATE_REGISTRY that shouldInstall and the browser depend on. getComponent builds
 * everything lazily, once per context. Tree selection changes flow through
 * TemplateSelectionListener into the editor and refresh the enabled state of the actions. Removals
 * and renames in the browser are also reported to the ChartTemplateScheduler component, and a
 * failure there is only printed.
 */
package atg.ui.reporting;

import atg.reporting.template.Template;
import atg.security.StandardAccessRights;
import atg.service.registry.RegistryException;
import atg.service.registry.RegistryTreeObject;
import atg.service.registry.SimpleDOMDescriptor;
import atg.service.registry.secure.RegistrySecurityException;
import atg.ui.common.DevApp;
import atg.ui.common.DevMenu;
import atg.ui.common.DevOptionPane;
import atg.ui.common.DevResourceBundle;
import atg.ui.common.PopupAdapter;
import atg.ui.common.UIUtilities;
import atg.ui.common.model.ProjectModel;
import atg.ui.common.registry.RegistryBrowser;
import atg.ui.common.registry.RegistryTree;
import atg.ui.hub.task.AbstractTask;
import atg.ui.hub.task.TaskInitializationException;
import atg.ui.reporting.model.ReportingTreeObject;
import atg.ui.reporting.tempeditor.TemplateEditor;
import atg.ui.reporting.wizard.ChartTemplateWizard;
import atg.ui.reporting.wizard.TemplateDefinition;
import atg.ui.security.acl.ACLAlert;
import atg.ui.xuill.Xuill;
import atg.xcl.XclContext;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class TemplateTask extends AbstractTask {

  public  static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/TemplateTask.java#2 $$Change: 651448 $";

  public static final String     CHART_TEMPLATE    = ReportingResources.getString ( "chartTemplate" );
  public static final String     DESCRIPTOR_TYPE   = "type";
  public static final String     DESCRIPTOR_TITLE  = "title";
  public static final String     REGISTRY_KEY      = "chartTemplates";
  /**
   * Static and therefore shared by every instance; it stays null until init resolves the registry
   * name for REGISTRY_KEY.
   */
  public static String           TEMPLATE_REGISTRY = null;

  XclContext                     mContext;
  TemplateBrowser                mBrowser;
  RegistryTree                   mTree;
  JLabel                         mLabel;
  TemplateEditor                 mEditor;
  JComponent                     mTaskComponent;
  /**
   * The template currently loaded in the editor, or null when nothing or a folder is selected; the
   * listener compares it by reference to skip reloading the same node.
   */
  RegistryTreeObject             mSelectedTemplate = null;
  DevMenu                        mSecurityMenu;

  /**
   * Set in init; updateActionStatus uses it to decide whether per-entry access rights and the ACL
   * and owner actions apply at all.
   */
  boolean                        mIsRegistrySecured = false;

  /**
   * Collected once in getComponent; the tree popup returns this same array whatever entry was
   * right-clicked.
   */
  Action [ ]                     mTemplateActions;

  Action                         mSaveAction;
  Action                         mDeleteAction;
  Action                         mRenameAction;
  Action                         mDuplicateAction;
  Action                         mSetACLAction;
  Action                         mSetOwnerAction;

  public TemplateTask () {
    super ( "Chart Templates" );
  }

  /////////////////
  //  Lifecycle  //
  /////////////////

  public void
	  init ()                                        
	  throws        TaskInitializationException
  {
    // Both lookups go through the project model's registry client, so the project model must
    // already be set before init is called.
    TEMPLATE_REGISTRY = getProjectModel().getRegistryClient().getRegistryName ( REGISTRY_KEY );    
    mIsRegistrySecured = getProjectModel().getRegistryClient().isRegistrySecured ( TEMPLATE_REGISTRY );
  }

  /**
   * Ask user to save any changes if the current template is 'dirty',
   * return true if the component can be closed.
   **/
  public boolean
	  shutdown ()
  {
    boolean result = true;
    // The prompt appears only after getComponent has built the browser, a template is selected and
    // the editor reports unsaved changes; otherwise the task may close at once.
    if ( mBrowser != null && mSelectedTemplate != null && checkDirtyTemplate() ) {
      Object [ ] name = new Object[] { mSelectedTemplate.getPathname() };
      int option = DevOptionPane.showConfirmDialog(
          DevApp.getMainFrame(),
          MessageFormat.format (
              ReportingResources.getString ( "chartTemplateConfirmSave" ),
              name ),
          ReportingResources.getString ( "chartTemplateSaveTitle" ),
          JOptionPane.YES_NO_CANCEL_OPTION,
          JOptionPane.WARNING_MESSAGE
          );
      // YES saves through the editor before closing, and NO closes without saving; any other
      // answer, such as closing the dialog, also leaves result true.
      if ( option == JOptionPane.YES_OPTION ) {
        mEditor.saveTemplate();
      }
      else if ( option == JOptionPane.CANCEL_OPTION ) {
        // Only CANCEL blocks the shutdown.
        result = false;
      }
    }
    return result;
  }
  
  public void
    destroy ()
  {
    mContext                               = null;
    // Clearing mContext means a later getComponent call would rebuild the whole UI from the
    // template.
    mBrowser                               = null;
  }

  //////////////////////////
  //  Model Change Hooks  //
  //////////////////////////

  public void setProjectModel ( ProjectModel pProjectModel )
  {
    super.setProjectModel ( pProjectModel );
    // Before getComponent runs, the browser and editor do not exist, so only the superclass keeps
    // the model; getComponent hands it to them when it creates them.
    if ( mBrowser != null ) mBrowser.setProjectModel ( pProjectModel );
    if ( mEditor  != null ) mEditor .setProjectModel ( pProjectModel );
  }

  // Only install the task when the template registry is available.

  public boolean shouldInstall ()
  {
    // Because init assigns TEMPLATE_REGISTRY, this returns false if it is asked before init, or if
    // the registry client found no registry for REGISTRY_KEY.
    if (TEMPLATE_REGISTRY == null) return false;
    return true;
  }
  
  /////////////
  //  Hooks  //
  /////////////

  public JComponent
	  getComponent ()
  {
    // Runs only on the first call, or after destroy; later calls reuse the context that is already
    // built.
    if ( mContext == null ) {
      mContext = new XclContext();
      mContext.putElement ( "Task", this );
      // The Xuill template fills mContext with named elements; the names read below must match
      // those defined there, or the casts get null and the later calls fail.
      Xuill.getTemplate ( "atg.ui.reporting.TemplateBrowserTemplate" ).buildContext ( mContext );

      // Grab information from context.
      mLabel                        = (JLabel)              mContext.getElement ( "TemplateLabel" );

      mSaveAction                   = (Action)              mContext.getElement ( "SaveTemplate" );
      mDeleteAction                 = (Action)              mContext.getElement ( "delete" );
      mRenameAction                 = (Action)              mContext.getElement ( "Rename" );
      mDuplicateAction              = (Action)              mContext.getElement ( "Duplicate" );
      mSetOwnerAction               = (Action)              mContext.getElement ( "SetOwner" );
      mSetACLAction                 = (Action)              mContext.getElement ( "SetACL" );

      // The six actions are kept together so that the popup adapter and updateActionStatus work on
      // the same set.
      mTemplateActions              = new Action[] {   mSaveAction, 
                                                       mDeleteAction,
                                                       mRenameAction,
                                                       mDuplicateAction,
                                                       mSetOwnerAction,
                                                       mSetACLAction
                                                   };
      mTree                         = (RegistryTree)        mContext.getElement( "TemplateTree" );

      // Selection changes load the template into the editor, or clear it, through
      // TemplateSelectionListener.
      mTree.getSelectionModel().addTreeSelectionListener( new TemplateSelectionListener() );
      mTree.setCellRenderer( new TemplateTreeCellRenderer() );
      // Every popup offers the full action list with no default action; whether each one is
      // enabled comes from updateActionStatus, not from the clicked node.
      mTree.addPopupAdapter
      ( new PopupAdapter() {
          public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/TemplateTask.java#2 $$Change: 651448 $";
          public Action[] getActions ( Object sel ) {
            return mTemplateActions;
          }
          public Action  getDefaultAction ( Object sel ) {
            return null;
          }
        }
      );
      
      JSplitPane    splitPane     = (JSplitPane)          mContext.getElement ( "SplitPane" );
      splitPane.setBorder ( null );
      
      mEditor                       = (TemplateEditor)      mContext.getElement ( "TemplateEditor" );
      
      // Update information.
      mEditor.setProjectModel ( getProjectModel() );

      mBrowser                      = new TemplateBrowser   ( TEMPLATE_REGISTRY, getProjectModel(), mTree );
      mContext.putElement ( "Browser", mBrowser );
      // With nothing selected yet, this disables all six actions.
      mBrowser.updateActionStatus();
    }

    // Read on every call, so the returned component always comes from the current context.
    mTaskComponent = (JComponent) mContext.getElement( "TaskComponent" );
    return mTaskComponent;
  }

  public XclContext
      getMenuDefinition ()
  {
    // Returns null until getComponent has built the context.
    return mContext;
  }

  public void newTemplate () {
    mBrowser.newItem();
  }

  public void saveTemplate () {
    // Does nothing when no template is selected; the selected node's pathname names the browser
    // entry that is refreshed after saving.
    if ( mSelectedTemplate != null ) saveTemplate ( mSelectedTemplate.getPathname(), mEditor.getTemplate() );
  }

  public void saveTemplate ( String pTemplateName, Template pTemplate ) {
    // The editor saves its own current template, and then the browser entry for pTemplateName is
    // refreshed. Any exception is printed and shown to the user, and not passed to the caller.
    try {
      // Save in registry.
      mEditor.saveTemplate();
      mBrowser.updateItem ( pTemplateName );
    }
    catch ( Exception exc ) {
      exc.printStackTrace();
      DevOptionPane.showMessageDialog ( DevApp.getMainFrame(), exc.toString(),
                                        ReportingResources.getString ( "chartTemplateSaveTitle" ),
                                        JOptionPane.ERROR_MESSAGE );
    }
  }

  public void openTemplate ( RegistryTreeObject pTemplate ) {
    try {
      // The cast assumes that tree nodes are ReportingTreeObjects; a failed load is only printed,
      // so the editor keeps its previous contents.
      mEditor.setTemplate ( (ReportingTreeObject)pTemplate );
    }
    catch ( IOException ioe ) {
      ioe.printStackTrace();
    }
  }

  public boolean checkDirtyTemplate ()
  {
    return mEditor.isDirty();
  }

  public void refresh () {
    mEditor.refresh();
    mBrowser.refresh();
  }

  public void setACL () {
    // Passes the current tree selection, which may be a folder or null; the browser decides what
    // to do with it.
    mBrowser.setACL ( mTree.getSelectedRegistryTreeObject() );
  }

  public void setOwner () {
    mBrowser.setOwner ( mTree.getSelectedRegistryTreeObject() );
  }
  
  ///////////////////////
  //  Browser Methods  //
  ///////////////////////

  public class TemplateBrowser extends RegistryBrowser {

    public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/TemplateTask.java#2 $$Change: 651448 $";

    public TemplateBrowser ( String pRegistryName, ProjectModel pProjectModel, RegistryTree pRegistryTree ) {
      super ( pRegistryName, pProjectModel, pRegistryTree );
      // Replaces the inherited resource bundle so that browser texts come from the template
      // registry resources.
      mResources = DevResourceBundle.getBundle ( "atg.ui.reporting.TemplateRegistryResources" );
    }

    public boolean removeItem ( String pPathname ) {
      // The scheduler is told of the removal only when the registry removal succeeded; a scheduler
      // failure is printed and does not change the returned result.
      boolean removed = super.removeItem ( pPathname );
      if ( removed ) {
        Class  [ ] types = new Class  [ ] { String.class, Boolean.class };
        Object [ ] args  = new Object [ ] { pPathname, Boolean.FALSE };
        try {
          TemplateTask.this.getProjectModel().getComponentClient().invokeComponentMethod ( "/atg/reporting/ChartTemplateScheduler", "scheduleTemplate", types, args, false );
        }
        catch ( Exception exc ) {
          exc.printStackTrace();
        }
      }
      return removed;
    }

    public boolean
    removeFolderItemNotification ( String pPathname )
    {
        // Sends the same scheduler call as removeItem for a removed folder path and always reports
        // success, whatever the call does.
        Class  [ ] types = new Class  [ ] { String.class, Boolean.class };
        Object [ ] args  = new Object [ ] { pPathname, Boolean.FALSE };
        try {
          TemplateTask.this.getProjectModel().getComponentClient().invokeComponentMethod ( "/atg/reporting/ChartTemplateScheduler", "scheduleTemplate", types, args, false );
        }
        catch ( Exception exc ) {
          exc.printStackTrace();
        }
      return true;
    }
      
    public boolean renameItem ( String pSrcPathname, String pDestPathname ) {
      // After a successful rename, the scheduler is called first for the old path and then for the
      // new one, each with Boolean.FALSE.
      boolean renamed = super.renameItem ( pSrcPathname, pDestPathname );
      if ( renamed ) {
        Class  [ ] types = new Class  [ ] { String.class, Boolean.class };
        try {
          Object [ ] args  = new Object [ ] { pSrcPathname, Boolean.FALSE };
          TemplateTask.this.getProjectModel().getComponentClient().invokeComponentMethod ( "/atg/reporting/ChartTemplateScheduler", "scheduleTemplate", types, args, false );
        }
        catch ( Exception exc ) {
          exc.printStackTrace();
        }

        // A separate try means that a failure for the old path still lets the new path be sent.
        try {
          Object [ ] args  = new Object [ ] { pDestPathname, Boolean.FALSE };
          TemplateTask.this.getProjectModel().getComponentClient().invokeComponentMethod ( "/atg/reporting/ChartTemplateScheduler", "scheduleTemplate", types, args, false );
        }
        catch ( Exception exc ) {
          exc.printStackTrace();
        }
      }
      return true;
    }
      public boolean
      renameFolderItemNotification ( String pSrcPathname, String pDestPathname )
      {
          // Same pair of scheduler calls as renameItem, old path then new path, each failure
          // printed on its own; it always returns true.
          Class  [ ] types = new Class  [ ] { String.class, Boolean.class };
          try {
              Object [ ] args  = new Object [ ] { pSrcPathname, Boolean.FALSE };
              TemplateTask.this.getProjectModel().getComponentClient().invokeComponentMethod( "/atg/reporting/ChartTemplateScheduler", "scheduleTemplate", types, args, false);
          }
          catch ( Exception exc ) {
              exc.printStackTrace();
          }
          
          try {
              Object [ ] args  = new Object [ ] { pDestPathname, Boolean.FALSE };
              TemplateTask.this.getProjectModel().getComponentClient().invokeComponentMethod( "/atg/reporting/ChartTemplateScheduler", "scheduleTemplate", types, args, false);
          }
          catch ( Exception exc ) {
              exc.printStackTrace();
          }
          return true;
      }
    
    public String newItemPicker ( RegistryTreeObject pParent, boolean pRename ) {
      String pathname = null;
      // Renames use the inherited name picker; only new entries go through the chart template
      // wizard.
      if ( pRename ) {
        pathname = super.newItemPicker ( pParent, pRename );
      }
      else {
        // A null definition from the wizard leaves pathname null, so no registry entry is created.
        TemplateDefinition definition = ChartTemplateWizard.getTemplateDefinition ( UIUtilities.getFrameAncestor ( mTaskComponent ),
                                                                                    TemplateTask.this.getProjectModel(),
                                                                                    (ReportingTreeObject)pParent );
        if ( definition != null ) {
          try {
            pathname = definition.getPathname();
            Map map = new HashMap();
            // The new descriptor records only the template type under "type"; DESCRIPTOR_TITLE is
            // not set here.
            map.put ( DESCRIPTOR_TYPE, definition.getType_2() );
            // Create a new template in the registry.
            SimpleDOMDescriptor descriptor = new SimpleDOMDescriptor ( pathname, map );
            if ( TemplateTask.this.getProjectModel().getRegistryClient().putItem ( TEMPLATE_REGISTRY, pathname, descriptor ) ) {
            }
          }
          catch ( RegistryException re ) {
            // No entry was created, so no pathname is returned. Only security failures are
            // reported to the user. Other RegistryExceptions are printed.
            pathname = null;
            if ( re instanceof RegistrySecurityException ) {
               ACLAlert.securityViolation ( re );
            }
            else {
              re.printStackTrace();
            }
          }
        }
      }
      return pathname;
    }

    public RegistryTreeObject createItem ( String pName ) {
      // Looks the entry up again in the registry; on any RegistryException it returns null, and a
      // security failure is also shown as an ACL alert.
      RegistryTreeObject descriptor = null;
      try {
        descriptor = getItem ( pName );
      }
      catch ( RegistryException re ) {
        if ( re instanceof RegistrySecurityException ) {
          ACLAlert.securityViolation ( re );
        }
        else {
          re.printStackTrace();
        }
      }
      return descriptor;
    }

    public void updateActionStatus () {
      RegistryTreeObject selection = getTree().getSelectedRegistryTreeObject();
      if ( selection != null )
      {
        // True when the registry is secured but this entry is not; for example a secured registry,
        // an unsecured entry and no WRITE right still enable Save. In an unsecured registry this
        // is false, and only the access rights decide.
        boolean isUnSecure = ( mIsRegistrySecured && ( ! selection.isSecured())) ;
        mSaveAction.setEnabled( isUnSecure || selection.hasAccess( StandardAccessRights.WRITE ));
        mDeleteAction.setEnabled( isUnSecure || selection.hasAccess( StandardAccessRights.DESTROY ));
        // The delete and rename actions change their menu name and tooltip depending on whether a
        // folder or a template is selected.
        String actionText = selection.isDirectory() ? ReportingResources.getString("deleteFolder") :
                                                ReportingResources.getString("deleteTemplate");
        mDeleteAction .putValue("MenuName", actionText); 
        mDeleteAction .putValue("ToolTip", actionText); 
        mRenameAction.setEnabled( isUnSecure || selection.hasAccess( StandardAccessRights.RENAME ));
        actionText = selection.isDirectory() ?  ReportingResources.getString("renameFolder") :
          ReportingResources.getString("renameTemplate");
        mRenameAction.putValue("MenuName", actionText);
        mRenameAction.putValue("ToolTip", actionText);
        // Duplicate depends only on the entry being a template, not on access rights.
        mDuplicateAction.setEnabled( ! selection.isDirectory() );
        // ACL and owner actions need a secured registry, a secured entry and the matching read
        // right; any one missing disables them.
        mSetACLAction.setEnabled( mIsRegistrySecured && selection.isSecured() &&  selection.hasAccess( StandardAccessRights.READ_ACL ));
        mSetOwnerAction.setEnabled( mIsRegistrySecured && selection.isSecured() &&  selection.hasAccess( StandardAccessRights.READ_OWNER ));  
      }
      else {
        // With no selection, every template action is disabled.
        mSaveAction.setEnabled( false );
        mDeleteAction.setEnabled( false );
        mRenameAction.setEnabled( false );
        mDuplicateAction.setEnabled( false );
        mSetACLAction.setEnabled( false );
        mSetOwnerAction.setEnabled( false );
      }
    }
  }

  class TemplateSelectionListener
  implements TreeSelectionListener {
    
    public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/TemplateTask.java#2 $$Change: 651448 $";

    public void valueChanged ( TreeSelectionEvent e ) {
      RegistryTreeObject sel = mTree.getSelectedRegistryTreeObject();
      // A null or folder selection clears the editor and forgets the current template.
      if ( sel == null ||
           sel.isDirectory() )
      {
        // No template selected, clear the editor.
        mSelectedTemplate = null;
        mEditor.clearTemplate();
        mBrowser.updateActionStatus();
      }
      else
      {
        // Reselecting the same node object does nothing, so unsaved edits in the editor are not
        // reloaded over.
        if ( sel != mSelectedTemplate )
        {
          // Load the new selection.
            mSelectedTemplate = sel;
          // A node with a null or empty name becomes mSelectedTemplate but is not opened, and the
          // action states are not refreshed.
          if ( mSelectedTemplate.getName() != null && mSelectedTemplate.getName().length() > 0 ) {
            openTemplate( mSelectedTemplate );
            mBrowser.updateActionStatus();
            mBrowser.getTree().requestFocus();
          }
        }
      }
    }
  }

}
