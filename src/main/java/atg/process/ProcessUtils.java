package atg.process;

import atg.adapter.composite.CompositeItem;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.core.util.ClassAlias;
import atg.core.util.ResourceUtils;
import atg.process.definition.PDLParser;
import atg.process.definition.Segment;
import atg.process.statemachine.InitialState;
import atg.process.statemachine.ProcessTransform;
import atg.process.statemachine.State;
import atg.process.statemachine.StateMachine;
import atg.process.statemachine.WaitingState;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryView;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;
import atg.service.dynamo.LangLicense;
import atg.service.scheduler.Schedule;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * A set of static helper methods for use with the process layer.
 *
 **/
public class ProcessUtils {
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/ProcessUtils.java#2 $$Change: 651448 $";


  //-------------------------------------
  /**
   * The resource file for localization purposes
   */
  static final String MY_RESOURCE_NAME =
    "atg.process.ProcessResources";

  /**
   * The bundle is loaded once, at class initialization, for the licensed default locale, and every
   * ProcessException message built below is drawn from it.
   */
  private static ResourceBundle sResourceBundle =
  ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  //-------------------------------------

  /**
   * Returns true if array contains an element x for which o.equals(x).
   *
   * Neither array nor o may be null.
   **/
  public static boolean contains(Object[] array, Object o) {
    // o must be non-null because its equals is called on each element; null elements in array are
    // allowed and never match.
    for (int i = 0; i < array.length; i++)
      if (o.equals(array[i]))
        return true;
    return false;
  }

  /**
   * Returns true if array1 contains everything in array2.
   *
   * Complexity ~s1.length*s2.length.  For large (or many)
   * arrays, consider wrapping elements in a Key class which overrides equals and
   * hashCode in a wrapper (or rolling your own object based on hashtable).
   *
   * Precondition: array1 and array2 are non-null.
   **/

  public static boolean contains(Object[] array1, Object[] array2) {
    // An empty array2 yields true. Each element is found by a linear scan, so a duplicate in
    // array2 is searched for again.
    for (int i = 0; i < array2.length; i++)
      if (!contains(array1, array2[i]))
        return false;
    return true;
  }


  /**
   * Returns the array of elements in array1 that are not in array2,
   * or null if there are none.
   *
   * array1 may not be null.
   **/
  public static Object[] difference(Object[] array1, Object array2[]) {
    // Allocated lazily so that the no-difference case returns null rather than an empty array;
    // callers must test for null.
    List result = null;
    // array2 must be non-null too, since contains walks it for every element of array1.
    for (int i = 0; i < array1.length; i++)
      if (!contains(array2, array1[i])) {
        if (result == null) result = new ArrayList();
        result.add(array1[i]);
      }
    if (result == null) return null;
    // The result keeps the runtime component type of array1, so a String[] input gives back a
    // String[] that callers can cast.
    Class type = array1.getClass().getComponentType();
    return result.toArray((Object[]) Array.newInstance(type, 0));
  }
  


  /**
   * Return a pretty-printed version of the array.
   **/
  public static String toString(Object[] array) {
    // Null and empty are told apart: null prints as an empty string and an empty array as "[]".
    // Every element must be non-null, since toString is called on each.
    if (array == null) return "";
    if (array.length == 0) return "[]";
    StringBuffer buf = new StringBuffer();
    buf.append('[');
    int last = array.length - 1;
    for (int i = 0; i < last; i++) {
      buf.append(array[i].toString());
      buf.append(',');
    }
    // The last element is appended outside the loop so no trailing comma is written; elements a
    // and b print as "[a,b]".
    buf.append(array[last].toString());
    buf.append(']');
    return buf.toString();
  }


  /**
   * Return a List containing the set intersection of the two lists,
   * or null if they have no elements in common.
   *
   * Note that the intersection uses .equals and so equivalent but
   * non-identical elements in the lists could cause duplicates.
   **/
  public static List intersection(List list1, List list2) {
    // Result order follows list1, and an element repeated in list1 is repeated in the result.
    // Returns null, not an empty list, when nothing matches.
    List result = null;
    int numElts = list1.size();
    for (int i = 0; i < numElts; i++) {
      Object elt = list1.get(i);
      if (list2.contains(elt)) {
        if (result == null) {
          result = new ArrayList();
        }
        result.add(elt);
      }
    }
    return result;
  }

