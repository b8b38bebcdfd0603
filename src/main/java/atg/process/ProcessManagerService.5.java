package atg.process;

import atg.core.util.ResourceUtils;
import atg.dms.patchbay.MessageSink;
import atg.dms.patchbay.MessageSource;
import atg.nucleus.GenericService;
import atg.process.action.ActionConstants;
import atg.process.definition.PDLConstants;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.SortDirectives;
import atg.service.dynamo.LangLicense;
import atg.service.lockmanager.ClientLockManager;
import atg.service.lockmanager.DeadlockException;
import atg.service.lockmanager.LockManagerException;
import atg.service.scheduler.Schedulable;
import atg.xml.DynamicXMLFileCombiner;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

public class ProcessManagerService extends GenericService
implements ProcessService, MessageSink, MessageSource, Schedulable, DynamicXMLFileCombiner,
           ProcessConstants, PDLConstants, ActionConstants
{
  //-------------------------------------
  // static members
  //-------------------------------------

  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle("atg.process.ProcessResources", LangLicense.getLicensedDefault());

  /**
   * These flags are static, so they are shared by every instance of this service on the same
   * thread. They are compared with == Boolean.TRUE, so only the Boolean.TRUE and Boolean.FALSE
   * constants may be stored in them.
   */
  static ThreadLocal sThreadProcessesReadLocked =
    new ThreadLocal() {
      public static final String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/process/ProcessManagerService.java#2 $$Change: 651448 $";
      protected Object initialValue() { return Boolean.FALSE; }
    };

  static ThreadLocal sThreadProcessesWriteLocked =
    new ThreadLocal() {
      public static final String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/process/ProcessManagerService.java#2 $$Change: 651448 $";
      protected Object initialValue() { return Boolean.FALSE; }
    };

  //-------------------------------------
  // member variables
  //-------------------------------------
      
  //---------------------------------------
  /**
   * lock key for acquiring read and write locks
   * on processes.
   */
  String mProcessesLockKey = "__processes";

  //---------------------------------------
  /**
   * lock key for acquiring read and write locks
   * on templates.
   */
  String mTemplatesLockKey = "__templates";

  //---------------------------------------
  // this section contains all package states methods
  //---------------------------------------

  //---------------------------------------
  /**
   * This method returns an array containing all the collective process instances
   * for the given process.
   * The criteria for the call are:
   * <p><ul>
   * <li> process name
   * <li> modification time
   * <li> segment names.
   * </ul><p>
   * @param processName the process name.
   * @param modificationTime the process's modification time.
   * @param segmentNames the segment names.
   * @return an array of collective process instances.
   * @exception ProcessException if there was an error while accessing the repository
   * or if any RepositoryException occurred attempting to execute the query.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findCollectiveInstances(String processName, long modificationTime, List segmentNames)
  throws ProcessException
  {
    RepositoryView rv = getCollectiveInstanceView();
    QueryBuilder qb = rv.getQueryBuilder();
    try
    {
      // When segmentNames is null, no includes query is built and null is passed in its place. Any
      // non-null list, including an empty one, builds an includes test against the item's
      // segmentName.
      Query segmentNameQuery =
        segmentNames == null ? null :
          qb.createIncludesQuery(qb.createConstantQueryExpression(segmentNames),
                                 qb.createPropertyQueryExpression("segmentName"));
      Query query =
        ProcessUtils.createAndComparisonQuery(segmentNameQuery,
                                              new String[] { "processName", "modificationTime" },
                                              new Object[] { processName, new Long(modificationTime) },
                                              4, qb);
      	
      RepositoryItem[] results = rv.executeQuery(query);
      
      // Callers must handle null: it is returned both when the query finds nothing and, through
      // excludeRemovedItems, when every match is removed.
      if(results == null || results.length == 0)
        return null;
      // This may be the same array that executeQuery returned.
      return excludeRemovedItems(results);
    }
    catch(RepositoryException ex)
    {
      // The RepositoryException becomes the cause of the ProcessException.
      throw new ProcessException(ex);
    }
  }

  //---------------------------------------
  /**
   * This method returns an array containing all the collective instances
   * in the given state.
   * The criteria for the call are:
   * <p><ul>
   * <li> process name
   * <li> modification time
   * <li> segment name
   * <li> state id.
   * </ul><p>
   * @param processName the process name.
   * @param modificationTime the process's modification time.
   * @param segmentName the segment name.
   * @param stateId the state id.
   * @return an array of collective process instances.
   * @exception ProcessException if there was an error while accessing the repository
   * or if any RepositoryException occurred attempting to execute the query.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findCollectiveInstances(String processName, long modificationTime, String segmentName, String stateId)
  throws ProcessException
  {
    RepositoryView rv = getCollectiveInstanceView();
    QueryBuilder qb = rv.getQueryBuilder();
    try
    {
      // Unlike the List overload, all four criteria, including a single segmentName and the state
      // id, are plain comparisons ANDed together.
      Query query = ProcessUtils.createAndComparisonQuery(new String[] { "processName", "modificationTime", "segmentName", "state" },
                                                          new Object[] { processName, new Long(modificationTime), segmentName, stateId },
                                                          4, qb);
      
      RepositoryItem[] results = rv.executeQuery(query);
      
      if(results == null || results.length == 0)
        return null;
      return excludeRemovedItems(results);
    }
    catch(RepositoryException ex)
    {
      throw new ProcessException(ex);
    }
  }

  //---------------------------------------
  /**
   * This method returns the ProcessInfo repository item representing the
   * given process.
   * @param processName the process name.
   * @return the ProcessInfo repository item representing the given process.
   * @exception ProcessException if there was an error while accessing the repository
   * or if any RepositoryException occurred attempting to execute the query.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem findProcessInfoItem(String processName)
  throws ProcessException
  {
    RepositoryView rv = getProcessInfoItemView();
    QueryBuilder qb = rv.getQueryBuilder();
    try
    {
      Query query = ProcessUtils.createComparisonQuery("processName",
                                                       processName,
                                                       4,
                                                       qb);
      RepositoryItem[] results = rv.executeQuery(query);
  
      // Zero matches returns null instead of throwing.
      if(results == null ||
         results.length == 0)
        return null;
      else if(results.length > 1)
      {
        // The item type comes first, then the name; this order must match the placeholders in the
        // resource message.
        Object[] params = new Object[] { getProcessInfoItemType(), processName };
        throw new ProcessException(ResourceUtils.getMsgResource ("processManagerServiceMultipleProcessInfoItems",
                                                                 "atg.process.ProcessResources", sResourceBundle, params));
      }
      //Return the item unless its "removed" property is set to true, in which case return null.
      return ProcessUtils.isRemovedItem(results[0]) ? null : results[0];
    }
    catch(RepositoryException ex)
    {
      throw new ProcessException(ex);
    }
  }

  //---------------------------------------
  /**
   * This method returns the TemplateInfo repository item representing the
   * given template.
   * @param templateName the template name.
   * @return  the TemplateInfo repository item representing the given template.
   * @exception ProcessException if there was an error while accessing the repository.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem findTemplateInfoItem(String templateName)
  throws ProcessException
  {
    RepositoryView rv = getTemplateInfoItemView();
    QueryBuilder qb = rv.getQueryBuilder();
    try
    {
      Query query = ProcessUtils.createComparisonQuery("templateName",
                                                       templateName,
                                                       4,
                                                       qb);
      RepositoryItem[] results = rv.executeQuery(query);

      if(results == null ||
         results.length == 0)
        return null;
      else if(results.length > 1)
      {
      	// The parameter order, item type then template name, must match the resource message
      	// placeholders.
      	Object[] params = new Object[] { getTemplateInfoItemType(), templateName };
        throw new ProcessException(ResourceUtils.getMsgResource ("processManagerServiceMultipleTemplateInfoItems",
                                                                 "atg.process.ProcessResources", sResourceBundle, params));
      }
      //Return the item unless its "removed" property is set to true, in which case return null.
      return ProcessUtils.isRemovedItem(results[0]) ? null : results[0];
    }
    catch(RepositoryException ex)
    {
      throw new ProcessException(ex);
    }
  }

  //---------------------------------------
  /**
   * This method returns an array of ProcessInfo repository items, one for each
   * process defined in the repository.
   * @return an array of ProcessInfo repository items.
   * @exception ProcessException if there was an error while accessing the repository
   * or if any RepositoryException occurred attempting to execute the query.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findAllProcessInfoItems()
  throws ProcessException
  {
    RepositoryView rv = getProcessInfoItemView();
    QueryBuilder qb = rv.getQueryBuilder();
    try
    {
      // An unconstrained query returns every item in the view. Removed ones are filtered out
      // afterwards.
      Query query = qb.createUnconstrainedQuery();
      RepositoryItem[] results = rv.executeQuery(query);
  
      if(results == null ||
         results.length == 0)
        return null;
      return excludeRemovedItems(results);
    }
    catch(RepositoryException ex)
    {
      throw new ProcessException(ex);
    }
  }

  //---------------------------------------
  /**
   * This method returns an array of TemplateInfo repository items, one for each
   * template defined in the repository.
   * @return an array of TemplateInfo repository items.
   * @exception ProcessException if there was an error while accessing the repository
   * or if any RepositoryException occurred attempting to execute the query.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findAllTemplateInfoItems()
  throws ProcessException
  {
    RepositoryView rv = getTemplateInfoItemView();
    QueryBuilder qb = rv.getQueryBuilder();
    try
    {
      Query query = qb.createUnconstrainedQuery();
      RepositoryItem[] results = rv.executeQuery(query);

      if(results == null ||
         results.length == 0)
        return null;
      return excludeRemovedItems(results);
    }
    catch(RepositoryException exc)
    {
      throw new ProcessException(exc);
    }
  }

  //---------------------------------------
  /**
   * This method returns an array containing all the MigrationInfo repository
   * items for the given process.
   * @param processName the process name.
   * @return an array of Migration repository items.
   * @exception ProcessException if there was an error while accessing the repository
   * or if any RepositoryException occurred attempting to execute the query.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findMigrationInfoItems(String processName)
  throws ProcessException
  {
    RepositoryView rv = getMigrationInfoItemView();
    QueryBuilder qb = rv.getQueryBuilder();
    try
    {
      Query query = ProcessUtils.createComparisonQuery("processName",
                                                       processName,
                                                       4,
                                                       qb);
      RepositoryItem[] results = rv.executeQuery(query);
      
      if(results == null ||
         results.length == 0)
        return null;
      
      return excludeRemovedItems(results);
    }
    catch(RepositoryException ex)
    {
      throw new ProcessException(ex);
    }
  }

  //---------------------------------------
  /**
   * This method returns an array containing all the MigrationInfo repository
   * items for the given status.
   * @param migrationStatus the migration status
   * @return an array of Migration repository items.
   * @exception ProcessException if there was an error while accessing the repository
   * or if any RepositoryException occurred attempting to execute the query.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findMigrationInfoItems(int migrationStatus)
  throws ProcessException
  {
    RepositoryView rv = getMigrationInfoItemView();
    QueryBuilder qb = rv.getQueryBuilder();
    try
    {
      // The int status is boxed to an Integer to serve as the comparison value.
      Query query = ProcessUtils.createComparisonQuery("migrationStatus",
                                                       new Integer(migrationStatus),
                                                       4,
                                                       qb);
      RepositoryItem[] results = rv.executeQuery(query);
      
      if(results == null ||
         results.length == 0)
        return null;
      
      return excludeRemovedItems(results);
    }
    catch(RepositoryException ex)
    {
      throw new ProcessException(ex);
    }
  }

  //---------------------------------------
  /**
   * This method returns an array containing all the CollectiveTransition repository
   * items for the given process.
   * @param processName the process name.
   * @return an array of CollectiveTransition repository items.
   * @exception ProcessException if there was an error while accessing the repository.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findCollectiveTransitions(String processName)
  throws ProcessException
  {
    // Collective and individual transition lookups share the same query code and differ only in
    // the view passed.
    return findTransitions(processName, getCollectiveTransitionView());
  }

  //---------------------------------------
  /**
   * This method returns an array containing all the CollectiveTransition repository
   * items for the given set of criteria:
   * <p><ul>
   * <li> process name
   * <li> modification time
   * <li> segment names
   * </ul></p>
   * @param processName the process name.
   * @param modificationTime the process's modification time.
   * @param segmentNames the segment names.
   * @return an array of CollectiveTransition repository items.
   * @exception ProcessException if there was an error while accessing the repository.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findCollectiveTransitions(String processName, long modificationTime, List segmentNames)
  throws ProcessException
  {
    return findTransitions(processName, modificationTime, segmentNames, getCollectiveTransitionView());
  }
  
  //---------------------------------------
  /**
   * This method returns an array containing all the CollectiveTransition repository
   * items for the given set of criteria:
   * <p><ul>
   * <li> server id
   * <li> process name
   * <li> modification time
   * <li> segment names
   * </ul></p>
   * @param serverId the server id.
   * @param processName the process name.
   * @param modificationTime the process's modification time.
   * @param segmentNames the segment names.
   * @return an array of CollectiveTransition repository items.
   * @exception ProcessException if there was an error while accessing the repository.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findCollectiveTransitions(String serverId, String processName, long modificationTime, List segmentNames)
  throws ProcessException
  {
    // serverId is passed through unchanged, with no fallback to this server's name.
    return findTransitions(serverId, processName, modificationTime, segmentNames, getCollectiveTransitionView());
  }

  //---------------------------------------
  /**
   * This method returns an array containing all the CollectiveTransition repository
   * items for the given serverId.
   * @param serverId the server id.
   * @return an array of CollectiveTransition repository items for the given server.
   * @exception ProcessException if there was an error while accessing the repository.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findAllCollectiveTransitions(String serverId)
  throws ProcessException
  {
    return findAllTransitions(serverId, getCollectiveTransitionView());
  }

  //---------------------------------------
  /**
   * This method returns an array containing all the IndividualTransition repository
   * items for the given process.
   * @param processName the process name.
   * @return an array of IndividualTransition repository items.
   * @exception ProcessException if there was an error while accessing the repository.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findIndividualTransitions(String processName)
  throws ProcessException
  {
    return findTransitions(processName, getIndividualTransitionView());
  }

  //---------------------------------------
  /**
   * This method returns an array containing all the IndividualTransition repository
   * items for the given set of criteria:
   * <p><ul>
   * <li> process name
   * <li> modification time
   * <li> segment names
   * </ul></p>
   * @param processName the process name.
   * @param modificationTime the process's modification time.
   * @param segmentNames the segment names.
   * @return an array of IndividualTransition repository items.
   * @exception ProcessException if there was an error while accessing the repository.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findIndividualTransitions(String processName, long modificationTime, List segmentNames)
  throws ProcessException
  {
    return findTransitions(processName, modificationTime, segmentNames, getIndividualTransitionView());
  }

  //---------------------------------------
  /**
   * This method returns an array containing all the IndividualTransition repository
   * items for the given set of criteria:
   * <p><ul>
   * <li> server id
   * <li> process name
   * <li> modification time
   * <li> segment names
   * </ul></p>
   * @param serverId the server id.
   * @param processName the process name.
   * @param modificationTime the process's modification time.
   * @param segmentNames the segment names.
   * @return an array of IndividualTransition repository items.
   * @exception ProcessException if there was an error while accessing the repository.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findIndividualTransitions(String serverId, String processName, long modificationTime, List segmentNames)
  throws ProcessException
  {
    return findTransitions(serverId, processName, modificationTime, segmentNames, getIndividualTransitionView());
  }

  //---------------------------------------
  /**
   * This method returns an array containing all the IndividualTransition repository
   * items for the given serverId.
   * @param serverId the server id.
   * @return an array of IndividualTransition repository items for the given server.
   * @exception ProcessException if there was an error while accessing the repository.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findAllIndividualTransitions(String serverId)
  throws ProcessException
  {
    return findAllTransitions(serverId, getIndividualTransitionView());
  }

  //---------------------------------------
  /**
   * This method returns an array containing all the Transition repository
   * items for the given process.
   * @param processName the process name.
   * @param view the repository view, either a collective or individual transition view.
   * @return an array of Transition repository items.
   * @exception ProcessException if there was an error while accessing the repository.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findTransitions(String processName, RepositoryView view)
  throws ProcessException
  {
    QueryBuilder qb = view.getQueryBuilder();
    try
    {
      Query query = ProcessUtils.createComparisonQuery("processName",
                                                       processName,
                                                       4,
                                                       qb);
      RepositoryItem[] results = view.executeQuery(query);
      
      if(results == null ||
         results.length == 0)
        return null;
      
      return excludeRemovedItems(results);
    }
    catch(RepositoryException exc)
    {
      throw new ProcessException(exc);
    }
  }

  //---------------------------------------
  /**
   * This method returns an array containing all the Transition repository
   * items for the given set of criteria:
   * <p><ul>
   * <li> process name
   * <li> modification time
   * </ul></p>
   * @param processName the process name.
   * @param modificationTime the process's modification time.
   * @param view the repository view, either a collective or individual transition view.
   * @return an array of Transition repository items.
   * @exception ProcessException if there was an error while accessing the repository.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findTransitions(String processName, long modificationTime, RepositoryView view)
  throws ProcessException
  {
    QueryBuilder qb = view.getQueryBuilder();
    try
    {
      // Both criteria must match; there is no segment restriction in this overload.
      Query query = ProcessUtils.createAndComparisonQuery(new String[] { "processName", "modificationTime" },
                                                          new Object[] { processName, new Long(modificationTime) },
                                                          4, qb);
      RepositoryItem[] results = view.executeQuery(query);
      
      if(results == null ||
         results.length == 0)
        return null;
      
      return excludeRemovedItems(results);
    }
    catch(RepositoryException exc)
    {
      throw new ProcessException(exc);
    }
  }

  //---------------------------------------
  /**
   * This method returns an array containing all the Transition repository
   * items for the given set of criteria:
   * <p><ul>
   * <li> process name
   * <li> modification time
   * <li> segment names
   * </ul></p>
   * @param processName the process name.
   * @param modificationTime the process's modification time.
   * @param segmentNames the segment names.
   * @param view the repository view, either a collective or individual transition view.
   * @return an array of Transition repository items.
   * @exception ProcessException if there was an error while accessing the repository.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findTransitions(String processName, long modificationTime, List segmentNames, RepositoryView view)
  throws ProcessException
  {
    QueryBuilder qb = view.getQueryBuilder();
    try
    {
      Query segmentNameQuery =
        segmentNames == null ? null :
          qb.createIncludesQuery(qb.createConstantQueryExpression(segmentNames),
                                 qb.createPropertyQueryExpression("segmentName"));
      Query query =
        ProcessUtils.createAndComparisonQuery(segmentNameQuery,
                                              new String[] { "processName", "modificationTime" },
                                              new Object[] { processName, new Long(modificationTime) },
                                              4, qb);
      RepositoryItem[] results = view.executeQuery(query);
      
      if(results == null ||
         results.length == 0)
        return null;
      
      return excludeRemovedItems(results);
    }
    catch(RepositoryException exc)
    {
      throw new ProcessException(exc);
    }
  }
  
  //---------------------------------------
  /**
   * This method returns an array containing all the Transition repository
   * items for the given set of criteria:
   * <p><ul>
   * <li> server id
   * <li> process name
   * <li> modification time
   * <li> segment names
   * </ul></p>
   * @param serverId the server id.
   * @param processName the process name.
   * @param modificationTime the process's modification time.
   * @param segmentNames the segment names.
   * @param view the repository view, either a collective or individual transition view.
   * @return an array of Transition repository items.
   * @exception ProcessException if there was an error while accessing the repository.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findTransitions(String serverId, String processName, long modificationTime, List segmentNames, RepositoryView view)
  throws ProcessException
  {
    QueryBuilder qb = view.getQueryBuilder();
    try
    {
      // The serverId value is used as given. Unlike findAllTransitions, a null serverId is not
      // replaced with this server's name.
      Query segmentNameQuery =
        segmentNames == null ? null :
        qb.createIncludesQuery(qb.createConstantQueryExpression(segmentNames),
                               qb.createPropertyQueryExpression("segmentName"));
      Query query =
        ProcessUtils.createAndComparisonQuery(segmentNameQuery,
                                              new String[] { "serverId", "processName", "modificationTime" },
                                              new Object[] { serverId, processName, new Long(modificationTime) },
                                              4, qb);
      RepositoryItem[] results = view.executeQuery(query);
      
      if(results == null ||
         results.length == 0)
        return null;
      
      return excludeRemovedItems(results);
    }
    catch(RepositoryException exc)
    {
      throw new ProcessException(exc);
    }
  }

  //---------------------------------------
  /**
   * This method returns an array containing all the Transition repository
   * items for the given serverId.
   * @param serverId the server id.
   * @param view the repository view, either a collective or individual transition view.
   * @return an array of Transition repository items for the given server.
   * @exception ProcessException if there was an error while accessing the repository.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findAllTransitions(String serverId, RepositoryView view)
  throws ProcessException
  {
    RepositoryItem[] results = null;
    // on the process editor server, transitions with a null server id
    // are included as well.
    String id = serverId;
    // A null serverId means this server, so its own server name is used as the comparison value.
    if(serverId == null)
      id = getServerName().serverName();
    QueryBuilder qb = view.getQueryBuilder();
    try
    {
      Query query1 = ProcessUtils.createComparisonQuery("serverId", id, 4, qb);
      // On the process editor server, transitions whose serverId is null are matched as well, by
      // OR-ing an is-null test with the id comparison.
      if(isProcessEditorServer())
      {
        Query query2 = qb.createIsNullQuery(qb.createPropertyQueryExpression("serverId"));
		Query[] queries = new Query[] { query1, query2 };
        Query query = qb.createOrQuery(queries);
        results = view.executeQuery(query);
      }
      else
        results = view.executeQuery(query1);
    }
    catch(RepositoryException ex)
    {
      throw new ProcessException(ex);
    }
    
    // This null or empty check sits outside the try, so only the query calls are wrapped in
    // ProcessException.
    if(results == null ||
       results.length == 0)
      return null;
    return excludeRemovedItems(results);
  }

  //---------------------------------------
  /**
   * This method returns an array containing the process's Deletion repository
   * items, which corresponds to the processes which have been marked for deletion.
   * @param processName the process name.
   * @return an array of Deletion repository items.
   * @exception ProcessException if there was an error while accessing the repository.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findDeletions(String processName)
  throws ProcessException
  {
    RepositoryView rv = getDeletionView();
    QueryBuilder qb = rv.getQueryBuilder();
    try
    {
      Query query = ProcessUtils.createComparisonQuery("processName",
                                                       processName,
                                                       4,
                                                       qb);
      RepositoryItem[] results = rv.executeQuery(query);
  
      if(results == null ||
         results.length == 0)
        return null;
      
      return excludeRemovedItems(results);
    }
    catch(RepositoryException ex)
    {
      throw new ProcessException(ex);
    }
  }

  //---------------------------------------
  /**
   * This method returns an array containing all the process's Deletion repository
   * items, which corresponds to the processes which have been marked for deletion.
   * @return an array of Deletion repository items.
   * @exception ProcessException if there was an error while accessing the repository.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findAllDeletions()
  throws ProcessException
  {
    RepositoryView rv = getDeletionView();
    QueryBuilder qb = rv.getQueryBuilder();
    try
    {
      // Every deletion item in the view is fetched, then those marked removed are dropped.
      Query query = qb.createUnconstrainedQuery();
      RepositoryItem[] results = rv.executeQuery(query);
  
      if(results == null ||
         results.length == 0)
        return null;

      return excludeRemovedItems(results);
    }
    catch(RepositoryException ex)
    {
      throw new ProcessException(ex);
    }
  }

  //---------------------------------------
  /**
   * This method returns an array containing the process's Migration repository
   * items, which corresponds to the process which needs to be migrated.
   * @param processName the process name.
   * @return an array of Migration repository items.
   * @exception ProcessException if there was an error while accessing the repository.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findMigrations(String processName)
  throws ProcessException
  {
    RepositoryView rv = getMigrationView();
    QueryBuilder qb = rv.getQueryBuilder();
    try
    {
      Query query = ProcessUtils.createComparisonQuery("processName", processName, 4, qb);
      RepositoryItem[] results = rv.executeQuery(query);
  
      if(results == null ||
         results.length == 0)
        return null;

      return excludeRemovedItems(results);
    }
    catch(RepositoryException ex)
    {
      throw new ProcessException(ex);
    }
  }

  //---------------------------------------
  /**
   * This method returns an array containing all the Migration repository
   * items, which corresponds to the processes which need to be migrated,
   * sorted by id.
   * @return an array of Migration repository items.
   * @exception ProcessException if there was an error while accessing the repository.
   * @see atg.repository.RepositoryView
   */
  RepositoryItem[] findAllMigrations()
  throws ProcessException
  {
    RepositoryView rv = getMigrationView();
    QueryBuilder qb = rv.getQueryBuilder();
    try
    {
      Query query = qb.createUnconstrainedQuery();
      // Results come back ordered by the "id" property. excludeRemovedItems keeps the relative
      // order, so the filtered array is still sorted by id.
      SortDirectives sds = ProcessUtils.getSortDirectives("id");
      RepositoryItem[] results = rv.executeQuery(query, sds);
  
      if(results == null ||
         results.length == 0)
        return null;

      return excludeRemovedItems(results);
    }
    catch(RepositoryException ex)
    {
      throw new ProcessException(ex);
    }
  }

  //---------------------------------------
  // protected methods
  //---------------------------------------

  //---------------------------------------
  /**
   * This method returns a new array which does not include items
   * with their removed properties set to true.  If none of the
   * items have their removed properties set to true, the same
   * array will be returned; otherwise, a new array containing the
   * valid items is returned, or null if no item is left.
   * @return the filtered array.
   */
  protected static RepositoryItem[] excludeRemovedItems(RepositoryItem[] pItems) throws ProcessException {
    // The list is created only when the first removed item is found. Up to that point no copying
    // is done, and an input with no removed items comes back as the very same array. For example,
    // [a, r, b] with r removed gives the list [a] at i = 1, then [a, b]. Order is preserved.
    // pItems must be non-null; every caller checks for null or empty first.
    List itemList = null;
    for(int i = 0; i < pItems.length; i++) {
      if(ProcessUtils.isRemovedItem(pItems[i])) {
        if(itemList == null) {
          itemList = new ArrayList();
          //We now know that there is at least one item that is not returned.
          //We need to add all of the other items up to index i-1 so that
          //they are returned.
          for(int j = 0; j < i; j++) {
            itemList.add(pItems[j]);
          }
        }
      }
      else if(itemList != null) {
        itemList.add(pItems[i]);
      }
    }
    
    //If the item list is still null, it means that none of the items have their
    //removed properties set to true, so we return the original array.
    if(itemList == null) {
      // This returns the caller's own array, not a copy, so changes to the result are changes to
      // the input.
      return pItems;
    }
    else {
      if(itemList.isEmpty()) {
        // Every item was removed, so null is returned rather than an empty array. Callers
        // therefore see null both for "nothing found" and for "everything removed".
        return null;
      }
      else {
        // Passing a typed zero-length array makes toArray return a RepositoryItem[], so the cast
        // cannot fail.
        return (RepositoryItem[])itemList.toArray(new RepositoryItem[0]);
      }
    }
  }

  //---------------------------------------
  /**
   * This method returns the current transaction.
   * @exception ProcessException if there is no current transaction or
   * there was an error while accessing the transaction.
   * @see javax.transaction.TransactionManager
   * @see javax.transaction.Transaction
   */
  protected Transaction getCurrentTransaction(TransactionManager transactionManager)
  throws ProcessException
  {
    try
    {
      Transaction transaction = transactionManager.getTransaction();
      // Having no current transaction is an error here, not a null result, so callers can rely on
      // a non-null Transaction.
      if(transaction == null)
        throw new ProcessException(ResourceUtils.getMsgResource ("processManagerServiceNoCurrentTransaction",
                                                                 "atg.process.ProcessResources", sResourceBundle));
      return transaction;
    }

    catch(SystemException ex)
    {
      // The SystemException is kept as the cause of the ProcessException.
      throw new ProcessException(ResourceUtils.getMsgResource ("processManagerServiceGetTransactionError",
                                                               "atg.process.ProcessResources", sResourceBundle), ex);
    }
  }

  //---------------------------------------
  /**
   * This method marks the current transaction for rollback.
   * @see javax.transaction.TransactionManager
   * @see javax.transaction.Transaction
   */
  protected void rollbackCurrentTransaction(TransactionManager transactionManager)
    {
    try
    {
      Transaction transaction = transactionManager.getTransaction();

      // We can only attempt to set the transaction to rollbackOnly if there actually is a transaction.
      if(transaction != null)
      {
        // This only marks the transaction rollback-only. The rollback itself happens when the
        // transaction's owner ends it.
        transaction.setRollbackOnly();
      }

    }
    catch(SystemException ex)
    {
      // Failures are logged and swallowed, so callers cannot tell whether the mark succeeded.
      if (isLoggingError()) {
        logError(ResourceUtils.getMsgResource ("processManagerServiceRollbackError",
                                               "atg.process.ProcessResources", sResourceBundle), ex);
      }
    }
  }

  //---------------------------------------
  /**
   * This method returns true if the current transaction has been rolled back.
   */
  protected boolean isCurrentTransactionRolledBack()
  {
    try {
      // If no transaction manager can be obtained, the error is logged and false is returned, the
      // same answer as for a live transaction.
      return isCurrentTransactionRolledBack(getNonNullTransactionManager());
    }
    catch(ProcessException ex)
    {
      if (isLoggingError()) {
        logError(ex);
      }
      return false;
    }
  }
      
  //---------------------------------------
  /**
   * This method returns true if the current transaction is marked for
   * rollback, rolling back or rolled back.
   */
  protected boolean isCurrentTransactionRolledBack(TransactionManager transactionManager)
  {
    try
    {
      int status = transactionManager.getStatus();
      switch(status)
      {
        // Marked-for-rollback, rolling back and rolled back all count as rolled back. Every other
        // status, including no transaction and unknown, gives false.
        case Status.STATUS_MARKED_ROLLBACK:
        case Status.STATUS_ROLLEDBACK:
        case Status.STATUS_ROLLING_BACK:
          return true;
        default:
          return false;
      }
    }
    catch(SystemException ex)
    {
      if (isLoggingError()) {
        logError(ResourceUtils.getMsgResource ("processManagerServiceTransactionStatusError",
                                               "atg.process.ProcessResources", sResourceBundle), ex);
      }
      // When the status cannot be read, the answer is false, so callers carry on as if the
      // transaction were still usable.
      return false;
    }
  }

  //---------------------------------------
  /**
   * This method acquires a read lock on the processes lock.
   * @return a boolean indicating true if the read lock was acquired, or false if this
   * thread already holds a read or write lock on processes.
   * @exception ProcessException if a deadlock exception occurred while trying to acquire the lock.
   */
  protected boolean acquireProcessesReadLock()
  throws ProcessException
  {
    // Nested acquisition is tracked per thread: if this thread already holds the processes read or
    // write lock, nothing is acquired and false is returned. Only a caller that got true may call
    // releaseProcessesReadLock, because the release always goes to the lock manager and clears the
    // flag. A nested caller that released anyway would drop the outer caller's lock.
    if(sThreadProcessesReadLocked.get() == Boolean.TRUE || sThreadProcessesWriteLocked.get() == Boolean.TRUE)
      return false;

    ClientLockManager lockManager = getLockManager();
    try
    {
      lockManager.acquireReadLock(mProcessesLockKey);
      // The flag is set only after the lock manager grants the lock. If a DeadlockException is
      // thrown, the flag stays false and a later call on this thread will try again.
      sThreadProcessesReadLocked.set (Boolean.TRUE);
      return true;
    }
    catch(DeadlockException ex)
    {
      // The DeadlockException is kept as the cause, and no lock is held when this is thrown.
      throw new ProcessException(ex);
    }
  }

  //---------------------------------------
  /**
   * This method acquires a read lock on the templates lock.
   * @return a boolean indicating true if the read lock was acquired.
   * @exception ProcessException if a deadlock exception occurred while trying to acquire the lock.
   */
  protected boolean acquireTemplatesReadLock()
  throws ProcessException
  {
    ClientLockManager lockManager = getLockManager();
    try
    {
      // Template locks have no per-thread tracking, so every call goes to the lock manager and
      // this method either returns true or throws. Each successful call must be paired with its
      // own releaseTemplatesReadLock.
      lockManager.acquireReadLock(mTemplatesLockKey);
      return true;
    }
    catch(DeadlockException exc)
    {
      throw new ProcessException(exc);
    }
  }

  //---------------------------------------
  /**
   * This method releases any read locks it holds on the processes lock.
   */
  protected void releaseProcessesReadLock()
  {
    ClientLockManager lockManager = getLockManager();
    try
    {
      lockManager.releaseReadLock(mProcessesLockKey);
      // The flag is cleared only when the release succeeds. If releaseReadLock throws, the error
      // is logged, the flag stays TRUE, and this thread's later acquireProcessesReadLock calls
      // return false.
      sThreadProcessesReadLocked.set (Boolean.FALSE);
    }
    catch(LockManagerException ex)
    {
      // Release failures are logged only; the caller is not told.
      if (isLoggingError()) {
        Object[] params = new Object[] { mProcessesLockKey };
        logError(ResourceUtils.getMsgResource ("processManagerServiceCantReleaseReadLock",
                                               "atg.process.ProcessResources", sResourceBundle, params), ex);
      }
    }
  }

  //---------------------------------------
  /**
   * This method releases any read locks it holds on the templates lock.
   */
  protected void releaseTemplatesReadLock()
  {
    ClientLockManager lockManager = getLockManager();
    try
    {
      lockManager.releaseReadLock(mTemplatesLockKey);
    }
    catch(LockManagerException exc)
    {
      // A failed release is logged only, and nothing else changes because template locks keep no
      // thread flag.
      if (isLoggingError()) {
        Object[] params = new Object[] { mTemplatesLockKey };
        logError(ResourceUtils.getMsgResource ("processManagerServiceCantReleaseReadLock",
                                               "atg.process.ProcessResources", sResourceBundle, params), exc);
      }
    }
  }

  //---------------------------------------
  /**
   * This method acquires a write lock on the processes lock.
   * @return a boolean indicating true if the write lock was acquired, or false if one already acquired.
   * @exception ProcessException if a deadlock exception occurred while trying to acquire the lock.
   */
  protected boolean acquireProcessesWriteLock()
  throws ProcessException
  {
    // Only the write flag is checked. A thread holding just the processes read lock still asks the
    // lock manager for the write lock on the same key.
    if (sThreadProcessesWriteLocked.get () == Boolean.TRUE)
      return false;

    ClientLockManager lockManager = getLockManager();
    try
    {
      lockManager.acquireWriteLock(mProcessesLockKey);
      sThreadProcessesWriteLocked.set (Boolean.TRUE);
      return true;
    }
    catch(DeadlockException ex)
    {
      throw new ProcessException(ex);
    }
  }

  //---------------------------------------
  /**
   * This method acquires a write lock on the templates lock.
   * @return a boolean indicating true if the write lock was acquired.
   * @exception ProcessException if a deadlock exception occurred while trying to acquire the lock.
   */
  protected boolean acquireTemplatesWriteLock()
  throws ProcessException
  {
    ClientLockManager lockManager = getLockManager();
    try
    {
      // As with the templates read lock, nothing here detects re-entry. The return value is always
      // true and each call needs its own release.
      lockManager.acquireWriteLock(mTemplatesLockKey);
      return true;
    }
    catch(DeadlockException exc)
    {
      throw new ProcessException(exc);
    }
  }

  //---------------------------------------
  /**
   * This method releases any write locks it holds on the processes lock.
   */
  protected void releaseProcessesWriteLock()
  {
    ClientLockManager lockManager = getLockManager();
    try
    {
      // The caller must own the lock from a true acquireProcessesWriteLock result. A nested caller
      // that got false and releases would free the outer holder's lock.
      lockManager.releaseWriteLock(mProcessesLockKey);
      // The flag is cleared only after releaseWriteLock returns. On a LockManagerException it
      // stays TRUE, so later acquireProcessesReadLock and acquireProcessesWriteLock calls on this
      // thread return false without acquiring.
      sThreadProcessesWriteLocked.set (Boolean.FALSE);
    }
    catch(LockManagerException ex)
    {
      if (isLoggingError()) {
        Object[] params = new Object[] { mProcessesLockKey };
        logError(ResourceUtils.getMsgResource ("processManagerServiceCantReleaseWriteLock",
                                               "atg.process.ProcessResources", sResourceBundle, params), ex);
      }
    }
  }

  //---------------------------------------
  /**
   * This method releases any write locks it holds on the templates lock.
   */
  protected void releaseTemplatesWriteLock()
  {
    ClientLockManager lockManager = getLockManager();
    try
    {
      lockManager.releaseWriteLock(mTemplatesLockKey);
    }
    catch(LockManagerException exc)
    {
      // Failures are logged and swallowed; the caller continues as if the lock were released.
      if (isLoggingError()) {
        Object[] params = new Object[] { mTemplatesLockKey };
        logError(ResourceUtils.getMsgResource ("processManagerServiceCantReleaseWriteLock",
                                               "atg.process.ProcessResources", sResourceBundle, params), exc);
      }
    }
  }

}
