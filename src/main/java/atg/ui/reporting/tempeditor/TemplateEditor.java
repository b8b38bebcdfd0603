/*
 * A Swing panel that edits one report template at a time. setTemplate first saves the current
 * SectionsPanel. It then looks the template up by pathname, in a soft-reference cache or else
 * through the registry client, and builds a new SectionsPanel around it. saveTemplate and
 * generateTemplate also flush the panel's edits before writing the template back to the registry
 * and invoking a scheduler component by method name. A successful generate then switches the hub
 * to the Charts task and selects the chart it produced. updateModel builds the ordered list of
 * editor names that getNextEditor, isLastEditor and isNextToLastEditor step through.
 */
package atg.ui.reporting.tempeditor;

import atg.reporting.template.ChartType;
import atg.reporting.template.CollageTemplate;
import atg.reporting.template.Template;
import atg.service.registry.RegistryException;
import atg.service.registry.secure.RegistrySecurityException;
import atg.ui.common.DevOptionPane;
import atg.ui.common.FontUtilities;
import atg.ui.common.UIUtilities;
import atg.ui.common.model.ProjectModel;
import atg.ui.common.model.RegistryClient;
import atg.ui.hub.Hub;
import atg.ui.reporting.ChartTask;
import atg.ui.reporting.ReportingResources;
import atg.ui.reporting.TemplateTask;
import atg.ui.reporting.model.ReportingTreeObject;
import atg.ui.security.acl.ACLAlert;
import atg.xcl.XclContext;
import atg.xcl.XclObject;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Rectangle;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JViewport;