  /**
   * Get the value of a property on a RepositoryItem.
   *
   * @param pRepositoryItem the RepositoryItem
   * @param pPropertyName the property name on the RepositoryItem
   * @param pPropertyType the Java type of the RepositoryItem property
   *
   * @return the property value
   * @throws ProcessException if the property value is not an instance of pPropertyType
   */
  public static Object getPropertyValue(RepositoryItem pRepositoryItem,
                                        String pPropertyName,
                                        Class pPropertyType)
    throws ProcessException {
    // A null value is returned as is, before any type check, so a missing property never throws
    // here.
    Object value = pRepositoryItem.getPropertyValue(pPropertyName);
    if (value == null)
      return null;
    if (pPropertyType.isInstance(value)) {
      return value;
    }
    else {
      // The message arguments are the value, the property name, the item and the aliased class
      // name, in that order.
      Object[] args = { value.toString(), pPropertyName, pRepositoryItem, ClassAlias.encodeClassName(pPropertyType) };
      throw new ProcessException(ResourceUtils.getMsgResource ("processUtilsInvalidPropertyValue", MY_RESOURCE_NAME, sResourceBundle, args));
    }
  }

  /**
   * Get the value of a property on a RepositoryItem.
   *
   * @param pRepositoryItem the RepositoryItem
   * @param pPropertyName the property name on the RepositoryItem
   * @param pPropertyType the Java type of the RepositoryItem property
   *
   * @return the Object property value if the instance is not null
   * @throws ProcessException if the property value is not an instance of pPropertyType, or if the value is null.
   */
  public static Object getNonNullPropertyValue(RepositoryItem pRepositoryItem,
                                               String pPropertyName,
                                               Class pPropertyType) throws ProcessException {
    // The type is checked first, so a mistyped value reports the type error, never the null error.
    Object value = getPropertyValue(pRepositoryItem, pPropertyName, pPropertyType);
    if (value == null) {
      Object[] args = { pPropertyName, pRepositoryItem };
      throw new ProcessException(ResourceUtils.getMsgResource ("processUtilsNullPropertyValue", MY_RESOURCE_NAME, sResourceBundle, args));
    }
    return value;
  }

  /**
   * Update the given MutableRepositoryItem in the given MutableRepository
   * if the repository is not a GSA repository.
   *
   * @param pRepositoryItem the MutableRepositoryItem
   * @param pRepository the MutableRepository
   */
  public static void updateItem(MutableRepositoryItem pRepositoryItem,
                                MutableRepository pRepository)
    throws RepositoryException {

    // For a GSARepository nothing is called here; every other mutable repository gets an explicit
    // updateItem.
    if (!(pRepository instanceof GSARepository))
      pRepository.updateItem(pRepositoryItem);
  }

  /**
   * Return true if the RepositoryItem was removed from the repository.
   *
   * @param pItem the RepositoryItem or null
   * @return true if pItem is null, or removed, false if pItem is not removed
   * @throws ProcessException on repository errors
   */
  public static boolean isRemovedItem(RepositoryItem pItem) throws ProcessException {

    if (pItem == null)
      return true;

    try {
      // Only these two item classes can report removal. Any other non-null item falls through and
      // counts as not removed. A RepositoryException from the check is wrapped in a
      // ProcessException.
      if (pItem instanceof RepositoryItemImpl)
        return ((RepositoryItemImpl)pItem).isRemoved();

      else if (pItem instanceof CompositeItem)
        return ((CompositeItem)pItem).isRemoved();
    }
    catch (RepositoryException re) {
      throw new ProcessException(re);
    }

    return false;
  }
  
  /**
   * Builds "property <operator> constant"; the operator code goes to the QueryBuilder unchanged.
   */
  public static Query createComparisonQuery(String pPropertyName,
                                            Object pConstantValue,
                                            int pComparisonOperator,
                                            QueryBuilder pQueryBuilder)
       throws RepositoryException {
      QueryExpression qe1 = pQueryBuilder.createPropertyQueryExpression(pPropertyName);
      QueryExpression qe2 = pQueryBuilder.createConstantQueryExpression(pConstantValue);
      return pQueryBuilder.createComparisonQuery(qe1, qe2, pComparisonOperator);
  }

