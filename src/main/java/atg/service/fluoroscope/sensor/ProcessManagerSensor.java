package atg.service.fluoroscope.sensor;

import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.ProcessManagerService;
import atg.process.ProcessMonitor;
import atg.process.action.Action;
import atg.process.action.ActionImpl;
import atg.repository.RepositoryItem;
import atg.service.fluoroscope.SensorEvent;
import atg.service.fluoroscope.SensorImpl;

import java.io.File;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;

/**
 * Tracks an {@link atg.process.ProcessManagerService AXP Scenario Manager}
 * service.
 * @see atg.process.ProcessManagerService ProcessManagerService
 **/
public class ProcessManagerSensor extends SensorImpl implements ProcessMonitor
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/service/fluoroscope/sensor/ProcessManagerSensor.java#2 $$Change: 651448 $";

  /** Representation of null contexts and null ProcessExecutionContext ids */
  protected static final String NULL_STRING = "<null>";

  // -----------------------------------
  // property: SendStateChangeEvents
  private boolean mSendStateChangeEvents;

  /**
   * Controls whether events should be generated when state changes are
   * detected. These events allow comprehensive tracking of all state
   * changes, but are fairly verbose and so have been disabled by default.
   **/
  public void setSendStateChangeEvents(boolean pSendStateChangeEvents)
  {
    mSendStateChangeEvents = pSendStateChangeEvents;
  }

  
  /**
   * @beaninfo description: Controls whether events should be generated when
   * state changes are detected. These events allow comprehensive tracking of all state
   * changes, but are fairly verbose and so have been disabled by default.
   **/
  public boolean isSendStateChangeEvents()
  {
    return mSendStateChangeEvents;
  }

  // -----------------------------------
  // property: ProcessManager
  ProcessManagerService mProcessManager;

  /**
   * Specifies the Process Manager Service to be tracked.
   **/
  public void setProcessManager(ProcessManagerService pProcessManager)
  {
    mProcessManager = pProcessManager;
  }

  
  /**
   * Specifies the Process Manager Service to be tracked.
   * @beaninfo description: Specifies the Process Manager Service to be tracked.
   **/
  public ProcessManagerService getProcessManager()
  {
    return mProcessManager;
  }

  // -------------------------------------
  /**
   * Registers this sensor as a monitor of the process manager.
   **/
  protected void enable()
  {
    // The processManager property must be set before enabling, or this throws
    // NullPointerException.
    mProcessManager.addProcessMonitor(this);
  }

  
  /**
   * Unregisters this sensor as a monitor of the process manager.
   **/
  protected void disable()
  {
    // Removes from whatever manager is set now. If the property was changed after enable(), the
    // sensor stays registered with the old manager.
    mProcessManager.removeProcessMonitor(this);
  }

  // -- ProcessMonitor interface implementation ----
  public void notifyReceiveMessage(String pPortName,
                                   ObjectMessage pMessage)
  {
    // Received messages and executed actions are always reported, unlike state changes.
    fireSensorEvent(new ProcessManagerReceivedEventSensorEvent(pPortName, pMessage));
  }

  public void notifyExecuteAction(ProcessManagerService pManager,
                                  ProcessExecutionContext pContext,
                                  Action pAction)
  {
    fireSensorEvent(new ExecuteActionProcessSensorEvent(pContext, pAction));
  }

  public void notifyExecuteAction(ProcessManagerService pManager,
                                  ProcessExecutionContext[] pContexts,
                                  Action pAction)
  {
    fireSensorEvent(new MultiContextExecuteActionProcessSensorEvent(pContexts, pAction));
  }

  public void notifySetState(ProcessManagerService pManager,
                             RepositoryItem pProcessInstance,
                             String pType,
                             String pStateId)
  {
    // State change events are fired only when this property has been set. The field starts as
    // false, so they are off unless configured.
    if (isSendStateChangeEvents()) {
      fireSensorEvent(new SetStateProcessSensorEvent(pProcessInstance, pType, pStateId));
    }
  }


  // ----------------------------------
  // inner class ProcessSensorEvent
  public abstract class ProcessSensorEvent extends SensorEvent
  {
    /** Inner class CLASS_VERSION string */
    public static final String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/service/fluoroscope/sensor/ProcessManagerSensor.java#2 $$Change: 651448 $";
  
    
    /** Protected constructor for superclass. */
    protected ProcessSensorEvent() { super(ProcessManagerSensor.this); }

    /**
     * This reads the sensor's field when called rather than a copy taken when the event was made.
     * Events created before the property changes report the new manager.
     */
    public ProcessManagerService getProcessManager() { return mProcessManager; }
    public Object getManagerComponent() { return getProcessManager(); }

    /**
     * Appends the short description in brackets to the superclass text.
     */
    public String toString() { return super.toString() + "[" +
                                 getShortDescription() + "]"; }
    
    /** Implementation returns <code>null</code>. */
    public String getConfigurationPath() { return null; }

    /** Implementation returns <code>null</code>. */
    public File getFileReference() { return null; }


    /**
     * Implementation returns "s"
     **/
    public String getSymbol() { return "s"; }

    /**
     * Implementation returns "lightskyblue"
     **/
    public String getCssColor() { return "lightskyblue"; }
  }


  // ----------------------------------
  // inner class ProcessManagerReceivedEventSensorEvent
  public class ProcessManagerReceivedEventSensorEvent extends ProcessSensorEvent
  {
    /** Inner class CLASS_VERSION string */
    public static final String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/service/fluoroscope/sensor/ProcessManagerSensor.java#2 $$Change: 651448 $";
  
    String mPortName;
    ObjectMessage mMessage;
    String mJmsType;

    /**
     * Constructs a ProcessManagerReceivedEventSensorEvent.
     **/
    protected ProcessManagerReceivedEventSensorEvent(String pPortName,
                                                     ObjectMessage pMessage)
    {
      mPortName = pPortName;
      mMessage = pMessage;
      try {
        // If reading the JMS type throws, the error is logged and mJmsType stays null, so the
        // descriptions print "null" for the type.
        mJmsType = pMessage.getJMSType();
      } catch (JMSException e) {
        if (ProcessManagerSensor.this.isLoggingError())
          ProcessManagerSensor.this.logError(e);
      }
    }


    /**
     * Returns our event type title.
     **/
    
    public String getEventTypeTitle() { return "Received Scenario Event";}

    public String getShortDescription() {
      return mProcessManager.getName() + ".receivedMessage(" +
        mPortName + ", " + mJmsType + ")";
    }

    /**
     * Returns our long description.
     **/
    
    public String getLongDescription() {
      return mProcessManager.getAbsoluteName() + " received a message on port " + 
        mPortName + " of " + mJmsType;
    }
    
    /**
     * Overrides the "s" symbol of the base class so received events can be told apart.
     */
    public String getSymbol() { return "e"; }
  }



  
  // ----------------------------------
  // inner class ExecuteActionProcessSensorEvent
  public class ExecuteActionProcessSensorEvent extends ProcessSensorEvent
  {
    /** Inner class CLASS_VERSION string */
    public static final String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/service/fluoroscope/sensor/ProcessManagerSensor.java#2 $$Change: 651448 $";
  
    ProcessExecutionContext mContext;
    Action mAction;

    /**
     * Constructs a ExecuteActionProcessSensorEvent.
     * @param pContext the ProcessExecutionContext
     * @param pAction the Action to be executed
     **/
    protected ExecuteActionProcessSensorEvent(
      ProcessExecutionContext pContext, Action pAction) {
      mContext = pContext;
      mAction = pAction;
    }

    /**
     * Record parameter getter.
     * @return the Action
     **/
    public Action getAction() { return mAction; }

    
    /**
     * Returns our event symbol.
     **/
    
    public String getSymbol() { return "a"; }

    
    /**
     * Returns our type title.
     **/
    
    public String getEventTypeTitle() { return "Execute Scenario Action"; }

    public ProcessExecutionContext getContext() {
      return mContext;
    }
    
    /**
     * Both action events name the action through getActionName, so a null action throws here.
     */
    public String getShortDescription() {
      return mProcessManager.getName() + ".executeAction(" + getActionName(mAction) + ")";
    }

    /**
     * Returns our long description.
     **/
    
    public String getLongDescription() {
      // Uses the action's and context's toString; a null context prints as "null".
      return mProcessManager.getAbsoluteName() + " executing action " + mAction +
        " using context of " + mContext;
    }


  }





  
  // ----------------------------------
  // inner class MultiContextExecuteActionProcessSensorEvent
  public class MultiContextExecuteActionProcessSensorEvent extends ProcessSensorEvent
  {
    /** Inner class CLASS_VERSION string */
    public static final String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/service/fluoroscope/sensor/ProcessManagerSensor.java#2 $$Change: 651448 $";
  
    ProcessExecutionContext[] mContexts;
    Action mAction;

    /**
     * Constructs a MultiContextExecuteActionProcessSensorEvent.
     * @param pContexts the list of ProcessExecutionContexts
     * @param pAction the Action to be executed
     **/
    protected MultiContextExecuteActionProcessSensorEvent(
      ProcessExecutionContext[] pContexts, Action pAction) {
      mContexts = pContexts;
      mAction = pAction;
    }

    
    /**
     * Returns our event symbol.
     **/
    
    public String getSymbol() { return "A"; }

    /**
     * Record parameter getter.
     * @return the Action
     **/
    public Action getAction() { return mAction; }

    /**
     * Record parameter getter.
     * @return the ProcessExecutionContext array
     **/
    public ProcessExecutionContext[] getContexts() { return mContexts; }

    /**
     * Returns our typeTitle.
     **/
    
    public String getEventTypeTitle() { return "Execute Scenario Action"; }

    /**
     * A null context array throws NullPointerException here and in the long description; an empty
     * one shows as [0].
     */
    public String getShortDescription() {
      return mProcessManager.getName() + ".executeAction(" + getActionName(mAction) + 
        ", ProcessExecutionContext[" + mContexts.length + "]" + ")";
    }

    /**
     * Returns our long description.
     **/
    
    public String getLongDescription() {
      return mProcessManager.getAbsoluteName() + " executing action " +
        mAction + " using " + mContexts.length + " ProcessExecutionContexts";
    }

    
  }


  // ----------------------------------
  // inner class SetStateProcessSensorEvent
  public class SetStateProcessSensorEvent extends ProcessSensorEvent
  {
    /** Inner class CLASS_VERSION string */
    public static final String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/service/fluoroscope/sensor/ProcessManagerSensor.java#2 $$Change: 651448 $";
  
    RepositoryItem mProcessInstance;
    String mType;
    String mStateId;
    String mLongDescription;

    /**
     * Constructs a SetStateProcessSensorEvent.
     * @param pProcessInstance the process instance whose state we're modifying
     * @param pType the state type
     * @param pStateId the state ID
     **/
    protected SetStateProcessSensorEvent(RepositoryItem pProcessInstance,
                                         String pType,
                                         String pStateId) {
      mProcessInstance = pProcessInstance;
      mType = pType;
      mStateId = pStateId;
      // The description is built once, here, so it shows the names as they were at the moment of
      // the state change. The lookup cost is paid even if the event is never displayed.
      mLongDescription = calculateLongDescription();
    }

    
    /**
     * Returns our event symbol.
     **/
    
    public String getSymbol() { return "St"; }

    /**
     * Record parameter getter.
     * @return the Process instance
     **/
    public RepositoryItem getProcessInstance() { return mProcessInstance; }
    /**
     * Record parameter getter.
     * @return the state type
     **/
    public String getType() { return mType; }
    /**
     * Record parameter getter.
     * @return the state ID
     **/
    public String getStateId() { return mStateId; }


    /**
     * Returns our type title.
     **/
    
    public String getEventTypeTitle() { return "Set Scenario State"; }
    /**
     * Computes our long description.
     **/
    protected String calculateLongDescription() {
      // Sensor events are suspended while the process and segment names are looked up, so the
      // lookups raise no events of their own in the middle of building this one. The returned
      // value is passed back in the finally block, which puts the earlier setting back even when a
      // lookup throws.
      boolean bRestore =
        ProcessManagerSensor.this.getSensorManager().setSuspendSensorEvents(true);
      
      // Both names stay "<unknown>" when the instance is null. If only the segment lookup throws,
      // the process name already found is kept and the segment stays unknown.
      String processName = "<unknown>";
      String segmentName = "<unknown>";
      try {
        if (mProcessInstance != null) {
          processName = ProcessManagerService.getProcessName(mProcessInstance);
          segmentName = ProcessManagerService.getSegmentName(mProcessInstance);
        }
      } catch (ProcessException e) {
        if (ProcessManagerSensor.this.isLoggingError())
          ProcessManagerSensor.this.logError(e);
      } finally {
        ProcessManagerSensor.this.getSensorManager().setSuspendSensorEvents(bRestore);
      }
      
      return mProcessManager.getAbsoluteName() + " setting state of process " +
        processName + " of type " + mType + " of segment " + segmentName +
        " to state ID " + mStateId;
    }

    public String getLongDescription() { return mLongDescription; }
    /**
     * This event has no shorter form, so the short description is the full text.
     */
    public String getShortDescription() { return getLongDescription(); }

  }

  
  /**
   * An ActionImpl is shown by its action name; any other action is shown by its class name. A null
   * action throws NullPointerException.
   */
  protected String getActionName(Action pAction) {
    if (pAction instanceof ActionImpl) {
      return ((ActionImpl)pAction).getActionName();
    } else {
      return pAction.getClass().getName();
    }
  }
}
