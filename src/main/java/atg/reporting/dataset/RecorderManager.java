/*
 * Builds and caches Recorder objects for named datasets by pairing each dataset registry entry
 * with the mapper that entry names in the mapper registry. On start, doStartService creates the
 * cache and opens a user transaction. Inside it, the service checks every mapper against its
 * database and, when configured, preloads recorders through getRecorder. Unless cacheOnStart is
 * set, those recorders are flushed again. Later calls to getRecorder are served from the cache, or
 * build, validate and store a new DatasetRecorder. An admin servlet lists dataset entries and
 * shows the mappings of a chosen recorder.
 */
package atg.reporting.dataset;

import atg.adapter.gsa.SQLSelect;
import atg.adapter.gsa.Table;
import atg.dtm.TransactionDemarcationException;
import atg.dtm.UserTransactionDemarcation;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceAdminServlet;
import atg.service.dynamo.LangLicense;
import atg.service.registry.Descriptor;
import atg.service.registry.Registry;
import atg.service.registry.RegistryException;
import atg.service.registry.RegistryTreeObject;
import atg.service.registry.SimpleDOMDescriptor;
import atg.service.scheduler.Scheduler;

import java.io.IOException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

/**
 * <code>RecorderManager</code> is a service that uses the
 * dataset interfaces.  It manages recorders
 * described by dataset registry beans, linking them to their
 * mapper definitions.  It manages an internal cache of
 * recorders.
 */