  public static Query createAndComparisonQuery(String[] pPropertyNames,
                                               Object[] pConstantValues,
                                               int pComparisonOperator,
                                               QueryBuilder pQueryBuilder) 
                                               throws RepositoryException {

    return createAndComparisonQuery(null, pPropertyNames, pConstantValues, pComparisonOperator, pQueryBuilder);
  }
  
  /**
   * Names and values are paired by index, so pConstantValues needs at least as many entries as
   * pPropertyNames. A non-null pQuery becomes the first conjunct, so two names plus a base query
   * give three subqueries.
   */
  public static Query createAndComparisonQuery(Query pQuery,
                                               String[] pPropertyNames,
                                               Object[] pConstantValues,
                                               int pComparisonOperator,
                                               QueryBuilder pQueryBuilder)
                                               throws RepositoryException {
                                               
    Query[] queries;
    int start = 0;
    if (pQuery == null) {
      queries = new Query[pPropertyNames.length];
    } else {
      queries = new Query[pPropertyNames.length + 1];
      queries[0] = pQuery;
      ++start;
    }
    for (int i = 0; i < pPropertyNames.length; i++) {
      queries[start + i] = createComparisonQuery(pPropertyNames[i], pConstantValues[i], pComparisonOperator, pQueryBuilder);
    }
    return pQueryBuilder.createAndQuery(queries);
  }

  /**
   * Create a query for a given item type.
   *
   * The returned query will match all items whose type property has one of
   * the sub type values of the passed type's item descriptor.
   *
   * For instance, if a profile descriptor "pk" is given, the created query
   * will match not only "pk" items, but also will match for "psk", "pkc",
   * and "pskc" profiles.  (If the descriptor has no sub type property, an
   * unconstrained query is returned.)
   *
   * @param pType the repository item descriptor name of the type for
   * which a query is to be generated
   * @param pTypePropertyPrefix a repository path to the type property.  This
   * path may be null if the appropriate QueryBuilder is for the type itself.
   * For instance, if pType is "create-segment-action", the prefix could be
   * null if the QueryBuilder already represents the "state-machine-def" type,
   * or the prefix could be something like "owningSSMDefs." or
   * "owningSSMDefs.process-defs".
   * @param pQueryBuilder a QueryBuilder to construct the query
   *
   * @return a query matching the specified set of types, or null if the
   * type has no sub type values
   *
   * @throws ProcessException if the pType is invalid or the specified item
   * descriptor is not for a GSA
   * @throws RepositoryException on repository errors
   */
  public static Query createTypeQuery(String pType,
                                      String pTypePropertyPrefix,
                                      QueryBuilder pQueryBuilder)
    throws RepositoryException, ProcessException {

    // The repository comes from the builder's own view, so pType must name a descriptor in that
    // same repository.
    Repository repository =
      pQueryBuilder.getRepositoryView().getItemDescriptor().getRepository();

    RepositoryItemDescriptor desc = repository.getItemDescriptor(pType);
    if (desc == null) {
      Object[] args = { pType, repository.getRepositoryName() };
      throw new ProcessException(ResourceUtils.getMsgResource("processUtilsInvalidItemDescriptorName", MY_RESOURCE_NAME, sResourceBundle, args));
    }

    if (!(desc instanceof GSAItemDescriptor)) {
      Object[] args = { repository.getRepositoryName() };
      throw new ProcessException(ResourceUtils.getMsgResource("processUtilsInvalidRepository", MY_RESOURCE_NAME, sResourceBundle, args));
    }

    GSAItemDescriptor descriptor = (GSAItemDescriptor) desc;

    // Two outcomes differ here: no subtype property means an unconstrained query that matches
    // every item, while a subtype property with no values returns null, which callers must handle.
    GSAPropertyDescriptor typeProperty = descriptor.getSubTypeProperty();
    if (typeProperty == null)
      return pQueryBuilder.createUnconstrainedQuery();

    Set descendantTypes = descriptor.getSubTypeValues();
    int numTypes = descendantTypes == null ? 0 : descendantTypes.size();
    if (numTypes == 0)
      return null;

    String typePropertyName = typeProperty.getName();
    // A missing trailing dot is added, so a prefix "owningSSMDefs" and a type property "type" give
    // "owningSSMDefs.type".
    if (pTypePropertyPrefix != null) {
      if (!pTypePropertyPrefix.endsWith("."))
        pTypePropertyPrefix = pTypePropertyPrefix + '.';
      typePropertyName = pTypePropertyPrefix + typePropertyName;
    }

    //-------------------
    // create a query like
    //
    // OR [
    //   <type-property> EQUALS "pskc"
    //   <type-property> EQUALS "pkc"
    // ]
    //-------------------
    Query[] queries = new Query[numTypes];
    // Exactly numTypes entries are read from the iterator, so the set must not change while the
    // query is built. Every comparison uses the same operator code.
    Iterator iter = descendantTypes.iterator();
    for (int i = 0; i < numTypes; i++) {
      Object type = iter.next();
      queries[i] =
        createComparisonQuery(typePropertyName, type,
                              4, pQueryBuilder);
    }
    return pQueryBuilder.createOrQuery(queries);
  }


