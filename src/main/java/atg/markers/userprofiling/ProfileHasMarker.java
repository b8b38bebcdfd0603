package atg.markers.userprofiling;

import atg.markers.MarkerException;
import atg.markers.RepositoryMarkerManager;
import atg.markers.scenario.ItemHasMarker;
import atg.markers.scenario.MarkerConfiguration;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

/**
 * 
 * ProfileHasMarker is a formula which extends
 * {@link atg.markers.scenario.ItemHasMarker}. Simply,
 * ProfileHasMarker implements a new version of the createMarkerQuery method to
 * create a query based on a marker key, value, etc.
 * This new version also uses the extended properties.
 * 
 * 
 */
public class ProfileHasMarker
  extends ItemHasMarker
{
	public static String CLASS_VERSION =
		"$Id: //product/DSS/version/10.0.3/Java/atg/markers/userprofiling/ProfileHasMarker.java#2 $$Change: 651448 $";

  /** "profileHasMarker" formula **/
  public static final String PROFILE_HAS_MARKER = "profileHasMarker";
  /** "profileHasLastMarker" formula **/
  public static final String PROFILE_HAS_LASTMARKER = "profileHasLastMarker";
  /** "profileHasLastMarkerWithKey" formula **/
  public static final String PROFILE_HAS_LASTMARKER_WITHKEY =
    "profileHasLastMarkerWithKey";

  /**
   * Creates a query which selects the markers matching the marker item type,
   * key, value, data and extended properties of this formula.
   * 
   * <P>
   * Several methods are invoked from within this method:
   * 
   * <UL>
   * <LI>getMarkerItemType(ProcessExecutionContext) returns the marker item type
   * used to search for markers</LI>
   * <LI>getKey(ProcessExecutionContext),getValue(ProcessExecutionContext), and
   * getData(ProcessExecutionContext) These methods provide the information for
   * the marker query</LI>
   * </UL>
   * 
   *
   * @return the Query object to use for the marker query
   * @exception RepositoryException
   * @exception ProcessException  
   */
  protected Query createMarkerQuery()
    throws RepositoryException, ProcessException
  {
    // Every getter below is passed a null context. The query is built without any particular
    // subject, because its callers apply it across a whole repository.
    MarkerConfiguration config = getMarkerConfiguration();
    if (config.isLoggingDebug())
      config.logDebug("createMarkerQuery: started");
    String type = getMarkerItemType (null);
    String key = getKey (null);
    String value = getValue (null);
    String data = getData (null);
    RepositoryMarkerManager markerManager = getRepositoryMarkerManager();

    if (config.isLoggingDebug()) {
      config.logDebug ("createMarkerQuery: key is " + key);
    }
    if (config.isLoggingDebug()) {
      config.logDebug ("createMarkerQuery: value is " + value);
    }
    if (config.isLoggingDebug()) {
      config.logDebug ("createMarkerQuery: data is " + data);
    }

    Query qualifyingQuery = null;

    try {
      // Type, key, value, data and the extended properties are combined into one query. A
      // MarkerException is wrapped so that callers see only the declared ProcessException.
      qualifyingQuery = markerManager.generateMarkerQualifyingAndedQuery (type, 
                                                                          key, 
                                                                          value, 
                                                                          data, 
                                                                          getExtendedProperties (null));
      if (config.isLoggingDebug()) {
        config.logDebug ("createMarkerQuery: doing final marker query " + 
                         qualifyingQuery);
      }
    } catch (MarkerException exc) {
      throw new ProcessException (exc);
    }

    return qualifyingQuery;
  }

  /*
   * The following 3 methods override their counterparts in the
   * ItemHasMarker class.
   */
  /**
   * Returns the process instance query for establishing the result Set of the formula
   * 
   * @param pSubjectQueryBuilder the QueryBuilder that creates queries for the subject of a process instance
   * @param pProcessInstanceQueryBuilder the QueryBuilder that creates queries for the process instance repository itself
   * @return Query
   * @exception RepositoryException
   * @exception ProcessException  
   */
  public Query createProcessInstanceQuery (QueryBuilder pSubjectQueryBuilder, 
                                           QueryBuilder pProcessInstanceQueryBuilder)
    throws RepositoryException, ProcessException
  {
    MarkerConfiguration config = getMarkerConfiguration();
    String propertyName = getMarkerPropertyName (null);
    if (config.isLoggingDebug())
      config.logDebug ("createProcessInstanceQuery: started");
    // The path is prefixed with "subject." because this builder queries process instances and
    // reaches the marker collection through their subject. createSubjectQuery uses the bare
    // property name instead.
    QueryExpression profileMarkers = pProcessInstanceQueryBuilder.createPropertyQueryExpression ("subject." + 
                                                                                                 propertyName);

    // Now get the query
    Query markerQuery = createMarkerQuery();

    // A null marker query means no condition could be built. Null is then returned instead of an
    // includes query, and callers must handle it.
    if (markerQuery == null)
      return null;

    // Finally, check to see what current marker collections contain the
    // queried markers
    Query qualifyingQuery = pProcessInstanceQueryBuilder.createIncludesItemQuery (profileMarkers, 
                                                                                  markerQuery);

    if (config.isLoggingDebug())
      config.logDebug ("createProcessInstanceQuery: returning qualifying query " + 
                       qualifyingQuery);

    return qualifyingQuery;
  }

  /**
   * Create and return a query appropriate for querying subjects in the 
   * subject repository, or null if no marker query could be created.
   * 
   * @param pSubjectQueryBuilder Query builder to use to build the subject query
   * @return the Query object to use for the marker query
   * @exception RepositoryException
   * @exception ProcessException  
   */
  public Query createSubjectQuery (QueryBuilder pSubjectQueryBuilder)
    throws RepositoryException, ProcessException
  {
    MarkerConfiguration config = getMarkerConfiguration();
    String propertyName = getMarkerPropertyName (null);
    // The marker query is built first so that a null result returns before the subject builder is
    // used.
    Query markerQuery = createMarkerQuery();
    if (markerQuery == null)
      return null;

    // The property name has no prefix here, because this builder queries the subject items
    // directly. It matches profiles whose marker collection includes a marker selected by the
    // marker query.
    QueryExpression markerExpression = pSubjectQueryBuilder.createPropertyQueryExpression (propertyName);

    Query qualifyingQuery = pSubjectQueryBuilder.createIncludesItemQuery (markerExpression, 
                                                                          markerQuery);

    if (config.isLoggingDebug())
      config.logDebug ("createSubjectQuery: doing marker query " + 
                       qualifyingQuery);
    return qualifyingQuery;
  }

  /**
   * Returns the profile that is the subject of the given
   * ProcessExecutionContext. 
   * 
   * @param pContext The ProcessExecutionContext holding the profile.
   * @return the profile item, or null if the context is null.
   */
  protected RepositoryItem getItemToUse (ProcessExecutionContext pContext)
  {
    // A null context yields a null item rather than an exception, unlike the add action, which
    // dereferences the context directly.
    return (pContext != null) ? pContext.getSubject() : null;
  }
}
