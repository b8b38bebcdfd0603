/*
 * Base for process actions that record data into a reporting dataset. configure must run first: it
 * takes the RecorderManager from a RecordActionConfiguration and throws a ProcessException when
 * none is set. initialize declares the dataset path as a required String parameter. At execution,
 * getRecorder evaluates that parameter against the context and asks the manager for the matching
 * Recorder. It throws instead of returning null when no recorder exists.
 */
package atg.process.action;

import atg.core.util.ResourceUtils;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.reporting.dataset.Recorder;
import atg.reporting.dataset.RecorderManager;
import atg.service.dynamo.LangLicense;

import java.util.Map;
import java.util.ResourceBundle;

public abstract class RecordAction
  extends ActionImpl
{
  //---------------------------------------------------------------------------
  // class variables
  
  /**
   * Class version string
   */
  public static String CLASS_VERSION = 
   "$Id: //product/DSS/version/10.0.3/Java/atg/process/action/RecordAction.java#2 $$Change: 651448 $";


  //---------------------------------------------------------------------------
  // constants
  
  /** Resource name for message strings */
  static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";

  /** Resource bundle for message strings */
  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle( MY_RESOURCE_NAME, LangLicense.getLicensedDefault() );

  /** Name of dataset parameter */
  public static final String PARAM_DATASET = "dataset";


  //---------------------------------------------------------------------------
  // members
  
  RecorderManager mRecorderManager;


  //---------------------------------------------------------------------------
  // utility methods

  /**
   * Returns the recorder manager
   */
  protected RecorderManager getRecorderManager(){
    return mRecorderManager;
  }


  //---------------------------------------------------------------------------
  // public methods

  /**
   * Returns the recorder for the dataset to use for the recording
   */
  public Recorder getRecorder( ProcessExecutionContext pContext )
    throws ProcessException
  {
    String datasetPath = (String)getParameterValue( PARAM_DATASET, pContext );
    // Relies on configure having set mRecorderManager; the dataset path is evaluated per
    // execution, so different contexts can resolve to different recorders.
    Recorder recorder = mRecorderManager.getRecorder( datasetPath );

    // A missing recorder becomes an exception, so subclasses can call record on the result without
    // a null check.
    if( recorder == null )
    {
      // The dataset path is the message argument, so the error names the dataset that could not be
      // resolved.
      Object[] args = { datasetPath };
      throw new ProcessException( ResourceUtils.getMsgResource("recordActionRecorderNotFound",
                                                               MY_RESOURCE_NAME, sResourceBundle,
                                                               args) );
    }

    return recorder;
  }
  

  //---------------------------------------------------------------------------
  // ActionImpl methods
  //---------------------------------------------------------------------------

  /**
   * Stores the RecorderManager specified in the configuration.
   */
  public void configure( Object pConfiguration )
    throws ProcessException
  {
    // The cast throws a ClassCastException if the configuration object is not a
    // RecordActionConfiguration.
    RecordActionConfiguration config = (RecordActionConfiguration)pConfiguration;
    mRecorderManager = config.getRecorderManager();

    if( mRecorderManager == null )
    {
      // The subclass's action name goes into the message so the error identifies which action was
      // misconfigured.
      Object[] args = { getActionName() };
      throw new ProcessException( ResourceUtils.getMsgResource("recordActionNoRecorderManager",
                                                               MY_RESOURCE_NAME, sResourceBundle,
                                                               args ) );
    }
  }

  /**
   * Stores the required dataset parameter
   */
  public void initialize( Map pParameters )
    throws ProcessException
  {
    // getRecorder casts this parameter's value to String, which matches the type declared here.
    storeRequiredParameter( pParameters, PARAM_DATASET, String.class );
  }

} // RecordAction