  /**
   * Executes a query of a repository for a single batch of items whose
   * id property compares after a given id, sorted by the id property.
   *
   * @param pBaseQuery the base portion of the query for a batch of items
   * @param pLastQueryId the last id value of the previous batch, or null.
   * If specified, only items whose id property compares after this value
   * are returned.  If null, the query starts with the first id
   * @param pIdPropertyName the name of the id property used in criteria for the
   * query.  The query will sort by this property, so a table index on this
   * property is recommended.
   * @param pView the RepositoryView to execute the query
   * @param pMaxBatchSize the maximum number of items to return
   *
   * @return the first pMaxBatchSize items after pLastQueryId
   */
  public static RepositoryItem[] findNextItemBatch(Query pBaseQuery,
                                                   String pLastQueryId,
                                                   String pIdPropertyName,
                                                   RepositoryView pView,
                                                   int pMaxBatchSize)
    throws RepositoryException {

    QueryBuilder queryBuilder = pView.getQueryBuilder();
    Query query = pBaseQuery;
    // With no previous id the base query runs alone and the batch starts at the first id;
    // otherwise the id comparison is ANDed onto it.
    if (pLastQueryId != null) {
      Query[] queries = new Query[2];
      queries[0] = pBaseQuery;
      queries[1] = createComparisonQuery(pIdPropertyName, pLastQueryId, 7,
                                         queryBuilder);
      query = queryBuilder.createAndQuery(queries);
    }

    // Sorting by the same property that the comparison uses lets the last id of one batch serve as
    // pLastQueryId for the next, so consecutive batches neither overlap nor skip items. At most
    // pMaxBatchSize items, from index 0, are returned.
    SortDirectives idSorter = getSortDirectives(pIdPropertyName);
    return pView.executeQuery(query, 0, pMaxBatchSize, idSorter);
  }


  //-------------------------------------
  // Protected/Private Variables
  //-------------------------------------

  /**
   * A map of id-property names to SortDirectives.  This is a cache to
   * ensure that SortDirectives objects are recycled
   */
  static Map sSortDirectives;

  //-------------------------------------

  /**
   * Generate the misnamed SortDirectives for sorting a result
   * set by a property.
   */
  public static synchronized SortDirectives getSortDirectives(String pPropertyName) {
    // The map is created on first use. The returned SortDirectives is shared by every caller
    // asking for the same property name, so callers must not add directives to it.
    if (sSortDirectives == null)
      sSortDirectives = new HashMap();
    SortDirectives sorter = (SortDirectives) sSortDirectives.get(pPropertyName);
    if (sorter == null) {
      sorter = new SortDirectives();
      sorter.addDirective(new SortDirective(pPropertyName));
      sSortDirectives.put(pPropertyName, sorter);
    }
    return sorter;
  }
  
