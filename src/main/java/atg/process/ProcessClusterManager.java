package atg.process;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.Table;
import atg.core.util.ResourceUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.service.dynamo.LangLicense;
import atg.service.lockmanager.ClientLockManager;
import atg.service.lockmanager.DeadlockException;
import atg.service.lockmanager.LockManagerException;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.Scheduler;

import java.sql.Connection;
import java.sql.DataTruncation;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.ResourceBundle;

import javax.sql.DataSource;
import javax.transaction.TransactionManager;

/**
 * This class provides access to the db table that keeps track of the
 * servers in the cluster of process servers.
 **/
public class ProcessClusterManager extends GenericService 
  implements ProcessConstants 
{
  //-----------------------------------
  // member variables
  //-----------------------------------
  public static String CLASS_VERSION = 
   "$Id: //product/DSS/version/10.0.3/Java/atg/process/ProcessClusterManager.java#2 $$Change: 651448 $";

  static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";
  
  /** Resource bundle */
  static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  /**
   * These codes are written to the server type column and matched by getSelectByTypeSQL. Changing
   * a value reinterprets rows already in the table.
   */
  static final int PROCESS_EDITOR_SERVER_TYPE = 0;
  static final int GLOBAL_SERVER_TYPE = 1;
  static final int INDIVIDUAL_SERVER_TYPE = 2;
  /**
   * Servers share the cluster locks only if they use the same lock manager and this same key.
   */
  static final String CLUSTER_LOCK_KEY = "__processcluster";
  
  
  /** Data source used to get connections to the server id table. */
  DataSource mDataSource;
  TransactionManager mTransactionManager;
  ProcessManagerService mProcessManager;
  
  /** Name of the table that stores the server ids. */
  String mServerIdTableName;
  /** Name of the column in the table that stores the ids. */
  String mServerIdColumnName = "server_id";

  /** Name of the column in the table that stores the type of
   * each server. */
  String mServerTypeColumnName = "server_type";

  /** Lock object name to use when locking on the server_id table. */
  String mServerIdLockKey = CLUSTER_LOCK_KEY;
  /** The component that will manage the locking. */
  ClientLockManager mLockManager;

  /** Scheduler and schedule properties. */
  Scheduler mScheduler;
  Schedule mSchedule;
  
  //-----------------------------------
  // pre-computed SQL statements
  //-----------------------------------
  transient String mSelectAllSQL;
  /**
   * Like mSelectAllSQL, these are built lazily by their getters and cleared by dirty(). Being
   * transient, they are rebuilt on demand, not carried along.
   */
  transient String mSelectByIdSQL;
  transient String mSelectByTypeSQL;
  transient String mInsertSQL;
  transient String mUpdateSQL;
  transient String mDeleteSQL;

  //-------------------------------------
  /** Set the table name that contains the server ids. */
  public void setServerIdTableName( String pServerIdTableName )
  {
    mServerIdTableName = pServerIdTableName;
    // The cached SQL embeds the table name, so it must be rebuilt.
    dirty();
  }
  //-------------------------------------
  /** get the table name that contains the server ids. */
  public String getServerIdTableName()
  {
    return mServerIdTableName;
  }
  //-------------------------------------
  /** Set the column name that contains the server ids. */
  public void setServerIdColumnName( String pServerIdColumnName )
  {
    mServerIdColumnName = pServerIdColumnName;
    // The cached SQL embeds this column name, so it must be rebuilt.
    dirty();
  }
  //-------------------------------------
  /** get the column name that contains the server ids. */
  public String getServerIdColumnName()
  {
    return mServerIdColumnName;
  }

  // -------------------------------------
  /** Set the column name that contains the server types. */
  public void setServerTypeColumnName( String pServerTypeColumnName ) {
    mServerTypeColumnName = pServerTypeColumnName;
    // The cached SQL embeds this column name, so it must be rebuilt.
    dirty();
  }

  // -------------------------------------
  /** get the column name that contains the server types. */
  public String getServerTypeColumnName()  {
    return mServerTypeColumnName;
  }

  //-------------------------------------
  /** Set the data source that we will use to get connections. */
  public void setDataSource( DataSource pDataSource )
  {
    mDataSource = pDataSource;
  }
  //-------------------------------------
  /** get the data source that we will use to get connections. */
  public DataSource getDataSource()
  {
    return mDataSource;
  }

  //-------------------------------------
  /** set the LockManager that will be used to enforce the locking */
  public void setLockManager( ClientLockManager pLockManager )
  {
    mLockManager = pLockManager;
  }
  //-------------------------------------
  /** get the LockManager that will be used to enforce the locking */
  public ClientLockManager getLockManager()
  {
    return mLockManager;
  }
  // ===================================
  /**
   * Set the scheduler.
   */
  public void setScheduler(Scheduler pScheduler)
  {
    mScheduler = pScheduler;
  } // setScheduler
  // ===================================
  /**
   * Return the scheduler.
   */
  public Scheduler getScheduler()
  {
    return mScheduler;
  } // getScheduler
  // ===================================
  /**
   * Set the schedule.
   */
  public void setSchedule(Schedule pSchedule)
  {
    mSchedule = pSchedule;
  } // setSchedule
  // ===================================
  /**
   * Return the schedule.
   */
  public Schedule getSchedule()
  {
    return mSchedule;
  } // getSchedule

  // ===================================
  /**
   * Set the TransactionManager that will manage transactions.
   * 
   * @param pTransactionManager a <code>TransactionManager</code> value
   */
  public void setTransactionManager(TransactionManager pTransactionManager)
  {
    mTransactionManager = pTransactionManager;
  } // setTransactionManager

  // ===================================
  /**
   * Return the TransactionManager that will manage transactions.
   * 
   * @return a <code>TransactionManager</code> value
   */
  public TransactionManager getTransactionManager()
  {
    return mTransactionManager;
  } // getTransactionManager

  //-------------------------------------
  /**
   * This method sets the process manager to which this GenericService instance is 
   * assigned. It is used to find the server id item descriptor when no
   * table name has been configured.
   */
  public void setProcessManager( ProcessManagerService pProcessManager )
  {
    mProcessManager = pProcessManager;
  } // setProcessManager
  
  //-------------------------------------
  /**
   * This method returns the process manager to which this GenericService instance is 
   * assigned.
   */
  public ProcessManagerService getProcessManager() 
  {
    return mProcessManager;
  } // getProcessManager

  //-------------------------------------
  /**
   * Assigns the provided server id to be the one process editor server.
   * If another
   * server is currently marked as the pes, this one will not replace
   * it, and this method will return false.
   *
   * @param pServerId id of the server to assign as PES
   * @return true if we set <em>this</em> server as the PES
   */
  protected boolean assignToProcessEditorServer( String pServerId )
  {
    // The write lock is held across both the PES lookup and the insert, so two servers cannot each
    // find no PES and both insert themselves. The inner calls pass false because this method
    // already holds the lock. If acquiring it throws, locked stays false and the finally releases
    // nothing.
    boolean locked = false;
    try {
      locked = acquireClusterWriteLock();
      
      // get the id of the current PES
      String pes = this.getProcessEditorServerId( false );

      // if there is no PES, set this one as the new
      // PES
      if ( pes == null ){
        // The cluster write lock is already held here, so addServer must not take it again.
        return addServer( pServerId, PROCESS_EDITOR_SERVER_TYPE, false );
      }
      
      // otherwise, this one cannot be the process editor server
      return pes.equals( pServerId ) ? true : false;

    } catch ( ProcessException exc ){
      if ( isLoggingError() ){
        Throwable sourceException = exc.getSourceException();
        // A truncation means the id did not fit in the column, so the message names the table and
        // column involved.
        if ( sourceException instanceof DataTruncation ) {
          Object args[] = { pServerId, getServerIdTableName(),
                            getServerIdColumnName() };
          String msg = ResourceUtils.getMsgResource ("processClusterManagerDataTruncation", MY_RESOURCE_NAME, 
                                                     sResourceBundle, args);
          logError( msg, exc );
        }
        else {
          Object args[] = { pServerId };
          String msg = ResourceUtils.getMsgResource ("processClusterManagerUnableToAssignPES", MY_RESOURCE_NAME, 
                                                     sResourceBundle, args);
          logError( msg, exc );
        }
      }
    } finally {
      if ( locked ) {
        releaseClusterWriteLock();
      }
    }
    // Reached only after a failure has been logged, so callers cannot tell a failure apart from
    // another server already being the PES.
    return false;
  }
  
  //-------------------------------------
  /**
   * This method returns the ids of the servers in the cluster.
   */
  public String[] getServerIds()
  {
    try {
      return getServerIds( true );
    } catch ( ProcessException exc ) {
      if ( isLoggingError() ){
        String msg = ResourceUtils.getMsgResource ("processClusterManagerNoIds", MY_RESOURCE_NAME, 
                                                   sResourceBundle);
        logError( msg, exc );
      }
    }
    // null, not an empty array, marks a failed lookup. An empty table yields an empty array.
    return null;
  }
  //-------------------------------------
  /**
   * This method returns the ids of all the servers stored in the
   * server id table.
   *
   * @param pAcquireReadLock indicates if this method needs to 
   *                         acquire a read lock on the server_id table.
   */
  String[] getServerIds( boolean pAcquireReadLock ) throws ProcessException
  {    
    // Order matters: the transaction begins first, then the lock is taken. The finally releases
    // the lock before ending the transaction. pAcquireReadLock is false only for callers that
    // already hold the cluster lock.
    TransactionDemarcation td = new TransactionDemarcation();
    String[] ret = null;
    boolean locked = false;
    try {
      td.begin( getTransactionManager(), TransactionDemarcation.REQUIRED );
      
      if ( pAcquireReadLock ) {
        locked = acquireClusterReadLock();
      }
      
      Connection c = null;
      PreparedStatement ps = null;
      ResultSet rs = null;
      
      try {
        c = getConnection();
        ps = c.prepareStatement( getSelectAllSQL() );
        rs = ps.executeQuery();

        // The set drops duplicate ids, and the array order follows the set, not the table. The
        // type column is selected but never read here.
        HashSet serverIds = new HashSet();
        while ( rs.next() ) {
          serverIds.add( rs.getString( getServerIdColumnName()) );
        }
        ret = new String[serverIds.size()];
        serverIds.toArray(ret);
      } catch ( SQLException sqlE ) {
        // throw exception
        throw new ProcessException( sqlE );
      } finally {
        // Closed in reverse order of opening. Each close logs its own error, so a failure closing
        // one does not skip the rest.
        close( rs );
        close( ps );
        close( c );
      }
    } catch ( TransactionDemarcationException tde ) {
      // throw an exception
      throw new ProcessException( tde );
    } finally {
      if ( locked) {
        releaseClusterReadLock();
      }
      // An exception thrown here replaces any exception already leaving the try block.
      endTransaction( td );
    }
    
    return ret;
  }
  //-------------------------------------
  /**
   * This method returns the id of the server that is the
   * current PES server of a cluster of process editor servers
   * or <code>null</code> if there is no PES server.
   *
   * @return the id of the server that is currently the PES
   *         or null if none
   */
  public String getProcessEditorServerId()
  {
    try {
      return getProcessEditorServerId( true );
    } catch ( ProcessException pE ) {
      if ( isLoggingError() ) {
        String msg = ResourceUtils.getMsgResource ("processClusterManagerNoPESId", MY_RESOURCE_NAME, 
                                                   sResourceBundle);
        logError( msg, pE );
      }
    }
    // null here covers both "no PES" and a failure that was just logged.
    return null;
  }

  //-------------------------------------
  /**
   * This method returns the id of the server that is the
   * current PES server of a cluster of process editor servers
   * or <code>null</code> if there is no PES server.
   *
   * @param pAcquireReadLock indicates if this method needs to 
   *                         acquire a read lock on the server_id table.
   * @return the id of the server that is currently the PES
   *         or null if none
   */
  String getProcessEditorServerId( boolean pAcquireReadLock ) 
    throws ProcessException
  {
    TransactionDemarcation td = new TransactionDemarcation();
    String id = null;
    boolean locked = false;
    try {
      td.begin( getTransactionManager(), TransactionDemarcation.REQUIRED );
      
      if ( pAcquireReadLock ) {
        locked = acquireClusterReadLock();
      }
      
      Connection c = null;
      PreparedStatement ps = null;
      ResultSet rs = null;
      
      try {
        c = getConnection();
        ps = c.prepareStatement( getSelectByTypeSQL() );
        ps.setInt( 1, PROCESS_EDITOR_SERVER_TYPE );
        rs = ps.executeQuery();

        // Only the first matching row is used. With no ORDER BY, if several rows carry the PES
        // type, which one comes back is up to the database.
        if ( rs.next() ) {
          id = rs.getString( getServerIdColumnName() );
        }
      } catch ( SQLException sqlE ) {
        // throw exception
        throw new ProcessException( sqlE );
      } finally {
        close( rs );
        close( ps );
        close( c );
      }
    } catch ( TransactionDemarcationException tdE ){
      // throw an exception
      throw new ProcessException( tdE );
    } finally {
      if ( locked ) {
        releaseClusterReadLock();
      }
      
      endTransaction( td );
    }
    
    return id;
  }
  
  //-------------------------------------
  /**
   * Adds the provide server id to the table of server ids.
   *
   * @return true if the insert succeeded
   */
  boolean addServer( String pServerId, int pServerType,
                     boolean pAcquireWriteLock )
    throws ProcessException
  {
    // No existence check is made first. A duplicate id succeeds or fails according to the table's
    // own constraints, and a failure surfaces as ProcessException.
    boolean success = false;
    boolean locked = false;
    TransactionDemarcation td = new TransactionDemarcation();
    
    try {
      td.begin( getTransactionManager(), TransactionDemarcation.REQUIRED );
      
      if ( pAcquireWriteLock ) {
        locked = acquireClusterWriteLock();
      }
      
      Connection c = null;
      PreparedStatement ps = null;
      
      try {
        // Insert the id for this server
        c = getConnection();
        ps = c.prepareStatement( getInsertSQL() );
        ps.setString( 1, pServerId );
        ps.setInt( 2, pServerType );

        ps.executeUpdate();
        // success is set only once executeUpdate returns without error. The row count is not
        // checked.
        success = true;
      } catch ( SQLException sqlE ) {
        throw new ProcessException( sqlE );
      } finally {
        close( ps );
        close( c );
      }
    } catch ( TransactionDemarcationException tdE ){
      // throw an exception
      throw new ProcessException( tdE );
    } finally {
      if ( locked ) {
        releaseClusterWriteLock();
      }
      
      endTransaction( td );
    }
    
    return success;
  }
  
  //-------------------------------------
  /**
   * Deletes the specified server from the table.
   *
   * @return true if the delete succeeded
   */
  boolean deleteServer( String pServerId, boolean pAcquireWriteLock )
    throws ProcessException
  {
    TransactionDemarcation td = new TransactionDemarcation();
    
    boolean success = false;
    boolean locked = false;
    
    try {
      td.begin( getTransactionManager(), TransactionDemarcation.REQUIRED );
      
      if ( pAcquireWriteLock ) {
        locked = acquireClusterWriteLock();
      }
      
      Connection c = null;
      PreparedStatement ps = null;
      
      try {
        // Remove the id for this server
        c = getConnection();
        ps = c.prepareStatement( getDeleteSQL() );
        ps.setString( 1, pServerId );

        // The update count is ignored, so deleting an id that is not in the table still returns
        // true.
        ps.executeUpdate();
        success = true;     
      } catch ( SQLException sqlE ) {
        // throw exception
        throw new ProcessException( sqlE );
      } finally {
        close( ps );
        close( c );
      }
    } catch ( TransactionDemarcationException tdE ){
      // throw an exception
      throw new ProcessException( tdE );
    } finally {
      if ( locked ) {
        releaseClusterWriteLock();
      }
      
      endTransaction( td );
    }
    
    return success;
  }

  //-------------------------------------
  /**
   * Deletes the specified server from the table.
   *
   * @return true if the delete succeeded
   */
  protected boolean deleteServer( String pServerId )
  {
    boolean ret = false;
    
    try {
      ret = deleteServer( pServerId, true );
    } catch ( ProcessException pE ){
      if ( isLoggingError() ){
        Object args[] = { pServerId, getServerIdTableName() };
        String msg = ResourceUtils.getMsgResource ("processClusterManagerUnableToDeleteServer", MY_RESOURCE_NAME, 
                                                   sResourceBundle, args);
        logError( msg, pE );
      }
    }
    
    return ret;
  }

  //-------------------------------------
  /**
   * Adds the provide server id to the table of server ids.
   *
   * @return true if the insert succeeded
   */
  protected boolean addIndividualServer( String pServerId )
  {
    boolean ret = false;
    
    try{
      // Takes the write lock itself. A failure is logged and reported as false.
      ret = addServer( pServerId, INDIVIDUAL_SERVER_TYPE, true );
    } catch ( ProcessException pE ){
      if ( isLoggingError() ){
        Object args[] = { "individual", pServerId, getServerIdTableName() };
        String msg = ResourceUtils.getMsgResource ("processClusterManagerUnableToAddServer", MY_RESOURCE_NAME, 
                                                   sResourceBundle, args);
        logError( msg, pE );
      }
    }
    
    return ret;
  }

   //-------------------------------------
  /**
   * Adds the provided server id to the table of server ids.
   *
   * @return true if the insert succeeded
   */
  protected boolean addProcessEditorServer( String pServerId )
  {
    boolean ret = false;
    
    try{
      ret = addServer( pServerId, PROCESS_EDITOR_SERVER_TYPE, true );
    } catch ( ProcessException pE ){
      if ( isLoggingError() ){
        Object args[] = { "process editor server", pServerId, getServerIdTableName() };
        String msg = ResourceUtils.getMsgResource ("processClusterManagerUnableToAddServer", MY_RESOURCE_NAME, 
                                                   sResourceBundle, args);
        logError( msg, pE );
      }
    }

    return ret;
  }
  
  //-------------------------------------
  /**
   * Adds the provided server id to the table of server ids.
   *
   * @return true if the insert succeeded
   */
  protected boolean addGlobalServer( String pServerId )
  {
    boolean ret = false;
    
    try{
      ret = addServer( pServerId, GLOBAL_SERVER_TYPE, true );
    } catch ( ProcessException pE ){
      if ( isLoggingError() ){
        Object args[] = { "global", pServerId, getServerIdTableName() };
        String msg = ResourceUtils.getMsgResource ("processClusterManagerUnableToAddServer", MY_RESOURCE_NAME, 
                                                   sResourceBundle, args);
        logError( msg, pE );
      }
    }

    return ret;
  }
 
  //-------------------------------------
  /**
   * Indicate that the previously registered server with the
   * provided id is now a process editor server.
   *
   * @return true if the update was successful
   */
  protected boolean changeToProcessEditorServer( String pServerId )
  {
    boolean ret = false;
    
    try {
      ret = changeServerType( pServerId, PROCESS_EDITOR_SERVER_TYPE, true );
    } catch ( ProcessException pE ) {
      if ( isLoggingError() ){
        Object args[] = { "process editor server", pServerId};
        String msg = ResourceUtils.getMsgResource ("processClusterManagerUnableToChangeServer", MY_RESOURCE_NAME, 
                                                   sResourceBundle, args);
        logError( msg, pE );
      }
    }
    
    return ret;
  }
 
  //-------------------------------------
  /**
   * Indicate that the previously registered server with the
   * provided id is now a global server.
   *
   * @return true if the update was successful
   */
  protected boolean changeToGlobalServer( String pServerId )
  {
    boolean ret = false;
    
    try {
      ret = changeServerType( pServerId, GLOBAL_SERVER_TYPE, true );
    } catch ( ProcessException pE ) {
      if ( isLoggingError() ){
        Object args[] = { "global", pServerId};
        String msg = ResourceUtils.getMsgResource ("processClusterManagerUnableToChangeServer", MY_RESOURCE_NAME, 
                                                   sResourceBundle, args);
        logError( msg, pE );
      }
    }
    
    return ret;
  }
 
  //-------------------------------------
  /**
   * Indicate that the previously registered server with the
   * provided id is now an individual server.
   *
   * @return true if the update was successful
   */
  protected boolean changeToIndividualServer( String pServerId )
  {
    boolean ret = false;
    
    try {
      ret = changeServerType( pServerId, INDIVIDUAL_SERVER_TYPE, true );
    } catch ( ProcessException pE ) {
      if ( isLoggingError() ){
        Object args[] = { "individual", pServerId};
        String msg = ResourceUtils.getMsgResource ("processClusterManagerUnableToChangeServer", MY_RESOURCE_NAME, 
                                                   sResourceBundle, args);
        logError( msg, pE );
      }
    }
    
    return ret;
  }
 
  //-------------------------------------
  /**
   * Changes the type of the server with the provided id.
   *
   * @return true if the update succeeded
   */
   boolean changeServerType( String pServerId, int pServerType,
                            boolean pAcquireWriteLock )
    throws ProcessException
  {
    TransactionDemarcation td = new TransactionDemarcation();
    
    boolean success = false;
    boolean locked = false;
    
    try {
      td.begin( getTransactionManager(), TransactionDemarcation.REQUIRED );
      
      if ( pAcquireWriteLock ) {
        locked = acquireClusterWriteLock();
      }
      
      Connection c = null;
      PreparedStatement ps = null;
      
      try {
        c = getConnection();
        ps = c.prepareStatement( getUpdateSQL() );
        // The id is both set and matched on, so it stays the same and only the type is rewritten.
        // Parameters bind in the order of getUpdateSQL: id, type, id. An id not in the table
        // updates no rows yet still returns true.
        ps.setString( 1, pServerId );
        ps.setInt( 2, pServerType );
        ps.setString( 3, pServerId );
        
        ps.executeUpdate();
        success = true;
      } catch ( SQLException sqlE ) {
        // throw exception
        throw new ProcessException( sqlE );
      } finally {
        close( ps );
        close( c );
      }
    } catch ( TransactionDemarcationException tdE ){
      // throw an exception
      throw new ProcessException( tdE );
    } finally {
      if ( locked ) {
        releaseClusterWriteLock();
      }
      
      endTransaction( td );
    }
    
    return success;
  }
  
  /** this method returns the SQL statement for querying all the
   * server ids from the table. It is a pre-computed value,
   * so it will return the cached value if nothing has changed since
   * the last time it was called.
   */
  public String getSelectAllSQL()
  {
    // Example with table name T and the default columns: SELECT server_id,server_type FROM T. A
    // null table name is appended as the text null.
    if ( mSelectAllSQL == null ) {
      StringBuffer buf = new StringBuffer();
      buf.append( "SELECT " );
      buf.append( getServerIdColumnName() ).append( ',' );
      buf.append( getServerTypeColumnName() );
      buf.append( " FROM " );
      buf.append( getServerIdTableName() );
      mSelectAllSQL = buf.toString();
    }
    
    return mSelectAllSQL;
  }
  
  /** this method returns the SQL statement for querying a
   * specific server id from the table. It is a pre-computed value,
   * so it will return the cached value if nothing has changed since
   * the last time it was called.
   */
  public String getSelectByIdSQL()
  {
    if ( mSelectByIdSQL == null ) {
      StringBuffer buf = new StringBuffer();
      // Built on top of the select-all text, which is why dirty() clears both caches at once.
      // Example: SELECT server_id,server_type FROM T WHERE server_id = ?
      buf.append( getSelectAllSQL() );
      buf.append( " WHERE " );
      buf.append( getServerIdColumnName() ).append( " = ?" );
      mSelectByIdSQL = buf.toString();
    }
    
    return mSelectByIdSQL;
  }
  public String getSelectByTypeSQL()
  {
    // Example: SELECT server_id,server_type FROM T WHERE server_type = ? with the single parameter
    // being a type code.
    if ( mSelectByTypeSQL == null ) {
      StringBuffer buf = new StringBuffer();
      buf.append( getSelectAllSQL() );
      buf.append( " WHERE " );
      buf.append( getServerTypeColumnName() ).append( " = ?" );
      mSelectByTypeSQL = buf.toString();
    }
    
    return mSelectByTypeSQL;
  }
  
  public String getUpdateSQL()
  {
    // Example: UPDATE T SET server_id = ?,server_type = ? WHERE server_id = ?
    if ( mUpdateSQL == null ) {
      StringBuffer buf = new StringBuffer();
      buf.append( "UPDATE " );
      buf.append( getServerIdTableName() );
      buf.append( " SET " );
      buf.append( getServerIdColumnName() ).append( " = ?" );
      buf.append( ',' );
      buf.append( getServerTypeColumnName() ).append( " = ?" );
      buf.append( " WHERE " );
      buf.append( getServerIdColumnName() ).append( " = ?" );
      mUpdateSQL = buf.toString();
    }
    
    return mUpdateSQL;
  }
  
  /** this method returns the SQL statement for inserting the server id
   * into the table.
   * It is a pre-computed value,
   * so it will return the cached value if nothing has changed since
   * the last time it was called.
   */
  public String getInsertSQL()
  {
    // Example: INSERT INTO T(server_id,server_type) VALUES (?, ?). addServer binds the id first
    // and the type second.
    if ( mInsertSQL == null ) {
      StringBuffer buf = new StringBuffer();
      buf.append( "INSERT INTO " );
      buf.append( getServerIdTableName() );
      buf.append( '(' );
      buf.append( getServerIdColumnName() ).append( ',' );
      buf.append( getServerTypeColumnName() );
      buf.append( ')' );
      buf.append( " VALUES (?, ?)" );
      mInsertSQL = buf.toString();
    }
    
    return mInsertSQL;
  }
  
  /** this method returns the SQL statement for deleting the server
   * defined by a particular server_id.
   * It is a pre-computed value,
   * so it will return the cached value if nothing has changed since
   * the last time it was called.
   */
  public String getDeleteSQL()
  {
    // Example: DELETE FROM T WHERE server_id = ?
    if ( mDeleteSQL == null ) {
      StringBuffer buf = new StringBuffer();
      buf.append( "DELETE FROM " );
      buf.append( getServerIdTableName() );
      buf.append( " WHERE " );
      buf.append( getServerIdColumnName() );
      buf.append( " = ?" );
      mDeleteSQL = buf.toString();
    }
    
    return mDeleteSQL;
  }
  
  /**
   * End a transactional demarcation.
   *
   * @param pTransaction a <code>TransactionDemarcation</code> value
   * @exception ProcessException if an error occurs
   */
  public void endTransaction(TransactionDemarcation pTransaction)
    throws ProcessException
  {
    // A null demarcation is skipped. A failure to end one is rethrown as ProcessException.
    if (pTransaction != null) {
      try {
        pTransaction.end();
      }
      catch (TransactionDemarcationException exc) {
        throw new ProcessException(exc);
      }
    }
  } // endTransaction

  Connection getConnection() throws ProcessException
  {
    try {
      DataSource ds = getDataSource();
      // Without a data source the thrown exception carries no cause.
      if ( ds == null )
        throw new ProcessException();
      
      return ds.getConnection();
    } catch ( SQLException sqle ) {
      throw new ProcessException( sqle );
    }
  }

  void close( Connection pConnection )
  {
    // A null connection is skipped. Close errors are logged, not thrown, so cleanup in a finally
    // block continues.
    if ( pConnection != null ) {
      try {
        pConnection.close();
      } catch (SQLException sqle) {
        if (isLoggingError()) {
          logError(sqle);
        }
      }
    }
  }

  void close( ResultSet pResultSet )
  {
    if ( pResultSet != null ) {
      try {
        pResultSet.close();
      } catch (SQLException sqle) {
        if (isLoggingError()) {
          logError(sqle);
        }
      }
    }
  }

  void close( Statement pStatement )
  {
    if ( pStatement != null ) {
      try {
        pStatement.close();
      } catch (SQLException sqle) {
        if (isLoggingError()) {
          logError(sqle);
        }
      }
    }
  }

  //-------------------------------------
  /**
   * This method determines if the provided server id exists
   * in the existing cluster.  This is done by comparing it
   * to all the ids returned by getServerIds().
   *
   * @param pServerId server id to check
   * @return boolean true if the provided server id exists in the cluster
   *                 of false otherwise.
   */
  public boolean serverExists( String pServerId )
  {
    // A failed lookup yields null, which this method reports the same as the server not existing.
    String[] ids = getServerIds();
    if ( ids != null ) {
      for ( int i = 0; i < ids.length; i ++ ) {
        if ( ids[i].equals( pServerId ) )
          return true;
      }
    }
    return false;
  }
  
  /** this method clears the pre-computed sql statements. It
   * should be called whenever a updateable property is changed.
   */
  void dirty()
  {
    // Every cached statement embeds the table or column names, so all six are cleared together.
    // The data source and lock settings do not affect them.
    mSelectAllSQL = null;
    mSelectByIdSQL = null;
    mSelectByTypeSQL = null;
    mInsertSQL = null;
    mUpdateSQL = null;
    mDeleteSQL = null;
  }

  /**
   * Acquires a shared read lock on the Process cluster lock object.
   *
   * @return true if the lock was acquired without error
   */
  boolean acquireClusterReadLock ()
    throws ProcessException
  {
    ClientLockManager lockManager = getLockManager();
    try {
      // A DeadlockException is rethrown as ProcessException. Otherwise this returns only true,
      // which callers keep so the finally knows a release is due.
      lockManager.acquireReadLock( mServerIdLockKey );

      return true;
    }
    catch (DeadlockException e) {
      throw new ProcessException(e);
    }
  }

  //-------------------------------------
  /**
   * Releases a shared read lock on the Process cluster lock object.
   */
  void releaseClusterReadLock ()
  {
    ClientLockManager lockManager = getLockManager();
    try {
      // Release failures are ignored so they never hide the result or exception of the operation
      // that held the lock.
      lockManager.releaseReadLock( mServerIdLockKey );
    }
    catch (LockManagerException ex) {
      // ignored
    }
  }

  //-------------------------------------
  /**
   * Acquires an exclusive write lock on the Process cluster lock object.
   *
   * @return true if the lock was acquired without error
   */
  boolean acquireClusterWriteLock ()
    throws ProcessException
  {
    ClientLockManager lockManager = getLockManager();
    try {
      // Same contract as acquireClusterReadLock, but exclusive on the shared key.
      lockManager.acquireWriteLock ( mServerIdLockKey );

      return true;
    }
    catch (DeadlockException e) {
      throw new ProcessException (e);
    }
  }

  //-------------------------------------
  /**
   * Releases an exclusive write lock on the Process cluster lock object.
   */
  void releaseClusterWriteLock ()
  {
    ClientLockManager lockManager = getLockManager();
    try {
      // Ignored for the same reason as in releaseClusterReadLock.
      lockManager.releaseWriteLock ( mServerIdLockKey );
    }
    catch (LockManagerException ex) {
      // ignored
    }
  }

  //-------------------------------------
  /**
   * Starts the service. If no server id table name was configured,
   * the table and column names are taken from the server id item
   * descriptor of the process manager's subject repository.
   *
   * @exception ServiceException if the table name cannot be determined
   */
  @Override
  public void doStartService ()
    throws ServiceException
  {
    // A configured table name always wins. Discovery from the repository runs only when none was
    // set.
    if ( getServerIdTableName() == null ) {
      ProcessManagerService processManager = getProcessManager();
      if ( processManager == null
           || processManager.getServerIdType() == null ) {
        throw new ServiceException(ResourceUtils.getMsgResource("processClusterManagerNoServerIdTableName", MY_RESOURCE_NAME, sResourceBundle));
      }
      try {
        Repository repository = processManager.getNonNullSubjectRepository();
        RepositoryItemDescriptor descriptor = repository.getItemDescriptor(processManager.getServerIdType());
        // If the descriptor is not a GSA descriptor, nothing is set and the table name stays null.
        // The cached SQL then holds the text null in place of a table name.
        if (descriptor instanceof GSAItemDescriptor) {
          Table table = ((GSAItemDescriptor)descriptor).getPrimaryTable();
          // Each of these setters calls dirty(), so no SQL cached before discovery survives it.
          setServerIdTableName(table.getName());
          GSAPropertyDescriptor serverIdProperty =
            (GSAPropertyDescriptor)descriptor.getPropertyDescriptor("serverId");
          // A property mapped to zero or to several columns leaves the configured or default
          // column name in place.
          if (serverIdProperty.getColumnCount() == 1) {
            setServerIdColumnName(serverIdProperty.getColumnNames()[0]);
          }
          GSAPropertyDescriptor serverTypeProperty =
            (GSAPropertyDescriptor)descriptor.getPropertyDescriptor("serverType");
          if (serverTypeProperty.getColumnCount() == 1) {
            setServerTypeColumnName(serverTypeProperty.getColumnNames()[0]);
          }
        }
      }
      catch (RepositoryException e) {
        // Only the message text is kept, and the original exception is not attached as a cause.
        throw new ServiceException(e.toString());
      }
      catch (ProcessException e) {
        throw new ServiceException(e.toString());
      }
    }
  }

} // ProcessClusterManager
