package atg.workflow;

import atg.core.util.SoftUnsynchronizedHashtable;
import atg.security.Persona;
import atg.security.User;
import atg.service.dynamo.LangLicense;

import java.util.Dictionary;
import java.util.ResourceBundle;

/**
 * This static factory is used to retrieve or create workflow view objects. 
 * A workflow view can be created on behalf of a User, for a Persona, or as 
 * a global view.
 *
 * @see WorkflowManagerImpl
 */
public class WorkflowViewFactory 
{
  /** CLASS VERSION **/
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/WorkflowViewFactory.java#2 $$Change: 651448 $";

  ///////////////////////////////////////////////////////////////////////////
  //-------------------------------------
  // Constants

  /** 
   * The name of the workflow's resource bundle.
   */
  static final String RESOURCE_NAME = "atg.workflow.WorkflowResources";


  ///////////////////////////////////////////////////////////////////////////
  // Fields

  /**
   * Resource bundle for the licensed default locale.
   */
  static ResourceBundle sResourceBundle 
    = ResourceBundle.getBundle (RESOURCE_NAME,LangLicense.getLicensedDefault());

  /**
   * This is a map of WorkflowView instances associated with specific users.  
   * Entries are softly held, so views may be reclaimed by the GC.
   */
  static Dictionary sUserViews = new SoftUnsynchronizedHashtable();
    
  /**
   * This is a map of WorkflowView instances associated with specific personas.  
   * Entries are softly held, so views may be reclaimed by the GC.
   */
  static Dictionary sPersonaViews = new SoftUnsynchronizedHashtable();

  /**
   * This static field represents the global WorkflowView instance.
   */
  static WorkflowViewImpl sGlobalView = null;


  ///////////////////////////////////////////////////////////////////////////
  // Methods

  /**
   * This method returns a WorkflowView for a specific User.  An existing 
   * WorkflowView for the user is returned if one exists; otherwise a new one 
   * is created, initialized and returned.
   *
   * @param pUser The user on whose behalf the WorkflowView is created.
   * @param pWorkflowManager The workflow manager used to initialize a new view.
   */
  public static synchronized WorkflowView createWorkflowView (User pUser,
                                                 WorkflowManagerImpl 
                                                   pWorkflowManager) 
  {
    // Entries are softly held and may be reclaimed, so a user can get a new view instance after an
    // earlier one was collected.
    WorkflowViewImpl view = (WorkflowViewImpl) sUserViews.get (pUser);
    if (view == null) {
      view = new WorkflowViewImpl (pUser);
      // The view is initialized before it is cached, so any view found in the cache is already
      // wired to a manager.
      initializeView (view, pWorkflowManager);
      // The check and the put run under the class lock, so concurrent callers for the same
      // user share a single cached view.
      sUserViews.put (pUser, view);
    }
    return view;
  }
    

  /**
   * This method returns a WorkflowView for a specific Persona.  An existing 
   * WorkflowView for the persona is returned if one exists; otherwise a new 
   * one is created, initialized and returned.
   *
   * @param pPersona The persona for which the WorkflowView is created.
   * @param pWorkflowManager The workflow manager used to initialize a new view.
   */
  public static synchronized WorkflowView createWorkflowView (Persona pPersona,
                                                 WorkflowManagerImpl 
                                                   pWorkflowManager) 
  {
    // The persona cache follows the same rules as the user cache: soft entries, and the view is
    // initialized before it is stored.
    WorkflowViewImpl view = (WorkflowViewImpl) sPersonaViews.get (pPersona);
    if (view == null) {
      view = new WorkflowViewImpl (pPersona);
      initializeView (view, pWorkflowManager);
      sPersonaViews.put (pPersona, view);
    }
    return view;
  }
    

  /**
   * This method returns the global WorkflowView.  If a global view has been 
   * previously created it will be returned back to the caller.
   *
   * @param pWorkflowManager The workflow manager used to initialize a new view.
   */
  public static synchronized WorkflowView createGlobalWorkflowView (WorkflowManagerImpl 
                                                         pWorkflowManager)
  {
    // The global view is created only once. On later calls pWorkflowManager is ignored, and the
    // view keeps the manager it was first given.
    if (sGlobalView == null) {
      sGlobalView = new WorkflowViewImpl (true);
      initializeView (sGlobalView, pWorkflowManager);
    }
    return sGlobalView;
  }


  /**
   * This method is called to initialize all created workflowView's with 
   * data and input from the workflow manager.
   *
   * @param pWorkflowView the workflowView that should be initialized.
   * @param pWorkflowManager the workflowManager whose input and data 
   *   should be used to initialize the supplied view.
   */
  static void initializeView (WorkflowViewImpl pWorkflowView,
                              WorkflowManagerImpl pWorkflowManager)
  {
    // The manager's collaborators are copied onto the view at this moment, so the view holds the
    // objects the manager had when the view was made.
    pWorkflowView.setWorkflowManager (pWorkflowManager);
    pWorkflowView.setWorkflowMessageSource 
      (pWorkflowManager.getWorkflowMessageSource());
    pWorkflowView.setProcessManager (pWorkflowManager.getProcessManager());
    pWorkflowView.setDefinitionRegistry 
      (pWorkflowManager.getDefinitionRegistry());
    pWorkflowView.setUserDirectoryUserAuthority 
      (pWorkflowManager.getUserDirectoryUserAuthority());
  }


} // WorkflowViewFactory
