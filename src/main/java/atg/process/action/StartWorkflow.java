package atg.process.action;

import atg.core.util.ResourceUtils;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.security.Persona;
import atg.service.dynamo.LangLicense;
import atg.userdirectory.User;
import atg.userdirectory.UserDirectory;
import atg.userdirectory.UserDirectoryUserAuthority;
import atg.workflow.WorkflowManager;
import atg.workflow.WorkflowView;

import java.util.Map;
import java.util.ResourceBundle;

/**
 * Starts a workflow process through a WorkflowView chosen by the optional starter ID. configure
 * requires all three services to be present.
 */
public class StartWorkflow
  extends ActionImpl
{
  //----------------------------------------------------------------------
  // class variables 

  /**
   * Class version string
   */
  public static String CLASS_VERSION = 
   "$Id: //product/DSS/version/10.0.3/Java/atg/process/action/StartWorkflow.java#2 $$Change: 651448 $";


  //----------------------------------------------------------------------
  // constants

  /** Resource name for message strings */
  static final String RESOURCE_NAME = "atg.process.ProcessResources";

  /** Resource bundle for message strings */
  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(RESOURCE_NAME,
      LangLicense.getLicensedDefault());

  /** Param name of the subject process to run. */
  public static final String PARAM_PROCESS_NAME = "processName";

  /** Param name of the id of the workflow subject to use. */
  public static final String PARAM_WORKFLOW_SUBJECT_ID = "workflowSubjectId";

  /** Param name of the segment in the process to run. */
  public static final String PARAM_SEGMENT_NAME = "segmentName";

  /** Param name of the starter ID for the workflow process. */
  public static final String PARAM_STARTER_ID = "starterId";

  /** Param name of the error response value to use. */
  public static final String PARAM_ERROR_RESPONSE = "errorResponse";


  //----------------------------------------------------------------------
  // members 

  private WorkflowManager mWorkflowManager;
  private UserDirectory mUserDirectory;
  private UserDirectoryUserAuthority mUserDirectoryUserAuthority;


  //----------------------------------------------------------------------
  // ActionImpl methods
  //----------------------------------------------------------------------

  /**
   * Store the StartWorkflowConfiguration specified in the configuration.
   */
  public void configure( Object pConfiguration )
    throws ProcessException
  {
    // The checks run in the order authority, workflow manager, user directory. The first one that
    // is missing throws, and the later ones are not read.
    StartWorkflowConfiguration config = (StartWorkflowConfiguration)pConfiguration;

    mUserDirectoryUserAuthority = config.getUserDirectoryUserAuthority();

    if( mUserDirectoryUserAuthority == null ) {
      String message = getMessage( "startWorkflowNoUserDirectoryUserAuthority",
                                   getActionName() );

      throw new ProcessException( message );    
    }

    mWorkflowManager = config.getWorkflowManager();

    if( mWorkflowManager == null ) {
      String message = getMessage( "startWorkflowNoWorkflowManager",
                                   getActionName() );

      throw new ProcessException( message );    
    }

    mUserDirectory = config.getUserDirectory();

    if( mUserDirectory == null ) {
      String message = getMessage( "startWorkflowNoUserDirectory",
            getActionName() );

      throw new ProcessException( message );    
    }
  }

  /**
   * Stores the required parameters for this action
   */
  public void initialize( Map pParameters )
    throws ProcessException
  {
    // The process name and subject ID are required. Segment, starter and error response are
    // optional, and executeAction supplies the defaults.
    storeRequiredParameter( pParameters, PARAM_PROCESS_NAME, String.class );
    storeRequiredParameter( pParameters, PARAM_WORKFLOW_SUBJECT_ID,
                            String.class );
    storeOptionalParameter( pParameters, PARAM_SEGMENT_NAME, String.class );
    storeOptionalParameter( pParameters, PARAM_STARTER_ID, String.class );
    storeOptionalParameter( pParameters, PARAM_ERROR_RESPONSE,
                            Integer.class );
  }


  //----------------------------------------------------------------------
  // protected methods
  //----------------------------------------------------------------------

  /**
   * Causes a workflow process to be started by the workflow manager.
   * @param  pContext  the process execution context
   */
  protected void executeAction( ProcessExecutionContext pContext )
    throws ProcessException
  {
    String processName =
      (String)getParameterValue( PARAM_PROCESS_NAME, pContext);
    String segmentName =
      (String)getParameterValue( PARAM_SEGMENT_NAME, pContext);
    String workflowSubjectId =
      (String)getParameterValue( PARAM_WORKFLOW_SUBJECT_ID, pContext);
    String starterId =
      (String)getParameterValue( PARAM_STARTER_ID, pContext);
    Integer errorResponse =
      (Integer)getParameterValue( PARAM_ERROR_RESPONSE, pContext);

    WorkflowView workflowView = null;
    // With a starter ID, the view belongs to that user. Without one, the global view is used.
    if( starterId != null ) {
      // look up the user in the directory
      User starter = mUserDirectory.findUserByPrimaryKey( starterId );
      
      // An unknown starter ID is an error, not a fallback to the global view. The message names
      // both the ID and the directory that was searched.
      if( starter == null ) {
        String message =
          getMessage( "startWorkflowStarterNotFound", starterId,
                      mUserDirectory.getUserDirectoryName() );
          throw new ProcessException( message );          
      }

      // convert the user in the repository to a persona in the authority
      Persona persona = mUserDirectoryUserAuthority.getPersonaForPrincipal(
        starter );

      // A user with no persona in the authority is also an error. The security User wraps only
      // this single persona.
      if( persona != null ) {
        // wrap the persona in an atg.security.User
        atg.security.User user = new atg.security.User();
        user.addPersona( persona );

        workflowView = mWorkflowManager.getWorkflowView( user );
      } 
      else {
        String message =
          getMessage( "startWorkflowNoPrincipal", starterId, getActionName() );
        throw new ProcessException( message );          
      }
    } 
    else {
      // fall back on the default workflow view
      workflowView = mWorkflowManager.getGlobalWorkflowView();
    }

    // A null view from either branch ends in the exception below.
    if( workflowView != null ) {
      // An absent segment defaults to "main".
      if( segmentName == null ) {
        segmentName = "main";
      }

      // a missing error response falls back to the default of 0
      int errorResponseInt = 0;

      if( errorResponse == null ) {
        errorResponseInt = 0;
      }
      else {
        errorResponseInt = errorResponse.intValue();
      }
      
      // Any exception from starting the workflow is rethrown as a ProcessException, with the
      // original kept as the cause.
      try {
        workflowView.startWorkflow( processName, segmentName, workflowSubjectId,
                                    errorResponseInt );
      }
      catch ( Exception exc ) {
        String message = getMessage( "startWorkflowErrorStarting", getActionName() );
        throw new ProcessException( message, exc );
      }
    }
    else {
      String message;

      // The message differs so the log shows whether the global view or a particular user's view
      // was missing.
      if( starterId == null )
        message = getMessage( "startWorkflowNoWorkflowViewGlobal",
                              getActionName() );
      else
        message = getMessage( "startWorkflowNoWorkflowViewUser",
                              starterId, getActionName() );
      
      throw new ProcessException( message );
    }
  }

  /** 
   * Get the name of this executor.
   * @return name of this executor.
   */
  public String getActionName(){
    return "startWorkflow";
  }

  
  //----------------------------------------------------------------------
  // utilty methods
  //----------------------------------------------------------------------

  /**
   * Utility method for retrieving localized messages.
   * @param  pResourceName  name of the message resource key.
   */
  static String getMessage( String pResourceName ){
    // The message has no formatting arguments.
    return ResourceUtils.getMsgResource( pResourceName, RESOURCE_NAME,
                                         sResourceBundle ); 
  }

  /**
   * Utility method for retrieving localized messages.
   * @param  pResourceName  name of the message resource key.
   * @param  pArgument      one argument for message formatting
   */
  static String getMessage( String pResourceName, Object pArgument ){
    // The argument fills the first placeholder of the message.
    Object[] myArgs = new Object[1];
    myArgs[0] = pArgument;
    return ResourceUtils.getMsgResource( pResourceName, RESOURCE_NAME,
                                         sResourceBundle, myArgs ); 
  }

  /**
   * Utility method for retrieving localized messages.
   * @param  pResourceName  name of the message resource key.
   * @param  pArgument1     first argument for message formatting
   * @param  pArgument2     second argument for message formatting
   */
  static String getMessage( String pResourceName, Object pArgument1, 
                            Object pArgument2 ){
    // The arguments fill the first and second placeholders, in that order.
    Object[] myArgs = new Object[2];
    myArgs[0] = pArgument1;
    myArgs[1] = pArgument2;
    return ResourceUtils.getMsgResource( pResourceName, RESOURCE_NAME,
                                         sResourceBundle, myArgs ); 
  }
}