  /**
   * Determines if the old PDL can migrate to the new PDL.
   *
   * The migration is performed at a segment level, thus it is possible to
   * determine if one segment can migrate to a new segment.
   *
   * In order for one segment to migrate to another, both must exist in the old
   * and new PDLs, every non-initial waiting state in the old segment must also
   * be a waiting state in the new segment, all of its event types must be
   * present in the new waiting state, and both must have equal schedules.
   *
   * The map returned contains a segment name as the key and a Boolean as the
   * value, indicating whether the segment is migratable (true) or not (false).
   *
   * @param pOldPDL the old PDL
   * @param pNewPDL the new PDL
   * @param pProcessName the name of the Process
   * @param pProcessService the ProcessService
   *
   * @return a map containing the results of isMigratable for each segment
   * @throws ProcessException if pProcessService is null or an error occurs parsing the PDLs
   */
  public static Map isMigratable(byte[] pOldPDL, byte[] pNewPDL,
                                   String pProcessName, ProcessService pProcessService)
    throws ProcessException {
      
      if (pProcessService == null) {
        throw new ProcessException(ResourceUtils.getMsgResource("processUtilsInvalidProcessServiceMigrate", MY_RESOURCE_NAME, sResourceBundle));
      }
      
      // Both PDLs are parsed by the service's parser under the same process name.
      try {
        PDLParser parser = pProcessService.getPDLParser();
        ByteArrayInputStream bufIn = new ByteArrayInputStream(pOldPDL);
        atg.process.definition.Process oldProcess = parser.parse(bufIn, pProcessName);
        bufIn = new ByteArrayInputStream(pNewPDL);
        atg.process.definition.Process newProcess = parser.parse(bufIn, pProcessName);
        
        int oldNumSegments = oldProcess.getNumSegments();
        int newNumSegments = newProcess.getNumSegments();
        Map oldSegmentMap = new HashMap(oldNumSegments);
        Map newSegmentMap = new HashMap(newNumSegments);
        Map ret = new HashMap(oldNumSegments > newNumSegments ? oldNumSegments : newNumSegments);
        // The stored value is never used as a version itself; below it only decides between 1 and
        // 5.
        int oldStateMachineVersion = pProcessService.getStateMachineVersion(pProcessName);
        
        // published assets and processes with a stored version use version 5,
        // processes without a stored version (-1) use version 1
        Boolean pubAsset = (Boolean) oldProcess.getAttribute("atg.process.pubAsset");
        if (pubAsset != null && pubAsset == true) {
          oldStateMachineVersion = 5;
        } else {
          if (oldStateMachineVersion == -1) {
            oldStateMachineVersion = 1;
          } else {
            oldStateMachineVersion = 5;
          }
        }
        
        // The new PDL is always transformed with version 5, whatever the old one used.
        int newStateMachineVersion = 5;
        
        // If a PDL holds two segments with the same name, the later one replaces the earlier in
        // these maps.
        for (int i = 0; i < oldNumSegments; ++i) {
          Segment segment = oldProcess.getSegment(i);
          StateMachine oldStateMachine = ProcessTransform.toStateMachine(segment, oldStateMachineVersion);
          oldSegmentMap.put(segment.getName(), oldStateMachine);
        }
        
        for (int i = 0; i < newNumSegments; ++i) {
          Segment segment = newProcess.getSegment(i);
          StateMachine newStateMachine = ProcessTransform.toStateMachine(segment, newStateMachineVersion);
          newSegmentMap.put(segment.getName(), newStateMachine);
        }
        
        // Segments present in only one PDL are marked false first. The comparison loop skips any
        // name already in ret, so the result covers the union of segment names.
        Iterator oldSegmentIterator = oldSegmentMap.entrySet().iterator();
        while (oldSegmentIterator.hasNext()) {
          Map.Entry entry = (Map.Entry) oldSegmentIterator.next();
          String segmentName = (String) entry.getKey();
          if (newSegmentMap.containsKey(segmentName) == false) {
            ret.put(segmentName, Boolean.FALSE);
          }
        }
        
        Iterator newSegmentIterator = newSegmentMap.entrySet().iterator();
        while (newSegmentIterator.hasNext()) {
          Map.Entry entry = (Map.Entry) newSegmentIterator.next();
          String segmentName = (String) entry.getKey();
          if (oldSegmentMap.containsKey(segmentName) == false) {
            ret.put(segmentName, Boolean.FALSE);
          }
        }
        
        oldSegmentIterator = oldSegmentMap.entrySet().iterator();
        while (oldSegmentIterator.hasNext()) {
          Map.Entry entry = (Map.Entry) oldSegmentIterator.next();
          String segmentName = (String) entry.getKey();
          
          if (ret.containsKey(segmentName)) {
            continue;
          }
          
          StateMachine oldSSM = (StateMachine) entry.getValue();
          StateMachine newSSM = (StateMachine) newSegmentMap.get(segmentName);
          boolean migratable = true;
          // Only non-initial waiting states of the old segment are checked; other old states, and
          // states found only in the new segment, do not affect the result.
          Iterator oldStateIterator = oldSSM.getStateIdMap().entrySet().iterator();
          while (oldStateIterator.hasNext()) {
            Map.Entry stateEntry = (Map.Entry) oldStateIterator.next();
            String oldStateKey = (String) stateEntry.getKey();
            State oldState = (State) stateEntry.getValue();
            
            if (oldState instanceof WaitingState) {
              if (oldState instanceof InitialState) {
                // do not attempt to do any checks on events if the state in
                // question is the initial state
              } else {
                // States are matched by id. An old waiting state whose id is missing from the new
                // segment, or maps to a state that is not waiting, makes the segment
                // non-migratable.
                State newState = (State) newSSM.getStateIdMap().get(oldStateKey);
                if (newState == null) {
                  migratable = false;
                  break;
                } else if (newState instanceof WaitingState) {
                  WaitingState oldWaiting = (WaitingState) oldState;
                  Set oldIndividualEvents = oldWaiting.getIndividualEventTypes();
                  Set oldGlobalEvents = oldWaiting.getGlobalEventTypes();
                  Set oldSchedules = oldWaiting.getSchedules();
                  
                  WaitingState newWaiting = (WaitingState) newState;
                  Set newIndividualEvents = newWaiting.getIndividualEventTypes();
                  Set newGlobalEvents = newWaiting.getGlobalEventTypes();
                  Set newSchedules = newWaiting.getSchedules();
                  
                  //check that every event in old is in new (new can have more events)
                  if (oldIndividualEvents != null) {
                    // A null set in the old state imposes no requirement, but a non-null old set
                    // against a null new set fails even when the old set is empty. The new state
                    // may add events.
                    if (newIndividualEvents != null) {
                      for (Iterator oldIter = oldIndividualEvents.iterator(); oldIter.hasNext(); ) {
                        String oldEventType = (String) oldIter.next();
                        if (!newIndividualEvents.contains(oldEventType)) {
                          migratable = false;
                          break;
                        }
                      }
                    } else {
                      migratable = false;
                      break;
                    }
                  }
                  
                  if (oldGlobalEvents != null) {
                    if (newGlobalEvents != null) {
                      for (Iterator oldIter = oldGlobalEvents.iterator(); oldIter.hasNext(); ) {
                        String oldEventType = (String) oldIter.next();
                        if (!newGlobalEvents.contains(oldEventType)) {
                          migratable = false;
                          break;
                        }
                      }
                    } else {
                      migratable = false;
                      break;
                    }
                  }
                  
                  //check that schedules in old waiting state and new waiting state are same
                  //N.B. if old waiting state has schedules then the new one must have the same
                  //number of schedules
                  if ((oldSchedules != null && newSchedules == null) ||
                    (oldSchedules == null && newSchedules != null)) {
                    migratable = false;
                    break;
                    } else if (oldSchedules != null && newSchedules != null) {
                    if (oldSchedules.size() != newSchedules.size()) {
                      migratable = false;
                      break;
                    }
                    
                    // Sizes are known to match here, and schedules are compared pairwise in the
                    // order each set's iterator yields them.
                    Iterator oldIter = oldSchedules.iterator();
                    Iterator newIter = newSchedules.iterator();
                    while (oldIter.hasNext() && newIter.hasNext()) {
                      Schedule oldSchedule = (Schedule) oldIter.next();
                      Schedule newSchedule = (Schedule) newIter.next();
                      if (!oldSchedule.equals(newSchedule)) {
                        migratable = false;
                        break;
                      }
                    }
                  }
                  
                  // The breaks inside the event and schedule loops only leave those loops; this
                  // one ends the scan of the old states once any check has failed.
                  if (!migratable) {
                    break;
                  }
                } else {
                  migratable = false;
                  break;
                }
              }
            }
          }
          
          // Every compared segment gets a definite Boolean, so each key in the returned map holds
          // TRUE or FALSE.
          ret.put(segmentName, !migratable ? Boolean.FALSE : Boolean.TRUE);
        }
        
        return ret;
      } catch (RuntimeException re) {
        throw re;
      }
    }
  
}
