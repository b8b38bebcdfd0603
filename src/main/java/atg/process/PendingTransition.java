package atg.process;

import atg.core.util.ResourceUtils;
import atg.nucleus.logging.LoggingSupport;
import atg.process.statemachine.Transition;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.service.dynamo.LangLicense;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ResourceBundle;

import javax.transaction.TransactionManager;

/**
 * A help class that encapsulates the process information for
 * a pending transition.
 */

public abstract class PendingTransition
     extends LoggingSupport
  implements PendingOperation, ProcessConstants
{

  //---------------------------------------
  /** Standard CLASS_VERSION string */

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/PendingTransition.java#2 $$Change: 651448 $";

  //-----------------------------------
  // Resource names
  //-----------------------------------

  /** Resource bundle name */
  static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";

  /** My resources */
  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  //-----------------------------------
  // instance variables
  //-----------------------------------

  /**
   * The manager that created this pending transition
   */
  ProcessManagerService mManager;

  /**
   * The transition this pending transition came from
   */
  Transition mTransition;

  /**
   * The repository item for the pending transition
   * in the transition repository
   */
  RepositoryItem mPendingTransition;

  /**
   * The execution context that this pending transition
   * will execute in
   */
  ProcessExecutionContext mContext;

  /**
   * The name of the process
   */
  String mProcessName;

  /**
   * The name of the segment
   */
  String mSegmentName;

  /**
   * The modification time
   */
  long mModificationTime;

  /**
   * The server id of the server that the transition
   * should execute on
   */
  String mServerId;
  
  /**
   * The current state
   */
  String mState;
  
  /**
   * A flag that indicates that the item has been previously
   * initialized
   */
  boolean mInitialized = false;
  
  //-----------------------------------
  // constructors
  //-----------------------------------

  /**
   * The ctor called from the manager when initializing.
   *
   * @param pManager the process manager that created this pending transition
   */

  public PendingTransition (ProcessManagerService pManager)
  {
    // Only the manager is set here. A subclass fills the remaining fields in initialize, from the
    // stored item or through the setters.
    super (pManager);

    setManager (pManager);
  }

  //-----------------------------------
  // property: Manager
  //-----------------------------------

  /**
   * Gets the <code>ProcessManagerService</code> that created this
   * pending transition
   *
   * @return the manager
   */
  
  public ProcessManagerService getManager ()
  {
    return mManager;
  }
  
  /**
   * Sets the <code>ProcessManagerService</code> that created this
   * pending transition
   *
   * @param pManager      the manager that created this item
   */

  public void setManager (ProcessManagerService pManager)
  {
    mManager = pManager;
  }

  //-----------------------------------
  // property: Transition
  //-----------------------------------

  /**
   * Gets the <code>Transition</code> that created this
   * pending transition
   *
   * @return the transition
   */
  
  public Transition getTransition ()
  {
    return mTransition;
  }
  
  /**
   * Sets the <code>Transition</code> that created this
   * pending transition
   *
   * @param pTransition      the transition that created this item
   */

  public void setTransition (Transition pTransition)
  {
    mTransition = pTransition;
  }

  //-----------------------------------
  // property: PendingTransition
  //-----------------------------------

  /**
   * Gets the <code>PendingTransition</code> repository item that
   * represents this pending transition
   *
   * @return the pending transition item
   */
  
  public RepositoryItem getPendingTransition ()
  {
    return mPendingTransition;
  }
  
  /**
   * Sets the <code>PendingTransition</code> repository item that
   * represents this pending transition
   *
   * @param pPendingTransition      the pending transition repository item
   */

  public void setPendingTransition (RepositoryItem pPendingTransition)
  {
    mPendingTransition = pPendingTransition;
  }

  //-----------------------------------
  // property: ExecutionContext
  //-----------------------------------

  /**
   * Gets the execution context in which we are going to execute.
   *
   * @return the execution context
   */

  public ProcessExecutionContext getContext ()
  {
    return mContext;
  }
  
  /**
   * Sets the execution context in which we are going to execute.
   *
   * @param pContext the execution context
   */

  public void setContext (ProcessExecutionContext pContext)
  {
    mContext = pContext;
  }

  //-----------------------------------
  // property: ProcessName
  //-----------------------------------

  /**
   * Gets the name of the process for the pending transition
   *
   * @return the process name
   */

  public String getProcessName ()
  {
    return mProcessName;
  }

  /**
   * Sets the name of the process for the pending transition
   *
   * @param pProcessName the process name
   */

  public void setProcessName (String pProcessName)
  {
    mProcessName = pProcessName;
  }

  //-----------------------------------
  // property: SegmentName
  //-----------------------------------

  /**
   * Gets the name of the segment for the pending transition
   *
   * @return the segment name
   */

  public String getSegmentName ()
  {
    return mSegmentName;
  }

  /**
   * Sets the name of the segment for the pending transition
   *
   * @param pSegmentName the segment name
   */

  public void setSegmentName (String pSegmentName)
  {
    mSegmentName = pSegmentName;
  }

  //-----------------------------------
  // property: ModificationTime
  //-----------------------------------

  /**
   * Gets the modification time for the pending transition
   *
   * @return the modification time
   */

  public long getModificationTime ()
  {
    return mModificationTime;
  }

  /**
  * Sets the modification time for the pending transition
  *
  * @param pModificationTime the modification time
  */

  public void setModificationTime (long pModificationTime)
  {
    mModificationTime = pModificationTime;
  }

  //-----------------------------------
  // property: ServerId
  //-----------------------------------

  /**
   * Sets the server id of the server on which this transition
   * should execute
   *
   * @param pServerId the server id
   */

  public void setServerId (String pServerId)
  {
    mServerId = pServerId;
  }

  /**
   * Gets the server id of the server on which this transition
   * should execute
   *
   * @return the server id
   */

  public String getServerId ()
  {
    return mServerId;
  }

  //-----------------------------------
  // property: State 
  //-----------------------------------

  /**
   * Gets the state of the process instance this transition
   * will affect
   *
   * @return the state
   */

  public String getState ()
  {
    return mState;
  }

  /**
   * Sets the "current state" for the item.
   *
   * @param pState the state
   */

  public void setState (String pState)
  {
    mState = pState;
  }

  //-----------------------------------
  // property: Initialized
  //-----------------------------------

  /**
   * @return true if this pending transition has been initialized
   */

  public boolean isInitialized ()
  {
    return mInitialized;
  }

  /**
   * Indicate whether or not this pending transition has
   * been initialized.
   *
   * @param pInitialized flag indicates we are initialized
   */

  public void setInitialized (boolean pInitialized)
  {
    mInitialized = pInitialized;
  }
  
  //-----------------------------------
  // max batch size
  //-----------------------------------

  public int getMaxBatchSize ()
  {
    return getManager ().getMaxBatchSize ();
  }
  
  //-----------------------------------
  // transaction manager
  //-----------------------------------

  TransactionManager getNonNullTransactionManager ()
    throws ProcessException
  {
    return getManager ().getNonNullTransactionManager ();
  }

  //-----------------------------------
  // repositories
  //-----------------------------------
  
  MutableRepository getNonNullSubjectRepository ()
    throws ProcessException
  {
    return getManager ().getNonNullSubjectRepository ();
  }

  //-----------------------------------
  // repository views
  //-----------------------------------
  
  RepositoryView getIndividualInstanceView ()
    throws ProcessException
  {
    return getManager ().getIndividualInstanceView ();
  }
  
  RepositoryView getSubjectView (String pSubjectType)
    throws ProcessException
  {
    return getManager ().getSubjectView (pSubjectType);
  }

  //---------------------------------------------------------
  // abstract methods that subclasses must implement
  //---------------------------------------------------------

  /**
   * <p>
   * Initializes this pending transition from the
   * repository item containing the persistent
   * data.
   * </p>
   * @param pPendingTransition the item
   * @exception ProcessException if an error occurs.
   */

  public abstract void initialize (RepositoryItem pPendingTransition)
    throws ProcessException;

  /**
   * <p>
   * Completes a pending transition.
   * </p>
   *
   * @exception ProcessException if an error occurs
   */

  public abstract void complete ()
    throws ProcessException;

  /**
   * <p>
   * Gets the type of the repository item that should be used
   * to store this kind of pending transition.
   * </p>
   *
   * @return the repository item type
   */

  public abstract String getTransitionType ();

  //---------------------------------------------------------
  // generic methods
  //---------------------------------------------------------

  //-----------------------------------
  // delete
  //-----------------------------------

  /**
   * <p>
   * Deletes a persistent transition from the transition repository.
   * </p>
   * <p>
   * Called internally to delete the persistent form of
   * the pending transition as the last part of its execution.
   * </p>
   *
   * @exception ProcessException if an error occurs
   */

  void deletePendingTransition ()
    throws ProcessException
  {
    // The item type comes from the subclass through getTransitionType, so each kind of pending
    // transition is deleted under its own item type.
    getManager ().deleteTransition (getPendingTransition (), getTransitionType ());
  }

  //-----------------------------------
  // find
  //-----------------------------------

  /**
   * <p>
   * Finds the next collection of individual process instances on which to 
   * set a transition that match the transition's query.
   * </p>
   * <p>
   * This method is called by pending transition objects to find the next
   * batches of items on which to set transitions, so that the work can
   * be done in separate chunks.
   * </p>
   *
   * @param pBaseQuery a query that identifies the batch we are interested in.
   *    From this object we create a query that will be appropriate
   *    for our current last item id.
   * @param pLastQueryId the id of the last item processed by the query. 
   * @return the items returned by the view 
   * @exception ProcessException if an error occurs
   */

  RepositoryItem[] findNextInstanceBatch (Query pBaseQuery, String pLastQueryId)
    throws ProcessException
  {
    // Instances are paged by their id property on the individual instance view.
    return findNextBatch (pBaseQuery, pLastQueryId, "id", getIndividualInstanceView ());
  }

  /**
   * <p>
   * Finds the next batch of items in the given view that
   * match the query, starting after the given id.
   * </p>
   * <p>
   * This method is called by pending transition objects to find the next
   * batches of items on which to set transitions, so that the work can
   * be done in separate chunks.
   * </p>
   *
   * @param pBaseQuery a query that identifies the batch we are interested in.
   *    From this object we create a query that will be appropriate
   *    for our current last item id.
   * @param pLastQueryId the id of the last item processed by the query. 
   * @param pIdPropertyName the name of the id property
   * @param pView the repository view to use for executing the query
   * @return the items returned by the view 
   * @exception ProcessException if an error occurs
   */

  RepositoryItem[] findNextBatch (Query pBaseQuery,
                                  String pLastQueryId,
                                  String pIdPropertyName,
                                  RepositoryView pView)
    throws ProcessException
  {
    try {
      // Returns up to getMaxBatchSize items that match the base query and come after pLastQueryId
      // by the given id property. Each call resumes after the last id rather than at a fixed
      // offset, so a caller that stores the last id of each batch can continue where it left off.
      RepositoryItem[] batch = ProcessUtils.findNextItemBatch (pBaseQuery, 
                                                               pLastQueryId, 
                                                               pIdPropertyName,
                                                               pView, 
                                                               getMaxBatchSize ());

      if (isLoggingDebug() && isLoggingDebugProcess (getProcessName ())) {
        logDebugProcess (getProcessName (), 
                         getSegmentName (),
                         "found " + ((batch == null) ? 0 : batch.length) + 
                           " repository items which satisfy the query " +
                           pBaseQuery + " starting at id " + pLastQueryId);
      }

      return batch;
    }
    catch (RepositoryException e) {
      throw new ProcessException (e);
    }
  }

  //-----------------------------------
  // last query id
  //-----------------------------------

  /**
   * @param pPendingTransition the repository item for the transition
   * @return the last query id for the pending transition
   * @exception ProcessException if an error occurs
   */

  String getLastQueryId (RepositoryItem pPendingTransition)
    throws ProcessException
  {
    // Unlike messageBean, this property is read without the non-null check.
    return (String)ProcessUtils.getPropertyValue (pPendingTransition, "lastQueryId", String.class);
  }

  //-----------------------------------
  // message bean
  //-----------------------------------

  /**
   * @param pPendingTransition the repository item for the transition
   * @return the message bean for the pending transition
   * @exception ProcessException if an error occurs
   */

  static Serializable getMessageBean (RepositoryItem pPendingTransition)
    throws ProcessException
  {
    // The message bean is required and is stored as Java-serialized bytes; deserializeMessageBean
    // turns every read failure into a ProcessException.
    byte[] bytes = (byte[])ProcessUtils.getNonNullPropertyValue (pPendingTransition, "messageBean", byte[].class);

    return deserializeMessageBean (bytes);
  }

  /**
   * @param pPendingTransition the repository item for the transition
   * @param pMessageBean the new message bean value
   * @exception ProcessException if an error occurs
   */

  static void setMessageBean (MutableRepositoryItem pPendingTransition,
                               Serializable pMessageBean)
    throws ProcessException
  {
    // Only sets the property on the item; storing the item is left to the caller.
    byte[] bytes = serializeMessageBean (pMessageBean);

    pPendingTransition.setPropertyValue ("messageBean", bytes);
  }

  //---------------------------------------
  // serialize

  static byte[] serializeMessageBean (Serializable pMessageBean) 
    throws ProcessException
  {
    ByteArrayOutputStream bout = null;

    try {
      bout = new ByteArrayOutputStream ();
      // ObjectOutputStream writes its stream header here, before the object itself.
      ObjectOutputStream out = new ObjectOutputStream (bout);
      out.writeObject (pMessageBean);

      // ObjectOutputStream buffers block data internally; without this flush, toByteArray could
      // miss the last bytes.
      out.flush ();

      return bout.toByteArray ();
    }
    catch (IOException e) {
      // A bean holding a field that is not serializable raises NotSerializableException, an
      // IOException, and ends up here with the bean's toString in the message.
      Object[] args = { pMessageBean.toString () };
      
      throw new ProcessException (ResourceUtils.getMsgResource("pendingTransitionCantSerializeMessageBean", 
                                                               MY_RESOURCE_NAME, sResourceBundle, args), e);
    }
    finally {
      // Closing a ByteArrayOutputStream has no effect, and any IOException from it is ignored.
      if (bout != null) {
        try {
          bout.close ();
        }
        catch (IOException e) {
        }
      }
    }
  }

  //---------------------------------------
  // deserialize

  static Serializable deserializeMessageBean (byte[] pBytes) 
    throws ProcessException
  {
    ByteArrayInputStream bin = null;
    
    try {
      bin = new ByteArrayInputStream (pBytes);
      
      // The constructor reads and checks the stream header, so empty or truncated bytes fail here
      // with an IOException.
      ObjectInputStream in = new ObjectInputStream (bin);
      
      // A stored null comes back as null. Missing classes and objects that are not Serializable
      // are caught below and reported with the same message as I/O errors.
      return (Serializable)in.readObject ();
    }
    catch (IOException e) {
      Object[] args = { pBytes };

      throw new ProcessException (ResourceUtils.getMsgResource("pendingTransitionCantDeserializeMessageBean", 
                                                               MY_RESOURCE_NAME, sResourceBundle, args), e);
    }
    catch (ClassNotFoundException e) {
      Object[] args = { pBytes };

      throw new ProcessException (ResourceUtils.getMsgResource("pendingTransitionCantDeserializeMessageBean", 
                                                               MY_RESOURCE_NAME, sResourceBundle, args), e);
    }
    catch (ClassCastException e) {
      Object[] args = { pBytes };

      throw new ProcessException (ResourceUtils.getMsgResource("pendingTransitionCantDeserializeMessageBean", 
                                                               MY_RESOURCE_NAME, sResourceBundle, args), e);
    }
    finally {
      if (bin != null) {
        try {
          bin.close ();
        }
        catch (IOException e) {
        }
      }
    }
  }

  //-----------------------------------
  // logging
  //-----------------------------------

  /**
   * Forwards to the manager.
   */

  boolean isLoggingDebugProcess (String pProcessName)
  {
    // Reads mManager directly; the constructor sets it before anything can log.
    return mManager.isLoggingDebugProcess (pProcessName);
  }

  /**
   * Forwards to the manager.
   */

  void logDebugProcess (String pProcessName, String pSegmentName, String pString)
  {
    // Unlike PendingMigration, debug messages here also carry the segment name.
    mManager.logDebugProcess (pProcessName, pSegmentName, pString);
  }
}
