package atg.process.action;

import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.reporting.dataset.Recorder;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.util.Map;

/**
 * Records an AuditTrailMessage built from the execution context into the dataset named by the
 * inherited dataset parameter.
 */
public class RecordAuditTrail
  extends RecordAction
{
  //---------------------------------------------------------------------------
  // class variables
  
  /**
   * Class version string
   */
  public static String CLASS_VERSION = 
   "$Id: //product/DSS/version/10.0.3/Java/atg/process/action/RecordAuditTrail.java#2 $$Change: 651448 $";


  //---------------------------------------------------------------------------
  // constants

  /** Parameter name for label to apply to the event */
  public static final String PARAM_LABEL = "label";

  /** Property name for the process name in the process instance */
  public static final String PROCESS_NAME_PROPERTY = "processName";

  /** Property name for the segment name in the process instance */
  public static final String SEGMENT_NAME_PROPERTY = "segmentName";


  //---------------------------------------------------------------------------
  // ActionImpl methods
  //---------------------------------------------------------------------------

  /**
   * Stores the parameters for this action
   */
  public void initialize( Map pParameters )
    throws ProcessException
  {
    // The superclass stores the required dataset parameter, so both dataset and label are required
    // here.
    super.initialize( pParameters );
    storeRequiredParameter( pParameters, PARAM_LABEL, String.class );
  }


  //---------------------------------------------------------------------------
  // RecordAction methods
  //---------------------------------------------------------------------------

  /**
   * Store an audit trail event.
   */
  protected void executeAction( ProcessExecutionContext pContext )
    throws ProcessException
  {
    Recorder recorder = getRecorder( pContext );
    // The message copies its values when it is constructed, so the recorder gets the state at
    // execution time rather than the context itself.
    recorder.record( new AuditTrailMessage( pContext ) );
  }


  //---------------------------------------------------------------------------
  // inner classes

  /**
   * Implementation class of recorder messages passed to the dataset.
   */
  public class AuditTrailMessage
  {
    public static final String CLASS_VERSION = 
     "$Id: //product/DSS/version/10.0.3/Java/atg/process/action/RecordAuditTrail.java#2 $$Change: 651448 $";


    //-------------------------------------------------------------------------
    // members

    /** The request being processed */
    DynamoHttpServletRequest mRequest;

    /** The subject of the process */
    RepositoryItem mSubject;

    /** The label passed into this action */
    String mLabel;

    /** The name of the process instance */
    String mProcessName;

    /** The name of the process segment */
    String mSegmentName;

    /** The session ID (may be null) */
    String mSessionId;
    
    /** The parent session ID (may be null) */
    String mParentSessionId;


    //-------------------------------------------------------------------------
    // constructor

    /**
     * Creates a log message from the process execution context
     */
    AuditTrailMessage( ProcessExecutionContext pContext )
      throws ProcessException
    {
      // Non-static inner class: the label is read through the enclosing action's
      // getParameterValue, so each message is tied to the action that built it.
      mRequest = pContext.getRequest();
      mSubject = pContext.getSubject();
      mLabel = (String)getParameterValue( PARAM_LABEL, pContext );

      RepositoryItem item = null;

      // The request may be null, for example when the process runs outside a request. Both session
      // IDs then stay null.
      if( mRequest != null ){
        mSessionId = mRequest.getSession().getId();
        mParentSessionId = ServletUtil.getParentSessionId( mRequest );
      }

      // With no process instance, the process and segment names stay null.
      if( (item = pContext.getProcessInstance()) != null ){
        mProcessName = (String)item.getPropertyValue( PROCESS_NAME_PROPERTY  );
        mSegmentName = (String)item.getPropertyValue( SEGMENT_NAME_PROPERTY );
      }
    }
    

    //--------------------------------------------------------------------------
    // AuditTrailMessage methods

    /**
     *  Returns the request
     */
    public DynamoHttpServletRequest getRequest(){
      return mRequest;
    }

    /**
     * Returns the process subject
     */
    public RepositoryItem getSubject(){
      return mSubject;
    }

    /** 
     * Returns the label
     */
    public String getLabel(){
      return mLabel;
    }

    /**
     * Returns the process name
     */
    public String getProcessName(){
      return mProcessName;
    }

    /**
     * Returns the segment name
     */
    public String getSegmentName(){
      return mSegmentName;
    }

    /**
     * Returns the session ID
     */
    public String getSessionId(){
      return mSessionId;
    }

    /**
     * Returns the parent session ID
     */
    public String getParentSessionid(){
      return mParentSessionId;
    }
    
  } // end of AuditTrailMessage


  //---------------------------------------------------------------------------
  // Object methods

  /**
   * Returns the name of this action
   */
  public String getActionName(){
    return "recordAuditTrail";
  }


} // RecordAuditTrail
