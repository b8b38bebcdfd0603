package atg.process;

import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.logging.LoggingSupport;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.service.dynamo.LangLicense;

import java.util.List;
import java.util.ResourceBundle;

import javax.transaction.TransactionManager;

/**
 * A PendingDeletion corresponds to a pending delete operation.
 * When completed, it deletes the individual instances of the
 * specified process and given segments matching the specified
 * modification time.  If no segments are specified, individual
 * instances of all segments are deleted.
 * 
 */
public class PendingDeletion extends LoggingSupport
implements PendingOperation, ProcessConstants {

  //-------------------------------------------------------------------------
  // Constants
  //-------------------------------------------------------------------------

  /**
   * Revision string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/PendingDeletion.java#2 $$Change: 651448 $";

  /**
   * Resource bundle name.
   */
  static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";

  /**
   * Resource bundle for internationalization
   */
  private static ResourceBundle sResourceBundle = 
    ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  //-------------------------------------------------------------------------
  // Properties
  //-------------------------------------------------------------------------

  /**
   * The manager that created this
   * 
   * @see #complete ()
   */
  ProcessManagerService mManager;

  /**
   * The pending deletion, or null if not yet created
   * 
   * @see #createPendingDeletion (String, List, long)
   * @see #deletePendingDeletion ()
   */
  RepositoryItem mPendingDeletion;

  /**
   * Specifies the name of the process to access
   * 
   * @see #createQuery (RepositoryView)
   */
  String mProcessName;

  /**
   * Specifies the names of the segments to access, or null for all segements
   * 
   * @see #createQuery (RepositoryView)
   */
  List mSegmentNames;

  /**
   * Specifies the maximum value of the modification time to access
   * 
   * @see #createQuery (RepositoryView)
   */
  long mModificationTime;

  //-------------------------------------------------------------------------
  // Constructors
  //-------------------------------------------------------------------------

  /**
   * Constructs a PendingDeletion with the specified property values.
   * This creates a pending deletion repository item.
   *
   * @param pManager the manager that created this
   * @param pProcessName the process name
   * @param pSegmentNames the segment names, or null for all segments
   * @param pModificationTime the most recent modification date
   * @exception ProcessException if one occurs
   */
  public PendingDeletion (ProcessManagerService pManager,
                          String pProcessName, List pSegmentNames,
                          long pModificationTime)
    throws ProcessException {
    super (pManager);

    // The manager must be set before createPendingDeletion, which reaches the repository, deletion
    // type and debug settings through it.
    setManager (pManager);
    setProcessName (pProcessName);
    setSegmentNames (pSegmentNames);
    setModificationTime (pModificationTime);
    // The repository item is created last, after every field is set. If creation throws,
    // construction fails and no object is returned.
    setPendingDeletion (createPendingDeletion (pProcessName, pSegmentNames,
                                               pModificationTime));
  }

  /**
   * Constructs a PendingDeletion from a pending deletion repository
   * item.  This simply extracts the property values; it does
   * not create a repository item.
   *
   * @param pManager the manager that created this
   * @param pPendingDeletion the pending deletion
   * @exception ProcessException if one occurs
   */
  public PendingDeletion (ProcessManagerService pManager, 
                          RepositoryItem pPendingDeletion)
    throws ProcessException {
    super (pManager);

    setManager (pManager);
    List segmentNames = 
      ProcessManagerService.getSegmentNames (pPendingDeletion);
    // An empty stored list is treated like null, meaning all segments. The other constructor does
    // not do this; an empty list passed there is kept and queried as given.
    if (segmentNames != null && segmentNames.isEmpty ())
      segmentNames = null;
    setProcessName (ProcessManagerService.getProcessName (pPendingDeletion));
    setSegmentNames (segmentNames);
    setModificationTime
      (ProcessManagerService.getModificationTime (pPendingDeletion));
    setPendingDeletion (pPendingDeletion);
  }

  //-------------------------------------------------------------------------
  // Property accessors
  //-------------------------------------------------------------------------

  /**
   * Returns the process manager that created this.
   * 
   * @return the process manager
   *
   * @see #getMaxBatchSize ()
   * @see #getNonNullTransactionManager ()
   * @see #getNonNullSubjectRepository ()
   * @see #getIndividualInstanceView ()
   * @see #getDeletionType ()
   */
  public ProcessManagerService getManager () {

    return mManager;
  }

  /**
   * Sets the process manager that created this.
   * 
   * @param pManager the process manager 
   */
  public void setManager (ProcessManagerService pManager) {

    mManager = pManager;
  }

  /**
   * Returns the pending deletion repository item.
   * 
   * @return the pending deletion
   *
   * @see #createPendingDeletion (String, List, long)
   * @see #deletePendingDeletion ()
   */
  public RepositoryItem getPendingDeletion () {

    return mPendingDeletion;
  }

  /**
   * Sets the pending deletion repository item.
   * 
   * @param pPendingDeletion the pending deletion
   *
   * @see #createPendingDeletion (String, List, long)
   * @see #deletePendingDeletion ()
   */
  public void setPendingDeletion (RepositoryItem pPendingDeletion) {

    mPendingDeletion = pPendingDeletion;
  }

  /**
   * Returns the process name.
   * 
   * @return process name
   *
   * @see #createQuery (RepositoryView)
   */
  public String getProcessName () {

    return mProcessName;
  }

  /**
   * Sets the process name.
   * 
   * @param pProcessName the process name 
   *
   * @see #createQuery (RepositoryView)
   */
  public void setProcessName (String pProcessName) {

    mProcessName = pProcessName;
  }

  /**
   * Returns the segment names, or null for all segments.
   *
   * @return the segment names
   */
  public List getSegmentNames () {
    return mSegmentNames;
  }

  /**
   * Sets the segment names, or null for all segments.
   *
   * @param pSegmentNames the segment names
   */
  public void setSegmentNames (List pSegmentNames) {
    mSegmentNames = pSegmentNames;
  }

  /**
   * Returns the maximum modification time.
   *
   * @return the maximum modification time
   *
   * @see #createQuery (RepositoryView)
   */
  public long getModificationTime () {

    return mModificationTime;
  }

  /**
   * Sets the maximum modification time.
   *
   * @param pModificationTime the maximum modification time
   *
   * @see #createQuery (RepositoryView)
   */
  public void setModificationTime (long pModificationTime) {

    mModificationTime = pModificationTime;
  }

  /**
   * Returns the maximum number of individual process instances to
   * access in one batch.
   *
   * @return the maximum number
   */
  public int getMaxBatchSize () {

    return getManager ().getMaxBatchSize ();
  }

  //-------------------------------------------------------------------------
  // convenience
  //-------------------------------------------------------------------------

  /**
   * Returns a non-null transaction manager.
   * 
   * @return a non-null transaction manager
   * @exception ProcessException if no non-null transaction manager can be
   * found
   */
  TransactionManager getNonNullTransactionManager ()
    throws ProcessException {

    return getManager ().getNonNullTransactionManager ();
  }

  /**
   * Returns a non-null repository implementing MutableRepository that
   * holds the pending deletions.
   *
   * @return a non-null MutableRepository
   * @exception ProcessException if no non-null repository can be found
   */
  MutableRepository getNonNullSubjectRepository () 
    throws ProcessException {

    return getManager ().getNonNullSubjectRepository ();
  }

  /**
   * Returns the item-descriptor-name of the pending deletion items.
   *
   * @return the pending deletion item-descriptor-name
   */
  String getDeletionType () {

    return getManager ().getDeletionType ();
  }

  /**
   * Returns a RepositoryView for the individual instances.
   * 
   * @return a RepositoryView for the individual instances
   * @exception ProcessException if one occurs
   */
  RepositoryView getIndividualInstanceView ()
    throws ProcessException {

    return getManager ().getIndividualInstanceView ();
  }

  //-------------------------------------------------------------------------
  // Completion of pending deletion
  //-------------------------------------------------------------------------

  /**
   * Completes the pending deletion, by deleting the appropriate
   * individual process instances.  For each batch it starts a
   * transaction, accesses the first <code>maxBatchSize</code>
   * matching individual process instances, deletes them, and ends
   * the transaction.  Repository exceptions and transaction demarcation
   * exceptions raise ProcessExceptions.  When fewer than
   * <code>maxBatchSize</code> instances are found it deletes the
   * pending deletion.
   *
   * @exception ProcessException if one occurs
   */
  public void complete ()
    throws ProcessException {
    if (isLoggingDebug () && isLoggingDebugProcess (getProcessName ()))
      logDebugProcess (getProcessName (), 
                       "completing pending deletion " + this);

    ProcessManagerService manager = getManager ();
    // The transaction manager, view and query are resolved before the loop, so a missing manager
    // or view fails before anything is deleted.
    TransactionManager tm = getNonNullTransactionManager ();
    TransactionDemarcation td = new TransactionDemarcation ();
    RepositoryView view = getIndividualInstanceView ();
    Query query = createQuery (view);
    // Read once, so the batch size stays fixed for the whole run.
    int batchSize = getMaxBatchSize ();
    if (isLoggingDebug () && isLoggingDebugProcess (getProcessName ()))
      logDebugProcess (getProcessName (), "pending deletion " + this +
                       " deleting all individual process instances " +
                       "satisfying the query " + query);
    boolean done = false;
    // Each pass runs in its own transaction. A failure in one pass leaves earlier batches deleted
    // and the pending deletion item in place, because that item is removed only after a short
    // batch.
    while (! done){
      try {
        // transaction demarcation mode 4
        td.begin (tm, TransactionDemarcation.REQUIRES_NEW);
        RepositoryItem[] instances;
        try {
          // Always starts at offset 0. The previous batch was deleted, so the first remaining
          // matches form the next batch.
          instances = view.executeQuery (query, 0, batchSize);
        }
        catch (RepositoryException e) {
          throw new ProcessException (e);
        }
        // A null result counts as zero instances.
        int numInstances = (instances == null) ? 0 : instances.length;
        if (numInstances > 0) {
          if (isLoggingDebug () && isLoggingDebugProcess (getProcessName ()))
            logDebugProcess (getProcessName (), "pending deletion " + this +
                             " deleting " + numInstances +
                             " individual process instances");
          // numInstances is taken before removed items are excluded. The end test below therefore
          // counts instances found, not instances deleted.
          instances = ProcessManagerService.excludeRemovedItems (instances);
          if (instances != null)
            manager.deleteBatch (instances);
        }
        // A batch smaller than batchSize means nothing else matches. The pending deletion item is
        // then removed in the same transaction as the last batch. With batchSize 100 and 250
        // matches, the batches are 100, 100 and 50, and the item goes with the third. With exactly
        // 200 matches, a third, empty query is needed before the item is removed.
        if (numInstances < batchSize) {
          if (isLoggingDebug () && isLoggingDebugProcess (getProcessName ()))
            logDebugProcess (getProcessName (), "pending deletion " + this +
                             " done deleting individual process instances");
          deletePendingDeletion ();
          done = true;
        }
      }
      catch (TransactionDemarcationException e) {
        // A failure to begin becomes a ProcessException; the finally still ends the demarcation.
        throw new ProcessException (e);
      }
      finally {
        // An exception from ending the transaction becomes a ProcessException and stops the
        // loop.
        try {
          td.end ();
        }
        catch (TransactionDemarcationException e) {
          throw new ProcessException (e);
        }
      }
    }
  }

  //-------------------------------------------------------------------------
  // Creating/deleting the pending deletion repository items
  //-------------------------------------------------------------------------

  /**
   * Creates a pending deletion, specifying the specific delete operations.
   *
   * @param pProcessName the process name
   * @param pSegmentNames the segment names, or null for all segments
   * @param pModificationTime the most recent modification time
   * @return a pending deletion
   *
   * @exception ProcessException if one occurs
   */
  RepositoryItem createPendingDeletion (String pProcessName,
                                        List pSegmentNames,
                                        long pModificationTime)
    throws ProcessException {

    if (isLoggingDebug () && isLoggingDebugProcess (pProcessName))
      logDebugProcess (pProcessName, "creating pending deletion");
    MutableRepository repository = getNonNullSubjectRepository ();
    String type = getDeletionType ();
    // Stored as a Long object because repository property values are objects.
    Long modificationTime = new Long (pModificationTime);
    try {
      MutableRepositoryItem item = repository.createItem (type);
      // These property names are the ones the second constructor reads back through
      // ProcessManagerService. segmentNames is stored as given, null included.
      item.setPropertyValue ("processName", pProcessName);
      item.setPropertyValue ("segmentNames", pSegmentNames);
      item.setPropertyValue ("modificationTime", modificationTime);
      // Returns the item the repository added; the constructor keeps that one, not the one created
      // above.
      return repository.addItem (item, type);
    }
    catch (RepositoryException e) {
      throw new ProcessException (e);
    }
  }

  /**
   * Deletes the pending deletion that was set up to delete items.
   *
   * @exception ProcessException if one occurs
   */
  void deletePendingDeletion () throws ProcessException {
    if (isLoggingDebug () && isLoggingDebugProcess (getProcessName ()))
      logDebugProcess (getProcessName (), "deleting pending deletion " +
                       getPendingDeletion ());
    MutableRepository repository = getNonNullSubjectRepository ();
    try {
      // Relies on mPendingDeletion being set, which both constructors do. The item is removed by
      // its id and the current deletion type.
      repository.removeItem (getPendingDeletion ().getRepositoryId (),
                             getDeletionType ());
    }
    catch (RepositoryException e) {
      throw new ProcessException (e);
    }
  }

  //-------------------------------------------------------------------------
  // Utilities
  //-------------------------------------------------------------------------

  /**
   * Creates the query to access only the matching individual process instances.
   * 
   * @param pView a view for creating the query
   * @return the query
   * @exception ProcessException if one occurs
   */
  Query createQuery (RepositoryView pView)
    throws ProcessException {

    QueryBuilder queryBuilder = pView.getQueryBuilder ();
    try {
      // Stays null when all segments are wanted. Matching then uses only the process name and
      // modification time.
      Query segmentQuery = null;
      if (getSegmentNames () != null) {
        segmentQuery = queryBuilder.createIncludesQuery
          (queryBuilder.createConstantQueryExpression (getSegmentNames ()),
           queryBuilder.createPropertyQueryExpression ("segmentName"));
      }
      // comparison operator 4 applied to the process name and modification time
      return ProcessUtils.createAndComparisonQuery
        (segmentQuery, new String[] {"processName", "modificationTime" },
         new Object[] {
           getProcessName (),
             new Long (getModificationTime ())
             }, 4, queryBuilder);
    }
    catch (RepositoryException e) {
      // Query-building failures surface as ProcessException, before any deletion in complete().
      throw new ProcessException (e);
    }
  }

  /**
   * Returns true if debug logging is enabled for the specified process.
   * 
   * @param pProcessName a process name
   * @return whether debug logging is enabled
   */
  boolean isLoggingDebugProcess (String pProcessName) {

    // Reads mManager directly, so the manager must be set first. The constructors set it before
    // the first debug check.
    return mManager.isLoggingDebugProcess (pProcessName);
  }

  /**
   * Logs the specified string for debugging for the specified process.
   * 
   * @param pProcessName a process name
   * @param pString a string to log
   */
  void logDebugProcess (String pProcessName, String pString) {

    mManager.logDebugProcess (pProcessName, pString);
  }

  //-------------------------------------------------------------------------
  // Debugging
  //-------------------------------------------------------------------------

  /**
   * Returns a representation of the pending delete suitable for debugging.
   * 
   * @return the pending delete
   */
  public String toString () {

    StringBuffer buffer = new StringBuffer ();
    buffer.append ("PendingDeletion[");
    // The repository item is left out while it does not exist.
    if (getPendingDeletion () != null) {
      buffer.append (getPendingDeletion ());
      buffer.append (",");
    }
    buffer.append (getProcessName ());
    buffer.append (",");
    buffer.append (getSegmentNames ());
    buffer.append (",");
    buffer.append (getModificationTime ());
    buffer.append ("]");
    return buffer.toString ();
  }
}