public class RecorderManager
  extends GenericService
{

  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/dataset/RecorderManager.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Constants
  //-------------------------------------

  static final int DEFAULT_NAME_LENGTH = 32;

  //-------------------------------------
  // Static member variables
  //-------------------------------------

  static protected ResourceBundle sResourceBundle = ResourceBundle.getBundle("atg.reporting.dataset.DatasetResources", LangLicense.getLicensedDefault());

  //-------------------------------------
  // Member variables
  //-------------------------------------
  Registry mDatasetRegistry = null;
  Registry mMapperRegistry = null;

  Scheduler mScheduler = null;

  /**
   * Dataset ids longer than this are reported by validateRecorders. The default is 32.
   */
  int mMaxNameLength = DEFAULT_NAME_LENGTH;

  /**
   * Maps dataset name to DatasetRecorder. It is created only in doStartService, so getRecorder and
   * flushRecorderCache need the service started first.
   */
  Map mCacheMap = null;

  /**
   * validateOnStart makes start-up build and report recorders. cacheOnStart does the same and also
   * keeps them in the cache afterwards.
   */
  boolean mIsValidateOnStart = false;
  boolean mCacheOnStart = false;

  boolean mIsLoggingRecorderDebug = true;

  //-------------------------------------
  // property: maxNameLength
  //-------------------------------------
  public void setMaxNameLength(int pLength)
  {
    mMaxNameLength = pLength;
  }

  public int getMaxNameLength()
  {
    return mMaxNameLength;
  }

  //-------------------------------------
  // property: scheduler
  //-------------------------------------
  public void setScheduler(Scheduler pScheduler)
  {
    mScheduler = pScheduler;
  }

  public Scheduler getScheduler()
  {
    return mScheduler;
  }

  //-------------------------------------
  // property: validateOnStart
  //-------------------------------------
  public void setValidateOnStart(boolean pState)
  {
    mIsValidateOnStart = pState;
  }

  public boolean getValidateOnStart()
  {
    return mIsValidateOnStart;
  }

  //-------------------------------------
  // property: cacheOnStart
  //-------------------------------------
  public void setCacheOnStart(boolean pState)
  {
    mCacheOnStart = pState;
  }

  public boolean getCacheOnStart()
  {
    return mCacheOnStart;
  }

  //-------------------------------------
  // property: loggingRecorderDebug
  //-------------------------------------
  public void setLoggingRecorderDebug(boolean pState)
  {
    mIsLoggingRecorderDebug = pState;
  }

  /**
   * Returns whether recorder level debugging is enabled.
   **/
  public boolean isLoggingRecorderDebug()
  {
    return mIsLoggingRecorderDebug;
  }


  //-------------------------------------
  // property: datasetRegistry
  //-------------------------------------

  /**
   * Sets the dataset registry.
   * @beaninfo
   *     required: true
   *    expert: false
   *    description: registry containing descriptors of datasets
   */
  public void setDatasetRegistry(Registry pRegistry)
  {
    mDatasetRegistry = pRegistry;
  }

  public Registry getDatasetRegistry()
  {
    return mDatasetRegistry;
  }

  //-------------------------------------
  // property: mapperRegistry
  //-------------------------------------

  /**
   * Sets the mapper registry.
   * @beaninfo
   *     required: true
   *    expert: false
   *    description: registry containing descriptors of recorders
   */
  public void setMapperRegistry(Registry pRegistry)
  {
    mMapperRegistry = pRegistry;
  }

  public Registry getMapperRegistry()
  {
    return mMapperRegistry;
  }

  //-------------------------------------
  // Accessor Methods:
  //-------------------------------------

  /**
   * Returns a recorder by dataset name
   * @param pDataset to return
   */
  public Recorder getRecorder(String pDataset)
  {
    if (this.isLoggingDebug())
    {
      logDebug("Request received for DatasetRecorder: "+pDataset);
    }

    // A cache hit returns at once. On a miss the dataset entry is loaded, then the mapper it
    // names, and a recorder is built only when both exist. A failed lookup returns null and is not
    // cached, so the next call queries the registries again.
    DatasetRecorder recorder = (DatasetRecorder) mCacheMap.get(pDataset);
    if (recorder == null)
    {
      try
      {
        // Load dataset descriptor bean
        Dataset dataset = (Dataset) mDatasetRegistry.getItem(pDataset);
        if (dataset != null)
        {
          // Load mapper bean referenced by dataset
          Mapper mapper = (Mapper) mMapperRegistry.getItem(dataset.getMapperName());
          if (mapper != null)
          {
            recorder = new DatasetRecorder(getNucleus(), dataset, mapper);
            recorder.setLoggingDebug(isLoggingDebug());
            // The recorder is put in the cache whether or not validate marks it valid. An invalid
            // one is only reported below, and later calls get the same instance back without
            // validating it again.
            recorder.validate();
            mCacheMap.put(pDataset, recorder);
          }
          else
          {
            if (this.isLoggingError())
            {
              logError(pDataset + sResourceBundle.getString("badMapperRef") + dataset.getMapperName() );
            }
          }
        }
        else
        {
          if (this.isLoggingError())
          {
            logError(pDataset + sResourceBundle.getString("idNotFound") );
          }
        }
        if ( (this.isLoggingError()) && (recorder != null) && (!recorder.isValid()) )
        {
          logError(sResourceBundle.getString("validateErr") + pDataset );
        }
      }
      catch (RegistryException e)
      {
        if (this.isLoggingError())
        {
          // A registry failure is logged and null is returned, leaving the cache unchanged.
          logError(sResourceBundle.getString("itemAccessErr") + pDataset, e );
        }
      }
    }
    return recorder;
  }

  public void flushRecorderCache()
  {
    // After this, each getRecorder call rebuilds its recorder from the registries.
    mCacheMap.clear();
  }

  private DataSource resolveDataSource(String pDataSourceName)
  {
    // Looks the name up in JNDI through a new InitialContext. The result is null when the name is
    // null, when the lookup throws, or when the bound object is not a DataSource.
    DataSource dataSource = null;
    Object obj = null;

    if (pDataSourceName != null)
    {
      try
      {
        InitialContext ctx = new InitialContext();
        obj = ctx.lookup(pDataSourceName);
      }
      catch (NamingException e)
      {
        if (isLoggingError()) logError(pDataSourceName, e);
      }
      if (obj instanceof DataSource)
      {
        dataSource = (DataSource) obj;
      }
    }
    return dataSource;
  }

  /**
   * Validates the mapper against the database.
   * Tries to read the table defined in the mapper.
   * @param pMapper to validate
   */
  private boolean verifyMapperAgainstDB(Mapper pMapper)
  {
    // Returns false when no check can run: no mapper, a read-only mapper, no data source name, no
    // resolvable data source, or no base table. Returns true when the table accepts the column
    // list or there are no columns to test, and false on an SQLException.
    if (pMapper == null) return false;
    if (pMapper.isReadOnly()) return false;

    String sourceName = pMapper.getDataSource();
    if (sourceName == null)
    {
      if (this.isLoggingDebug())
      {
        logDebug("Mapper has no datasource set.");
      }
      return false;
    }
    DataSource ds = resolveDataSource(pMapper.getDataSource());
    if (ds == null)
    {
      if (this.isLoggingDebug())
      {
        logDebug(" datasource null");
      }
      return false;
    }

    DatasetMapping[] mappings = pMapper.getMappings();
    Table table = new Table();
    table.setName(pMapper.getBaseTableName());
    if ( table.getName() == null )
    {
      if (isLoggingDebug()) logDebug("   no table referenced.");
      return false;
    }

    if (isLoggingDebug()) logDebug("Trying select columns on table " + pMapper.getBaseTableName());

    // At this point there is a mapper, a table and a data source
    SQLSelect select = null;
    Connection connection = null;
    try
    {
      select = new SQLSelect(table);
      connection = ds.getConnection();
      int columnCount = 0;
      // Only recordable mappings become columns. For three mappings of which two are recordable,
      // the select names two columns and columnCount ends at 2.
      for (int i = 0; i < mappings.length; i++)
      {
        if (mappings[i].isRecordable())
        {
          select.addColumn(mappings[i].getColumnName());
          ++columnCount;
        }
      } // end for
      if (columnCount == 0)
      {
        if (isLoggingDebug()) logDebug("No columns listed in mapper.");
        // With no columns there is nothing to query. The finally block still closes the select and
        // the connection that was already opened.
        return true;
      }
      select.append("1 = 2"); // never matches, so only the columns are checked
      ResultSet results = select.executeQuery(connection);
      // An unknown table or column makes executeQuery throw, which becomes a false result. The
      // empty result set itself is never read.
      results.close();
    }
    catch ( SQLException sqle )
    {
      if (isLoggingError()) logError(sqle.toString());
      return false;
    }
    finally
    {
      // Each close is tried on its own, so a failure closing the select still lets the connection
      // be closed.
      if (select != null)
      {
        try
        {
          select.close();
        }
        catch ( SQLException subsqle )
        {
          if (isLoggingError()) logError(subsqle);
        }
      }
      if (connection != null)
      {
        try
        {
          connection.close();
        }
        catch ( SQLException subsqle )
        {
          if (isLoggingError()) logError(subsqle);
        }
      }
    }
    return true;
  }

  /**
   * Tries to validate all the mappers listed in
   * the mapper registry.
   */
  private void validateMappers()
  {
    if (isLoggingInfo()) logInfo(sResourceBundle.getString("infoStartMsg"));

    Descriptor[] descriptors = null;
    try
    {
      // Reads the descriptors under the registry root. If they cannot be read, no mapper is
      // checked.
      descriptors = mMapperRegistry.getDescriptors("/");
    }
    catch (RegistryException e)
    {
      logError(sResourceBundle.getString("accessErr"), e);
      return;
    }
    for (int i=0; i<descriptors.length; i++)
    {
      // Only SimpleDOMDescriptor entries are loaded, and other descriptor types are skipped.
      if (descriptors[i] instanceof SimpleDOMDescriptor)
      {
        Descriptor descriptor = descriptors[i];

        Object obj = null;
        try
        {
          if (this.isLoggingDebug())
          {
            logDebug("Loading mapper: " + descriptor.getID());
          }
          obj = mMapperRegistry.getItem(descriptor.getID());
          if ( (obj != null) && (obj instanceof Mapper))
          {
            Mapper mapper = (Mapper) obj;
            if (this.isLoggingDebug())
            {
              logDebug("Verifying mapper: " + descriptor.getID());
            }
            verifyMapperAgainstDB(mapper);
          }
        }
        catch (RegistryException e)
        {
          // A failing item is logged and the loop moves on to the next descriptor.
          if (isLoggingError()) logError(descriptor.getID(), e);
        }
      }
    }
  }


  /**
   * Tries to validate all the dataset recorders listed in
   * the dataset registry.
   */
  private void validateRecorders()
  {
    if (this.isLoggingInfo()) logInfo("Validating dataset recorders." );
    try
    {
      Descriptor[] descriptors = mDatasetRegistry.getDescriptors("/");
      for (int i=0; i<descriptors.length; i++)
      {
        if (descriptors[i] instanceof DatasetDescriptor)
        {
          DatasetDescriptor descriptor = (DatasetDescriptor) descriptors[i];
          // Read-only descriptors are skipped. Each remaining one is built through getRecorder,
          // which puts the recorder into the cache whether it is valid or not.
          if (!descriptor.isReadOnly())
          {
            String id = descriptor.getDatasetID();
            // An id that is too long is only logged and is still loaded. With the default limit of
            // 32, a 40-character id logs maxIdErr and is then passed to getRecorder.
            if (id.length() > this.getMaxNameLength())
            {
              if (this.isLoggingError())
              {
                logError(id + sResourceBundle.getString("maxIdErr"));
              }
            }
            this.getRecorder( id );
          }
        }
      }
    }
    catch (RegistryException e)
    {
      // Reached when the descriptor list cannot be read. getRecorder catches its own registry
      // errors, so those do not end the loop.
      if (this.isLoggingError()) logError( e );
    }
  }


  //-------------------------------------
  // overridden methods
  //-------------------------------------

  public void doStartService()
  {
    // The cache must exist before validateRecorders runs, because validateRecorders fills it
    // through getRecorder.
    if (mCacheMap == null)
    {
      mCacheMap = new HashMap();
    }

    // Missing registries are reported, but start-up goes on.
    if ( ( this.isLoggingError()) && (( mMapperRegistry == null) || (mDatasetRegistry == null) ) )
    {
      logError( sResourceBundle.getString("regPropErr"));
    }

    UserTransactionDemarcation utd = new UserTransactionDemarcation();
    try
    {
      // Validation runs inside one demarcated transaction. The finally block ends it even when
      // begin or validation throws.
      utd.begin();
      validateMappers();
      // With validateOnStart true and cacheOnStart false, every recorder is built and reported,
      // then the flush below empties the cache. With cacheOnStart true, the recorders are kept.
      // With both false, only the mappers are checked.
      if ( (mIsValidateOnStart) || (mCacheOnStart) )
      {
        validateRecorders();
      }
      if (mCacheOnStart == false)
      {
        flushRecorderCache();
      }
    }
    catch (TransactionDemarcationException e)
    {
      if ( isLoggingError() ) logError( e );
    }
    finally
    {
      try
      {
        utd.end();
      }
      catch (TransactionDemarcationException e)
      {
        if (isLoggingError()) logError(e);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  public Servlet createAdminServlet()
  {
    return new ServiceAdminServlet(this, getNucleus())
    {
      /**
       * Service access methods.
       */
      protected RecorderManager getService()
      {
        // mService is the service passed to the constructor, so this cast yields this
        // RecorderManager.
        return (RecorderManager) mService;
      }

      public static final String RECORDER_PARAM = "recorder";

      /**
       * {@inheritDoc}
       */
      protected void printAdmin(HttpServletRequest pRequest,
                                HttpServletResponse pResponse,
                                ServletOutputStream pOut)
        throws ServletException, IOException
      {
        pOut.println("<table>");
        Registry datasets = getService().getDatasetRegistry();

        // With no recorder parameter, the page lists the dataset registry items. With one, it
        // shows that recorder's mappings.
        String recorderPath = pRequest.getParameter(RECORDER_PARAM);
        if (recorderPath == null)
        {
          try
          {
            RegistryTreeObject[] objects = datasets.listItems("/");
            for (int i = 0; i < objects.length; i++)
            {
              // Each link points back to this page with the recorder parameter set to the item's
              // path, so a click selects that dataset.
              pOut.print("<tr><td><tt><a href=\"" +
                         formatServiceName(pRequest.getPathInfo(),
                                           pRequest) + '?' +
                          RECORDER_PARAM +
                          '=' +
                          objects[i].getPathname() +
                          "\">");
              pOut.print(objects[i].getPathname());
              pOut.println("</a></tt></td></tr>");
            }
          }
          catch (RegistryException re)
          {
            pOut.print("<pre>");
            // The stack trace is written into the page inside a pre block.
            re.printStackTrace(new PrintStream(pOut));
            pOut.print("</pre>");
          }
        }
        else
        {
          // If this recorder is not already cached, getRecorder builds and caches it here.
          DatasetRecorder recorder = (DatasetRecorder)getService().getRecorder(recorderPath);
          if (recorder == null)
          {
            pOut.println("<tr><td>Recorder not found.</td></tr>");
            pOut.println("</table>");
            return;
          }
          Mapper mapper = recorder.getMapper();
          DatasetMapping[] mappings = mapper.getMappings();
          pOut.println("<tr><th>ID</th><th>Display Name</th><th>Property Name</th><th>Item Descriptor</th><th>Component</th></tr>");
          for (int i = 0; i < mappings.length; i++)
          {
            pOut.print("<tr>");
            pOut.print("<td>" + mappings[i].getID() + "</td>");
            pOut.print("<td>" + mappings[i].getDisplayName() + "</td>");
            pOut.print("<td>" + mappings[i].getPropertyName() + "</td>");
            pOut.print("<td>" + mappings[i].getItemDescriptorName() + "</td>");
            pOut.print("<td>" + mappings[i].getComponentName() + "</td>");
            pOut.println("</tr>");
          }
        }
        // Closes the table for both branches. The not-found case closes it on its own before
        // returning.
        pOut.println("</table>");
      }
    };
  }
}