public class TemplateEditor
  extends JPanel
  implements XclObject 
{
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/tempeditor/TemplateEditor.java#2 $$Change: 651448 $";
  
  //---------------------------------------------------------------------------       
  XclContext mXclContext;
  ProjectModel mProjectModel;
  /**
   * Maps a template pathname to a SoftReference holding the Template, so an entry the collector
   * clears is fetched again from the registry; refresh empties it.
   */
  Map mTemplatesCache; 
  

  /**
   * The template being edited, or null when none is loaded or the last lookup failed; saveTemplate
   * and generateTemplate return early when it is null.
   */
  Template mCurrentTemplate;
  
  /**
   * Tree node whose pathname is the registry key for the template; whether it is null decides the
   * SectionsPanel's visibility through setTemplateObject.
   */
  ReportingTreeObject mTemplateObject;
  
  /**
   * Replaced by a new panel on each successful setTemplate; the panel built in the constructor has
   * no template.
   */
  SectionsPanel mSectionsPanel;
  /**
   * Ordered editor names for stepping through sections; stays null until updateModel receives a
   * ChartType or CollageTemplate.
   */
  List mEditors;


  //---------------------------------------------------------------------------       
  public  TemplateEditor ()
  {
    // Leaves the project model null, so setProjectModel must be called before the registry-backed
    // load, save or generate runs.
    this ( null );
  }

  public TemplateEditor ( ProjectModel pModel )
  { 
    setProjectModel ( pModel );
    
    setLayout ( new BorderLayout() );
    setFont ( FontUtilities.getRegisteredFont ( "defaultFont" ) );
    
    mTemplatesCache = new HashMap (); 

    // An empty panel is installed at once, so setTemplateObject and the save calls always have a
    // panel to work on before any template is loaded.
    mSectionsPanel = new SectionsPanel ( this );
    add ( mSectionsPanel, BorderLayout.CENTER );
  }

  // *** XCLObject interface ***
  //---------------------------------------------------------------------------
  public void setContext ( XclContext pContext )
  {
    mXclContext = pContext;
  }

  //---------------------------------------------------------------------------
  public XclContext getXclContext ()
  {
    return mXclContext;
  }
  
  //---------------------------------------------------------------------------
  public ProjectModel getProjectModel ()
  {
    return mProjectModel;
  }

  //---------------------------------------------------------------------------
  public void setProjectModel ( ProjectModel pProjectModel )
  {
    mProjectModel = pProjectModel;
  }

  //---------------------------------------------------------------------------
  public void updateModel ( final Object pObject )
  {
    // Null, or an object of any other type, leaves mEditors unchanged.
    if (pObject != null){
      if(pObject instanceof ChartType){
        ChartType descriptor = (ChartType) pObject;
        String[] editors = descriptor.getEditors();
        // A fresh list replaces the previous sequence, and the order of getEditors() becomes the
        // step order.
        mEditors = new ArrayList();
        for(int i = 0; i < editors.length; i++)
          mEditors.add(editors[i]);
      }
      else if(pObject instanceof CollageTemplate){
        mEditors = new ArrayList();
        mEditors.add("CollageEditor");
        mEditors.add("TimeEditor");
        mEditors.add("MoreEditor");
      }
    }
  } 
 
  //---------------------------------------------------------------------------
  public void update (  )
  {
    // Inside a scroll pane the direct parent is the viewport, so the scroll pane one level up is
    // validated so that its scrollbars follow the new size.
    Container parent = getParent();
    
    if ( parent instanceof JViewport )
    {
      parent = parent.getParent();
    }
    
    parent.validate();
    parent.repaint();
  } 
 
  //---------------------------------------------------------------------------
  public Section next (  )
  {
    return mSectionsPanel.next();
  } 

  //---------------------------------------------------------------------------
  public void scroll ( Section pSection )
  {
    // Scrolls only when this panel is a viewport's view; otherwise the call does nothing.
    Container container = getParent();
    
    if ( container instanceof JViewport )
    {
      JViewport view = ( JViewport ) container;
      
      view.scrollRectToVisible( pSection.getBounds () );
    }
  } 
 
  //---------------------------------------------------------------------------
  public void scroll ( Rectangle pRect )
  {
    Container container = getParent();
    
    if ( container instanceof JViewport )
    {
      JViewport view = ( JViewport ) container;
      
      view.scrollRectToVisible( pRect );
    }
  } 
 
  //---------------------------------------------------------------------------
  public void reset ( Section pSection )
  {
    mSectionsPanel.reset( pSection );
  } 

  //---------------------------------------------------------------------------
  public void setNextFocus ( Section pSection )
  {
    mSectionsPanel.setNextFocus( pSection );
  } 
  
  //---------------------------------------------------------------------------
  public void setPreviousFocus ( Section pSection )
  {
    mSectionsPanel.setPreviousFocus( pSection );
  } 

  /**
   * A null current name returns the first entry. A matching name returns the entry after it, or
   * null if it is the last. An unknown name, or no list, gives null. With the collage list,
   * TimeEditor yields MoreEditor and MoreEditor yields null.
   */
  public String getNextEditor(String pCurrentEditor)
  {
    if (mEditors != null){
      for (Iterator it = mEditors.iterator(); it.hasNext(); ){
        String e = (String)it.next();
        if (pCurrentEditor == null){
          return e;
        }
        else if (e != null && e.equals(pCurrentEditor)){
          if (it.hasNext())
            return (String)it.next();
          else
            return null;
        }
      }
    }
    return null;
  }

  /**
   * Only the first match is checked: with the collage list, MoreEditor gives true, TimeEditor
   * gives false, and an unknown name gives false.
   */
  public boolean isLastEditor(String pEditor)
  {
    boolean ret = false;
    if (mEditors != null){
      for (Iterator it = mEditors.iterator(); it.hasNext(); ){
        String e = (String)it.next();
        if (e != null && e.equals(pEditor)){
          ret = !it.hasNext();
          break;
        }
      }
    }
    return ret;
  }

  /**
   * Steps one entry past the match and checks that nothing follows it: TimeEditor in the collage
   * list gives true, while MoreEditor gives false because nothing follows it.
   */
  public boolean isNextToLastEditor(String pEditor)
  {
    boolean ret = false;
    if (mEditors != null){
      for (Iterator it = mEditors.iterator(); it.hasNext(); ){
        String e = (String)it.next();
        if (e != null && e.equals(pEditor)){
          if(it.hasNext()){
            it.next(); 
            ret = !it.hasNext();
          }
          break;
        }
      }
    }
    return ret;
  }

  //---------------------------------------------------------------------------
  public Template getTemplate ()
  {
    return mCurrentTemplate;
  } 

  //---------------------------------------------------------------------------
  public void clearTemplate (  )
  {
    // Only hides the sections panel; mCurrentTemplate is left as it was.
    setTemplateObject ( null );
    
    revalidate();
    repaint();
  } 

  //---------------------------------------------------------------------------
  public void setTemplate ( ReportingTreeObject pTemplateObject ) 
          throws IOException
  {
    // Ended in the finally block, so the busy state is cleared on every exit, including the
    // IOException path.
    UIUtilities.startBusyOperation ( this );
    
    try
    {
      // Pending edits of the previous template are flushed into it before the panel is replaced.
      if ( mSectionsPanel != null ){
        mSectionsPanel.save();
      }
      
      setTemplateObject ( pTemplateObject );
      // Cleared first, so a failed lookup leaves no earlier template for save or generate to act
      // on.
      mCurrentTemplate = null;
      String pathname = pTemplateObject.getPathname();
      Template template = null;
      
      // A SoftReference whose template was collected returns null here, and the code then falls
      // through to the registry fetch.
      Object object = mTemplatesCache.get ( pathname );
      if ( object != null )
      {
        SoftReference ref = ( SoftReference ) object;
        
        template = ( Template ) ref.get();
      }
      
      if ( template == null )
      {
        RegistryClient client = mProjectModel.getRegistryClient ();
        object = client.getItem ( TemplateTask.TEMPLATE_REGISTRY, pathname );
        
        // A missing item, or one that is not a Template, is treated as not found.
        if ( ( object != null ) && 
             ( object instanceof Template )  )
        {
          template =  ( Template ) object;
          // The pathname and descriptor are attached before caching, so later cache hits carry
          // them too.
          template.setPathname ( pathname );
          template.setTemplateDescriptor ( pTemplateObject.getDescriptor () );
          mTemplatesCache.put ( pTemplateObject.getPathname(), 
                                new SoftReference ( template ) );
        }
      }
       
      if ( template == null )
      {
        // Reports the node's name as not found and removes all children, leaving nothing to edit.
        DevOptionPane.showMessageDialog 
          ( UIUtilities.getFrameAncestor ( TemplateEditor.this ),
            MessageFormat.format 
               ( ReportingResources.getString ( "chartTemplateErrorNotFound" ),
                 pTemplateObject.getName() ),
                 ReportingResources.getString ( "chartTemplateErrorTitle" ),
                                            0 );
        
        removeAll();
      }
      else
      {
        mCurrentTemplate = template;
        
        removeAll();
        
        // The new panel is built around the loaded template; update then revalidates the enclosing
        // container.
        mSectionsPanel = new SectionsPanel ( this, mCurrentTemplate );
        add ( mSectionsPanel, BorderLayout.CENTER );
        
        update ();
      }
    }
    catch ( RegistryException re )
    {
      // Registry errors are not rethrown: security violations raise the ACL alert and other errors
      // are printed.
      handleRegistryException ( re );
    }
    
    finally
    {
      UIUtilities.endBusyOperation ( this );
    }
  } 

  //---------------------------------------------------------------------------
  public void saveTemplate ()
  {
    UIUtilities.startBusyOperation ( this );
    
    try
    {
      // Edits are flushed even when no template is loaded; the early return still runs the finally
      // block.
      if ( mSectionsPanel != null ){
        mSectionsPanel.save ();
      }
      
      if ( mCurrentTemplate == null )
        return;
      
      String pathname = mTemplateObject.getPathname();
      
      getProjectModel ().getRegistryClient ().
        putItem ( TemplateTask.TEMPLATE_REGISTRY, pathname, mCurrentTemplate );
      
      // Types and arguments match by position, so scheduleTemplate receives the pathname and TRUE.
      // A failure here is only printed and does not stop the dirty flag from being cleared.
      Class[] types = { String.class, Boolean.class };
      Object[] args = { pathname, Boolean.TRUE };
      try{
        getProjectModel ().getComponentClient().invokeComponentMethod (
            "/atg/reporting/ChartTemplateScheduler", "scheduleTemplate", types, args, false);
      }
      catch(Exception e){
        e.printStackTrace();
      }
      // Reached only if putItem succeeded, because a RegistryException skips straight to the
      // handler.
      setDirty(false);
    }
    
    catch ( RegistryException re )
    {
      handleRegistryException ( re );
    }
    
    finally
    {
      UIUtilities.endBusyOperation ( this );
    }
  } 

  //---------------------------------------------------------------------------
  public void generateTemplate ()
  {
    UIUtilities.startBusyOperation ( this );
    
    try
    {
      if ( mSectionsPanel != null ){
        mSectionsPanel.save ();
      }
      
      String pathname = mTemplateObject.getPathname();
      
      if ( mCurrentTemplate == null )
        return;
      
      // The registry copy is rewritten only when edits are marked dirty; otherwise generation uses
      // the stored item.
      if(isDirty()){
        getProjectModel ().getRegistryClient ().
          putItem ( TemplateTask.TEMPLATE_REGISTRY, pathname, mCurrentTemplate );
      }
      
      Class[] types = { String.class };
      Object[] args = { pathname };
      
      try{
        Object object = getProjectModel ().getComponentClient().
            invokeComponentMethod ("/atg/reporting/ChartTemplateScheduler",
                "generateTemplate", types, args, false);
        // The result is taken as the chart's name; null means there is no chart to show.
        String chart = (String)object;
        if(chart != null){
          Hub.selectTask("Charts");
          ChartTask task = (ChartTask)getProjectModel ().getTaskManager().getTask("Charts");
          task.refreshAndSelect(chart);
        }
      }
      catch(Exception e){
        // Unlike scheduling in saveTemplate, a generation failure is also shown to the user, with
        // the exception text.
        e.printStackTrace();
        DevOptionPane.showMessageDialog 
          ( UIUtilities.getFrameAncestor ( TemplateEditor.this ),
            e.toString(),
            ReportingResources.getString ( "chartTemplateErrorTitle" ),
            0 );
      }
    }
    
    catch ( RegistryException re )
    {
      handleRegistryException ( re );
    }
    
    finally
    {
      UIUtilities.endBusyOperation ( this );
    }

  }
  
  //---------------------------------------------------------------------------
  void setTemplateObject ( ReportingTreeObject pTemplateObject )
  {
    mTemplateObject = pTemplateObject;
    
    mSectionsPanel.setVisible ( ( mTemplateObject != null ) );
  }

  //---------------------------------------------------------------------------
  public ReportingTreeObject getTemplateObject ()
  {
    return mTemplateObject;
  }

  //---------------------------------------------------------------------------
  public void refresh (  )
  {
    // Drops every cached template so the next setTemplate fetches from the registry, and also
    // refreshes the shared ValueEditor state.
    mTemplatesCache.clear();
    
    ValueEditor.refresh();
  }
  
  /**
   * Set through setDirty; saveTemplate clears it after a successful write, and generateTemplate
   * reads it to decide whether to write first.
   */
  boolean mDirty = false;
  public boolean isDirty(){
    return mDirty;
  }
  public void setDirty(boolean pDirty){
    mDirty = pDirty;
  }



  //---------------------------------------------------------------------------
  public boolean copyTemplates ( ReportingTreeObject[] pTemplates,
                                 String pDestination )
  { 
    return false;
  }
  
  //---------------------------------------------------------------------------
  public boolean copyTemplate ( String pSource,
                                String pDestination )
  { 
    return false;
  }
 
  //---------------------------------------------------------------------------
  public boolean renameTemplates ( ReportingTreeObject[] pTemplates,
                                   String pDestination )
  { 
    return false;
  }
  
  //---------------------------------------------------------------------------
  private void handleRegistryException ( RegistryException pException )
  {
    if ( ( Object ) pException instanceof RegistrySecurityException )
    {
      ACLAlert.securityViolation ( pException );
    }
    else
    {
      pException.printStackTrace();
    }
  } 




} // TemplateEditor
