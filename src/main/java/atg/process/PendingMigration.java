package atg.process;

import atg.core.util.ResourceUtils;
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
 * A help class that encapsulates the process information for
 * a pending migration.
 */

public class PendingMigration
     extends LoggingSupport
  implements PendingOperation, ProcessConstants
{

  //---------------------------------------
  /** Standard CLASS_VERSION string */

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/PendingMigration.java#2 $$Change: 651448 $";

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
   * The manager that created this pending migration
   */
  ProcessManagerService mManager;

  /**
   * The repository item for the "persistent pending migration"
   * in the migration repository
   */
  RepositoryItem mPendingMigration;

  /**
   * The process name for this pending migration
   */
  String mProcessName;

  /**
   * The segment names for this pending migration
   */
  List mSegmentNames;

  /**
   * The old modification time for this pending migration
   */
  long mOldModificationTime;

  /**
   * The new modification time for this pending migration
   */
  long mNewModificationTime;

  /**
   * The repository item in the migration repository that
   * contains information about the migration operation
   */
  RepositoryItem mMigrationInfo;

  //-----------------------------------
  // constructors
  //-----------------------------------

  /**
   * The ctor called when a migration operation is run
   *
   * @param pManager the process manager that created this pending migration
   * @param pProcessName the name of the process we are migrating
   * @param pSegmentNames the names of the segments we are migrating
   * @param pOldModificationTime the old time we are migrating
   * @param pNewModificationTime the new time we are migrating
   * @param pMigrationInfo the repository item for the migration info item
   *   that caused us to run this migration
   * @exception ProcessException if an error occurs
   */

  public PendingMigration (ProcessManagerService pManager,
                           String pProcessName,
                           List pSegmentNames,
                           long pOldModificationTime,
                           long pNewModificationTime,
                           RepositoryItem pMigrationInfo)
    throws ProcessException
  {
    super (pManager);

    // This must be set before anything else. isLoggingDebugProcess, logDebugProcess and the
    // repository getters all go through the manager, and createPendingMigration relies on them.
    setManager (pManager);

    setProcessName (pProcessName);
    setSegmentNames (pSegmentNames);
    setOldModificationTime (pOldModificationTime);
    setNewModificationTime (pNewModificationTime);
    setMigrationInfo (pMigrationInfo);

    // Building this object writes a new pending migration item to the repository at once, so the
    // migration is stored before complete() does any work. complete() deletes the item once the
    // last batch has been migrated. Until then the item can be loaded again through the other
    // constructor.
    setPendingMigration
      (createPendingMigration (pProcessName,
                               pSegmentNames,
                               pOldModificationTime,
                               pNewModificationTime,
                               pMigrationInfo));
  }

  /**
   * The ctor called from the manager when initializing.
   *
   * @param pManager the process manager that created this pending migration
   * @param pPendingMigration the repository item for the pending migration
   * @exception ProcessException if an error occurs
   */

  public PendingMigration (ProcessManagerService pManager,
                           RepositoryItem pPendingMigration)
    throws ProcessException
  {
    super (pManager);

    setManager (pManager);

    // Both modification times are required properties of the stored item, so they are read with
    // getNonNullPropertyValue.
    Long oldModificationTimeObj =
      (Long)ProcessUtils.getNonNullPropertyValue (pPendingMigration,
                                                  "oldModificationTime",
                                                  Long.class);
    long oldModificationTime = oldModificationTimeObj.longValue ();

    Long newModificationTimeObj =
      (Long)ProcessUtils.getNonNullPropertyValue (pPendingMigration,
                                                  "newModificationTime",
                                                  Long.class);
    long newModificationTime = newModificationTimeObj.longValue ();

    // migrationInfo is read without the non-null check because it may be absent. A migration with
    // no info item is a manual one, and complete() stops right after deleting the pending item in
    // that case.
    RepositoryItem migrationInfo =
      (RepositoryItem)ProcessUtils.getPropertyValue (pPendingMigration,
                                                     "migrationInfo",
                                                     RepositoryItem.class);

    setProcessName (ProcessManagerService.getProcessName (pPendingMigration));
    setSegmentNames (ProcessManagerService.getSegmentNames (pPendingMigration));
    setOldModificationTime (oldModificationTime);
    setNewModificationTime (newModificationTime);
    setMigrationInfo (migrationInfo);
    // The loaded item is reused as it is; unlike the other constructor, nothing new is written to
    // the repository.
    setPendingMigration (pPendingMigration);
  }

  //-----------------------------------
  // property: Manager
  //-----------------------------------

  /**
   * Gets the <code>ProcessManagerService</code> that created this
   * pending migration
   *
   * @return the manager
   */
  
  public ProcessManagerService getManager ()
  {
    return mManager;
  }
  
  /**
   * Sets the <code>ProcessManagerService</code> that created this
   * pending migration
   *
   * @param pManager      the manager that created this item
   */

  public void setManager (ProcessManagerService pManager)
  {
    mManager = pManager;
  }

  //-----------------------------------
  // property: PendingMigration
  //-----------------------------------

  /**
   * Gets the <code>PendingMigration</code> repository item that
   * represents this pending migration
   *
   * @return the pending migration item
   */
  
  public RepositoryItem getPendingMigration ()
  {
    return mPendingMigration;
  }
  
  /**
   * Sets the <code>PendingMigration</code> repository item that
   * represents this pending migration
   *
   * @param pPendingMigration      the pending migration repository item
   */

  public void setPendingMigration (RepositoryItem pPendingMigration)
  {
    mPendingMigration = pPendingMigration;
  }

  //-----------------------------------
  // property: ProcessName
  //-----------------------------------

  /**
   * Gets the name of the process we were migrating
   *
   * @return the process name
   */

  public String getProcessName ()
  {
    return mProcessName;
  }

  /**
   * Sets the name of the process we were migrating
   *
   * @param pProcessName the process name
   */

  public void setProcessName (String pProcessName)
  {
    mProcessName = pProcessName;
  }

  //-----------------------------------
  // property: SegmentNames
  //-----------------------------------

  /**
   * Gets the names of the segments for the pending migration
   *
   * @return the segment names
   */

  public List getSegmentNames ()
  {
    return mSegmentNames;
  }

  /**
   * Sets the names of the segments for the pending migration
   *
   * @param pSegmentNames the segment names
   */

  public void setSegmentNames (List pSegmentNames)
  {
    mSegmentNames = pSegmentNames;
  }

  //-----------------------------------
  // property: OldModificationTime
  //-----------------------------------

  /**
   * Gets the old modification time we were migrating from
   *
   * @return the old modification time
   */

  public long getOldModificationTime ()
  {
    return mOldModificationTime;
  }

  /**
  * Sets the old modification time we were migrating from
  *
  * @param pOldModificationTime the old modification time
  */

  public void setOldModificationTime (long pOldModificationTime)
  {
    mOldModificationTime = pOldModificationTime;
  }

  //-----------------------------------
  // property: NewModificationTime
  //-----------------------------------

  /**
   * Gets the new modification time we were migrating to
   *
   * @return the new modification time
   */

  public long getNewModificationTime ()
  {
    return mNewModificationTime;
  }

  /**
  * Sets the new modification time we were migrating to
  *
  * @param pNewModificationTime the new modification time
  */

  public void setNewModificationTime (long pNewModificationTime)
  {
    mNewModificationTime = pNewModificationTime;
  }

  //-----------------------------------
  // property: MigrationInfo
  //-----------------------------------

  /**
   * Gets the migration information item that caused this migration to
   * be run.
   *
   * @return the migration info item
   */

  public RepositoryItem getMigrationInfo ()
  {
    return mMigrationInfo;
  }

  /**
  * Sets the migration information item that caused this migration to
  * be run.
  *
  * @param pMigrationInfo the migration info item
  */

  public void setMigrationInfo (RepositoryItem pMigrationInfo)
  {
    mMigrationInfo = pMigrationInfo;
  }

  //-----------------------------------
  // max batch size
  //-----------------------------------

  /**
   * Gets the process manager maximum batch size
   *
   *@return the maximum batch size
   */
  
  public int getMaxBatchSize ()
  {
    return getManager ().getMaxBatchSize ();
  }
  
  //-----------------------------------
  // transaction manager
  //-----------------------------------

  /**
   * Forwards to the manager
   */

  TransactionManager getNonNullTransactionManager ()
    throws ProcessException
  {
    return getManager ().getNonNullTransactionManager ();
  }

  //-----------------------------------
  // repository
  //-----------------------------------
  
  /**
   * Forwards to the manager
   */
  
  MutableRepository getNonNullSubjectRepository ()
    throws ProcessException
  {
    return getManager ().getNonNullSubjectRepository ();
  }
  
  //-----------------------------------
  // repository item types
  //-----------------------------------

  /**
   * Forwards to the manager
   */
  
  String getMigrationType ()
  {
    return getManager ().getMigrationType ();
  }
  
  /**
   * Forwards to the manager
   */

  String getMigrationInfoItemType ()
  {
    return getManager ().getMigrationInfoItemType ();
  }

  /**
   * Forwards to the manager
   */

  public String getIndividualTransitionType ()
  {
    return getManager ().getIndividualTransitionType ();
  }

  //-----------------------------------
  // repository views
  //-----------------------------------
  
  /**
   * Forwards to the manager
   */
  
  RepositoryView getIndividualInstanceView ()
    throws ProcessException
  {
    return getManager ().getIndividualInstanceView ();
  }
  
  //-----------------------------------
  // complete
  //-----------------------------------

  /**
   * <p>
   * Completes the operation represented by this
   * pending migration.
   * </p>
   * <p>
   * This method is called by the process manager
   * after it has loaded the pending migration
   * into memory. The work is broken up into
   * separate chunks and each chunk is done in a
   * separate transaction.
   * </p>
   *
   * @exception ProcessException if an error occurs
   */

  public void complete ()
    throws ProcessException
  {
    if (isLoggingDebug() && isLoggingDebugProcess (getProcessName ())) {
      logDebugProcess (getProcessName (), "completing pending migration " + this);
    }

    ProcessManagerService manager = getManager ();
    MutableRepository repository = getNonNullSubjectRepository ();
    RepositoryView view = getIndividualInstanceView ();

    // The query matches instances of this process, in any of the segment names, whose
    // modificationTime compares with the old time. Every pass below runs it from offset 0 with no
    // sort. The loop therefore moves forward only if instances given the new time in earlier
    // committed passes stop matching.
    Query query = createQuery (view);

    String processName = getProcessName ();
    List segmentNames = getSegmentNames ();
    long oldModificationTime = getOldModificationTime ();
    long newModificationTime = getNewModificationTime ();
    // This is also the page size: a pass that returns fewer instances than this is treated as the
    // last one.
    int batchSize = getMaxBatchSize ();

    if (isLoggingDebug() && isLoggingDebugProcess (processName)) {
      logDebugProcess (processName,
                       "pending migration " + this +
                         " migrating all individual process instances" +
                         " satisfying the query " + query);
    }

    TransactionManager tm = getNonNullTransactionManager ();
    // One demarcation object is reused. Each pass of the loop begins and ends its own transaction
    // on it, so each batch commits separately.
    TransactionDemarcation td = new TransactionDemarcation ();

    boolean done = false;
    while (!done) {
      // Reset on every pass so that the finally block releases only a lock taken in this pass.
      boolean locked = false;
      boolean failing = false;

      try {
        // start a transaction for this chunk

        td.begin (tm, TransactionDemarcation.REQUIRES_NEW);

        // we have three pieces of data that we need to update
        // atomically:
        // 1) the processes item
        //    - if the migration has ended, the migration info entry
        //        is either removed or updated to the new status
        //    - if the migration has failed due to an exception,
        //        the migration info entry is updated to the
        //        failed status
        // 2) the migration info item (if one exists)
        //    - if pending transitions still exist, the status
        //        of the migration info item is updated
        //    - otherwise the migration info item is deleted.
        // Plus, we need to update the databases modified time:
        // 3) the individual process instance items

        ProcessInfo processInfo = null;
        MutableRepositoryItem migrationInfo = null;
        int psmVersion = -1;
        byte[] pdl = null;

        try {
          // Always the first batchSize matches; see the note on the query above for why this still
          // advances.
          RepositoryItem[] instances = view.executeQuery (query, 0, batchSize);

          // A null result is treated as an empty batch, which also marks the last pass.
          int numInstances = (instances == null) ? 0 : instances.length;

          // acquire the lock on the process item before updating
          // the individual instance items if we know this is the
          // last batch.
          if (numInstances < batchSize) {
            // The processes write lock is taken only on the last pass, before its instances are
            // updated, and it is held until the finally block. Example: with a batch size of 100
            // and 250 matching instances, the passes see 100, 100 and 50, and the lock is taken on
            // the third. With exactly 200, a third pass sees 0 and takes the lock with nothing
            // left to update.
            locked = manager.acquireProcessesWriteLock ();
          }

          if (numInstances > 0) {
            // update all items matching the query to set the
            // modification to the new time

            if (isLoggingDebug() && isLoggingDebugProcess (processName)) {
              logDebugProcess (processName,
                               "pending migration " + this +
                                 " changing modification time of " +
                                   numInstances +
                                 " individual process instances" +
                                 " from " + oldModificationTime +
                                 " to " + newModificationTime);
            }

            // The count used for the last-pass test was taken before removed items are filtered
            // out, so filtering cannot end the loop early. The filtered result may be null, which
            // is checked next.
            instances =
              ProcessManagerService.excludeRemovedItems (instances);
              
            if (instances != null) {
              for (int i = 0; i < instances.length; i++) {
                // Each remaining instance gets the new modification time under the name of the
                // view it was queried from.
                manager.setModificationTime (instances[i],
                                             view.getViewName (),
                                             newModificationTime);
              }
            }
          }

          // if we were not able to get the entire batch, then we are
          // done with the individual process instances so finish up
          // the job

          if (numInstances < batchSize) {
            if (isLoggingDebug() && isLoggingDebugProcess (processName)) {
              logDebugProcess (processName,
                               "pending migration " + this + " done migrating individual process instances");
            }

            // delete the pending migration item so that it
            // does not get replayed

            deletePendingMigration ();

            // if no information item was provided, then this was a "manual"
            // migration so we don't have to worry about any of the stuff
            // below.

            if (getMigrationInfo () == null) {
              // No info item means a manual migration. break leaves the loop at once, but the
              // finally block still releases the lock and ends the transaction, so the deletion
              // above is committed.
              break;
            }

            // if we successfully migrated our individual instances
            // then we need to update the status of the migration info item
            //  - if there are no pending transitions for the process
            //         within the range, then delete the item
            //         and remove it from the processes item.
            //  - if there are pending transitions for the process
            //         within the range, then set the status to 2.

            String migrationInfoId = getMigrationInfo ().getRepositoryId ();

            // Fetched again for update inside this transaction, rather than using the item held in
            // mMigrationInfo.
            migrationInfo =
              repository.getItemForUpdate (migrationInfoId,
                                           getMigrationInfoItemType ());

            // This also leaves with break; the deletion of the pending item is still committed by
            // the finally block.
            if (migrationInfo == null) {
              // the migration info item has already been deleted,
              // so there is nothing left to update.

              break;
            }

            // Looks for transitions still pending for this process at the old modification time in
            // these segments.
            if (!manager.pendingTransitionsExist (processName,
                                                  oldModificationTime,
                                                  segmentNames))
            {
              // there are no more pending transitions that would cause us a problem
              // so just delete the migration info item

              // get some information from the migration info item needed to
              // restore the entry in the processes item on failure

              psmVersion = ProcessManagerService.getStateMachineVersion (migrationInfo);
              // The state machine version and PDL are saved before the item is deleted, so that on
              // failure the catch block can add the processes entry back. A non-null pdl is also
              // how the catch block tells this branch from the update branch.
              pdl = ProcessManagerService.getPDL (migrationInfo);

              manager.deleteMigrationInfoItem (migrationInfo);

              // Set only after the info item is deleted. While processInfo is null, the catch
              // block leaves the processes entry alone.
              processInfo = manager.getProcessInfo (processName);

              manager.removeMigrationInfo (processInfo,
                                           oldModificationTime,
                                           segmentNames,
                                           migrationInfoId);

              // send a delete message
              manager.sendMigrationDeleteMessage (migrationInfoId,
                                                  processName,
                                                  segmentNames,
                                                  oldModificationTime);

            }
            else {
              // there are pending transitions that would cause us a problem,
              // so don't delete the migration info item, update its status
              // instead.

              updateMigrationInfoItem (migrationInfo, MIGRATION_STATUS_DONE);

              // pdl stays null on this path, so a failure from here on makes the catch block
              // update the entry's status in place rather than add it back.
              processInfo = manager.getProcessInfo (processName);

              // Keeps the processes entry in line with the status just written to the info item.
              manager.updateMigrationInfo (processInfo,
                                           oldModificationTime,
                                           segmentNames,
                                           2);

              // send an update message
              manager.sendMigrationUpdateMessage (migrationInfoId,
                                                  processName,
                                                  segmentNames,
                                                  oldModificationTime);
            }

            // the loop ends here so that the transaction is committed
            // when it is ended below.

            done = true;
          }
        }
        catch (Throwable e) {
          failing = true;
          // ThreadDeath is rethrown without logging, status changes or rollback. The finally block
          // still releases the lock and ends the transaction.
          if (e instanceof ThreadDeath) {
            throw (ThreadDeath)e;
          }
                    
          if (isLoggingError()) {
            Object[] args = { this };
            logError (ResourceUtils.getMsgResource("pendingMigrationError", MY_RESOURCE_NAME, sResourceBundle, args), e);
          }

          // mark the migration info entry in the processes item
          // as failed

          if (processInfo != null) {
            // pdl is set only in the delete branch, where the entry was taken out of the processes
            // item. The entry is re-added with status 1, the failed status.
            if (pdl != null) {
              // the entry was removed above, so add it back
              // with the failed status.
              manager.addMigrationInfo (processInfo, 
                                        oldModificationTime,
                                        segmentNames,
                                        MIGRATION_STATUS_IN_PROGRESS,
                                        psmVersion,
                                        pdl,
                                        migrationInfo);
            }
            else {
              // Reached from the update branch, where the entry was never removed, so its status
              // is changed to failed in place.
              manager.updateMigrationInfo (processInfo, 
                                           oldModificationTime,
                                           segmentNames,
                                           1);
            }
          }
          
          // roll back the transaction
          
          manager.rollbackCurrentTransaction (tm);

          // The failure ends complete(): no later passes run, and batches committed in earlier
          // passes stay committed. ProcessExceptions pass through unchanged; anything else is
          // wrapped.
          if (e instanceof ProcessException) {
            throw (ProcessException)e;
          }
          else {
            throw new ProcessException (e);
          }                                  
        }
      }
      catch (TransactionDemarcationException e) {
        // Raised by td.begin, and reported as a ProcessException like the other failures.
        failing = true;
        throw new ProcessException (e);
      }
      finally {
        // The lock is released before td.end(), that is, before this pass's transaction is ended.
        // This runs on every exit path, including break and exceptions.
        if (locked) {
          manager.releaseProcessesWriteLock ();
        }

        try {
          // A failure to end the transaction is reported only when no exception is already
          // leaving the try block, so it never replaces one.
          td.end ();
        }
        catch (TransactionDemarcationException e) {
          if (!failing) {
            throw new ProcessException (e);
          }
        }
      }
    }
  }

  //-----------------------------------
  // create
  //-----------------------------------

  /**
   * <p>
   * Creates a pending migration in the migration repository.
   * </p>
   * <p>
   * Called internally to create the persistent form of
   * the pending migration.
   * </p>
   *
   * @param pProcessName the name of the process we want to migrate
   * @param pSegmentNames the names of the segments we want to migrate
   * @param pOldModificationTime the old time we want to migrate
   * @param pNewModificationTime the new time we want to migrate
   * @param pMigrationInfo the repository item for the migration info item
   *   that caused us to run this migration
   * @return the repository item that was created
   * @exception ProcessException if an error occurs
   */

  RepositoryItem
    createPendingMigration (String pProcessName,
                            List pSegmentNames,
                            long pOldModificationTime,
                            long pNewModificationTime,
                            RepositoryItem pMigrationInfo)
      throws ProcessException
  {
    if (isLoggingDebug() && isLoggingDebugProcess (pProcessName)) {
      logDebugProcess (pProcessName, "creating pending migration");
    }

    MutableRepository repository = getNonNullSubjectRepository ();

    String type = getMigrationType ();

    // Repository property values are objects, so the times are boxed.
    Long oldModificationTime = new Long (pOldModificationTime);
    Long newModificationTime = new Long (pNewModificationTime);

    try {
      MutableRepositoryItem item = repository.createItem (type);

      item.setPropertyValue ("processName", pProcessName);
      item.setPropertyValue ("segmentNames", pSegmentNames);
      item.setPropertyValue ("oldModificationTime", oldModificationTime);
      item.setPropertyValue ("newModificationTime", newModificationTime);
      // pMigrationInfo may be null for a manual migration; complete() checks for that after the
      // last batch.
      item.setPropertyValue ("migrationInfo", pMigrationInfo);

      // The item returned by addItem becomes mPendingMigration, and deletePendingMigration later
      // removes it by its repository id.
      return repository.addItem(item, type);
    }
    catch (RepositoryException e) {
      throw new ProcessException (e);
    }
  }

  //-----------------------------------
  // delete
  //-----------------------------------

  /**
   * <p>
   * Deletes a persistent migration from the migration repository.
   * </p>
   * <p>
   * Called internally to delete the persistent form of
   * the pending migration as the last part of its execution.
   * </p>
   *
   * @exception ProcessException if an error occurs
   */

  void deletePendingMigration ()
    throws ProcessException
  {
    if (isLoggingDebug() && isLoggingDebugProcess (getProcessName ())) {
      logDebugProcess (getProcessName (), "deleting pending migration " + getPendingMigration ());
    }

    MutableRepository repository = getNonNullSubjectRepository ();

    try {
      // Removes the item held in mPendingMigration, under the migration item type. Both
      // constructors set that item before complete() can run.
      repository.removeItem (getPendingMigration ().getRepositoryId (),
                             getMigrationType ());
    }
    catch (RepositoryException e) {
      throw new ProcessException (e);
    }
  }

  //-----------------------------------
  // query
  //-----------------------------------

  /**
   * <p>
   * Creates the query to use when looking for individual
   * process instances that must be migrated as part of this
   * pending migration.
   * The basic query we create is:
   * <code><pre>
   *   Includes(segmentNames, segmentName), and
   *   processName = &lt;migration process name&gt;, and
   *   modificationTime compared with &lt;migration old modification time&gt;;
   * </pre></code>
   * We do NOT add a sort clause to this query.
   * </p>
   *
   * @param pView a repository view on which to create the query
   * @return the query that should be used to find the items
   * @exception ProcessException if an error occurs
   */

  Query createQuery (RepositoryView pView)
    throws ProcessException
  {
    QueryBuilder queryBuilder = pView.getQueryBuilder ();

    try {
      // Matches instances whose segmentName is one of this migration's segment names.
      Query segmentQuery =
        queryBuilder.createIncludesQuery (queryBuilder.createConstantQueryExpression (getSegmentNames ()),
                                          queryBuilder.createPropertyQueryExpression ("segmentName"));

      // The segment test is combined with processName and modificationTime comparisons against
      // this migration's process name and old time. No sort is added, so batch order is whatever
      // the view returns.
      return ProcessUtils.createAndComparisonQuery (segmentQuery,
                                                    new String[] { "processName", "modificationTime" },
                                                    new Object[] { getProcessName (),
                                                                   new Long (getOldModificationTime ()) },
                                                    4,
                                                    queryBuilder);
    }
    catch (RepositoryException e) {
      throw new ProcessException (e);
    }
  }

  //-----------------------------------
  // migration info item
  //-----------------------------------

  /**
   * <p>
   * Sets the status property on the migration info item
   * given without making any other changes.
   * </p>
   *
   * @param pMigrationInfo an item to update
   * @param pMigrationStatus the new status value
   * @exception ProcessException if an error occurs
   */

  void updateMigrationInfoItem (MutableRepositoryItem pMigrationInfo, int pMigrationStatus)
    throws ProcessException
  {
    try {
      pMigrationInfo.setPropertyValue ("migrationStatus", new Integer (pMigrationStatus));

      // Written through the subject repository while complete() has its pass transaction open.
      ProcessUtils.updateItem (pMigrationInfo, getNonNullSubjectRepository ());
    }
    catch (RepositoryException e) {
      throw new ProcessException (e);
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
    // Reads mManager directly, so setManager must run before any debug logging; both constructors
    // do that first.
    return mManager.isLoggingDebugProcess (pProcessName);
  }

  /**
   * Forwards to the manager.
   */

  void logDebugProcess (String pProcessName, String pString)
  {
    mManager.logDebugProcess (pProcessName, pString);
  }

  //-----------------------------------
  // debugging
  //-----------------------------------

  /**
   * Gets a useful string identifying this pending migration
   *
   * @return a description of this object
   */

  public String toString ()
  {
    StringBuffer buf = new StringBuffer ();

    buf.append ("PendingMigration[");

    // The persistent item may be absent here because it is not set until createPendingMigration
    // returns.
    if (getPendingMigration () != null) {
      buf.append (getPendingMigration ());
      buf.append (",");
    }

    buf.append (getProcessName ());
    buf.append (",");
    buf.append (getSegmentNames ());
    buf.append (",");
    buf.append (getOldModificationTime ());
    buf.append (",");
    buf.append (getNewModificationTime ());
    buf.append ("]");

    return buf.toString ();
  }
}
