package atg.process;
import atg.core.util.ClassAlias;
import atg.core.util.ResourceUtils;
import atg.dms.patchbay.MessageSink;
import atg.dms.patchbay.MessageSource;
import atg.nucleus.GenericService;
import atg.process.action.ActionConstants;
import atg.process.definition.PDLConstants;
import atg.process.filter.Filter;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.service.dynamo.LangLicense;
import atg.service.scheduler.Schedulable;
import atg.xml.DynamicXMLFileCombiner;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Service that creates, updates, deletes and finds the repository items behind processes,
 * templates, migrations, transitions and instances. It also splits batches of execution contexts
 * by filters. Repository failures surface as ProcessException.
 */
public class ProcessManagerService
  extends GenericService
  implements ProcessService, MessageSink, MessageSource, Schedulable,
             DynamicXMLFileCombiner, ProcessConstants, PDLConstants, ActionConstants
{
  //-------------------------------------
  // members
  //-------------------------------------
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(
      "atg.process.ProcessResources", LangLicense.getLicensedDefault());


  

  //-----------------------------------
  // Create/Update/Delete PDL-related repository items
  //-----------------------------------

  /**
   * Creates and adds a collective instance item for the given process,
   * modification time, segment and state.
   */
  RepositoryItem createRootCollectiveInstance(String pProcessName,
                                              long pModificationTime,
                                              String pSegmentName,
                                              String pStateId)
    throws ProcessException
  {
    MutableRepository repository = getNonNullSubjectRepository();
    try {
      MutableRepositoryItem instance = repository.
          createItem(getCollectiveInstanceType());
      instance.setPropertyValue("processName", pProcessName);
      // Stored as a Long. The finders below also query modificationTime with a Long, so both sides
      // compare the same type.
      instance.setPropertyValue("modificationTime", new Long(pModificationTime));
      instance.setPropertyValue("segmentName", pSegmentName);
      instance.setPropertyValue("state", pStateId);
      // Callers get the item returned by addItem, not the mutable item built above.
      return repository.addItem(instance);
    }
    catch (RepositoryException e) {
      // Repository failures are rethrown as ProcessException so callers handle a single exception
      // type.
      throw new ProcessException(e);
    }
  }

  //-------------------------------------
  /**
   * Creates and adds a process info item.
   */
  RepositoryItem createProcessInfoItem(String pProcessName,
                                       int pProcessStatus,
                                       long pModificationTime,
                                       long pCreationTime,
                                       String pAuthor,
                                       String pLastModifiedBy,
                                       int pStateMachineVersion,
                                       byte[] pPDL)
    throws ProcessException
  {
    MutableRepository repository = getNonNullSubjectRepository();
    try {
      MutableRepositoryItem item = repository.createItem(getProcessInfoItemType());

      
      // Primitive arguments are boxed because repository property values are objects.
      Integer status = new Integer(pProcessStatus);
      Long modificationTime = new Long(pModificationTime);
      Long creationTime = new Long(pCreationTime);
      Integer stateMachineVersion = new Integer(pStateMachineVersion);

      
      item.setPropertyValue("processName", pProcessName);
      item.setPropertyValue("processStatus", status);
      item.setPropertyValue("modificationTime", modificationTime);
      item.setPropertyValue("pdl", pPDL);
      item.setPropertyValue("creationTime", creationTime);
      item.setPropertyValue("author", pAuthor);
      item.setPropertyValue("lastModifiedBy", pLastModifiedBy);
      item.setPropertyValue("stateMachineVersion", stateMachineVersion);

      return repository.addItem(item);
    }
    catch (RepositoryException e) {
      throw new ProcessException(e);
    }
  }

  //-------------------------------------
  /**
   * Creates and adds a template info item.
   */
  RepositoryItem createTemplateInfoItem(String pTemplateName,
                                        long pModificationTime,
                                        long pCreationTime,
                                        String pAuthor,
                                        String pLastModifiedBy,
                                        byte[] pPDL)
    throws ProcessException
  {
    MutableRepository repository = getNonNullSubjectRepository();
    try {
      MutableRepositoryItem item = repository.createItem(getTemplateInfoItemType());
      
      Long modificationTime = new Long(pModificationTime);
      Long creationTime = new Long(pCreationTime);
      
      item.setPropertyValue("templateName", pTemplateName);
      item.setPropertyValue("modificationTime", modificationTime);
      item.setPropertyValue("creationTime", creationTime);
      item.setPropertyValue("pdl", pPDL);
      item.setPropertyValue("author", pAuthor);
      item.setPropertyValue("lastModifiedBy", pLastModifiedBy);
      return repository.addItem(item);
    }
    catch (RepositoryException exc) {
      throw new ProcessException(exc);
    }
  }

  //-------------------------------------
  /**
   * Updates the given process info item with the given values.
   */
  void updateProcessInfoItem(RepositoryItem pProcessInfoItem,
                             int pProcessStatus,
                             long pModificationTime,
                             String pAuthor,
                             String pLastModifiedBy,
                             int pStateMachineVersion,
                             byte[] pPDL,
                             Set pMigrationInfos)
    throws ProcessException
  {
    MutableRepository repository = getNonNullSubjectRepository();
    try {
      // Only the repository id of the passed item is used. Edits go to the writable item fetched
      // here and are handed to ProcessUtils.updateItem at the end.
      MutableRepositoryItem item = repository.getItemForUpdate(pProcessInfoItem.getRepositoryId(),
                                                               getProcessInfoItemType());
      
      Integer status = new Integer(pProcessStatus);
      Long modificationTime = new Long(pModificationTime);
      Integer stateMachineVersion = new Integer(pStateMachineVersion);
      
      // processName and creationTime are not touched, so they keep the values set at creation.
      item.setPropertyValue("processStatus", status);
      item.setPropertyValue("modificationTime", modificationTime);
      item.setPropertyValue("pdl", pPDL);
      item.setPropertyValue("author", pAuthor);
      item.setPropertyValue("lastModifiedBy", pLastModifiedBy);
      item.setPropertyValue("stateMachineVersion", stateMachineVersion);
      // The migrationInfos set is replaced as a whole by the given set.
      item.setPropertyValue("migrationInfos", pMigrationInfos);
      ProcessUtils.updateItem(item, repository);
    }
    catch (RepositoryException e) {
      throw new ProcessException(e);
    }
  }

  //-------------------------------------
  /**
   * Updates the given template info item with the given values.
   */
  void updateTemplateInfoItem(RepositoryItem pTemplateInfoItem,
                              long pModificationTime,
                              String pAuthor,
                              String pLastModifiedBy,
                              byte[] pPDL)
    throws ProcessException
  {
    MutableRepository repository = getNonNullSubjectRepository();
    try {
      // Only the repository id of the passed item is used. The writable copy fetched here is what
      // gets saved.
      MutableRepositoryItem item = repository.getItemForUpdate(pTemplateInfoItem.getRepositoryId(),
                                                               getTemplateInfoItemType());
      
      Long modificationTime = new Long(pModificationTime);
      
      // templateName and creationTime keep their creation values; only these four fields change.
      item.setPropertyValue("modificationTime", modificationTime);
      item.setPropertyValue("pdl", pPDL);
      item.setPropertyValue("author", pAuthor);
      item.setPropertyValue("lastModifiedBy", pLastModifiedBy);
      ProcessUtils.updateItem(item, repository);
    }
    catch (RepositoryException exc) {
      throw new ProcessException(exc);
    }
  }

  //-------------------------------------
  /**
   * Removes the given process info item from the repository.
   */
  void deleteProcessInfoItem(RepositoryItem pProcessInfoItem)
    throws ProcessException
  {
    MutableRepository repository = getNonNullSubjectRepository();
    try {
      repository.removeItem(pProcessInfoItem.getRepositoryId(), getProcessInfoItemType());
    }
    catch (RepositoryException e) {
      throw new ProcessException(e);
    }
  }

  //-------------------------------------
  /**
   * Removes the given template info item from the repository.
   */
  void deleteTemplateInfoItem(RepositoryItem pTemplateInfoItem)
    throws ProcessException
  {
    MutableRepository repository = getNonNullSubjectRepository();
    try {
      repository.removeItem(pTemplateInfoItem.getRepositoryId(), getTemplateInfoItemType());
    }
    catch (RepositoryException exc) {
      throw new ProcessException(exc);
    }
  }

  //-------------------------------------
  /**
   * Creates and adds a migration info item with a migration status of 1.
   */
  RepositoryItem createMigrationInfoItem(String pProcessName,
                                         long pModificationTime,
                                         List pSegmentNames,
                                         int pStateMachineVersion,
                                         byte[] pPDL,
                                         RepositoryItem pProcessInfoItem)
    throws ProcessException
  {
    MutableRepository repository = getNonNullSubjectRepository();
    try {
      MutableRepositoryItem item = repository.createItem(getMigrationInfoItemType());
      Long modificationTime = new Long(pModificationTime);
      // New migration info items always start with migrationStatus 1.
      Integer status = new Integer(1);
      Integer stateMachineVersion = new Integer(pStateMachineVersion);

      
      item.setPropertyValue("processName", pProcessName);
      item.setPropertyValue("modificationTime", modificationTime);
      item.setPropertyValue("segmentNames", pSegmentNames);
      item.setPropertyValue("stateMachineVersion", stateMachineVersion);
      item.setPropertyValue("pdl", pPDL);
      item.setPropertyValue("migrationStatus", status);
      // deleteMigrationInfoItem follows this back-reference to find and edit the parent process
      // info.
      item.setPropertyValue("processInfo", pProcessInfoItem);

      return repository.addItem(item);
    }
    catch (RepositoryException e) {
      throw new ProcessException(e);
    }
  }

  

  //-------------------------------------
  /**
   * Returns the migration info item with the given repository id.
   */
  RepositoryItem getMigrationInfoItem(String pRepositoryId)
    throws ProcessException
  {
    try {
      return getNonNullSubjectRepository().getItem(pRepositoryId,
                                                   getMigrationInfoItemType());
    }
    catch (RepositoryException e) {
      throw new ProcessException(e);
    }
  }

  //-------------------------------------
  /**
   * Deletes the migration info item as well as its reference in its parent process
   * info item.
   */
  void deleteMigrationInfoItem(RepositoryItem pMigrationInfo)
    throws ProcessException
  {
    // The debug check comes first so the message string is built only when it will be logged.
    if (isLoggingDebug() && isLoggingDebugProcess(pMigrationInfo)) {
      logDebugProcess(getProcessName(pMigrationInfo),
                      "deleting migration info " + pMigrationInfo);
    }

    MutableRepository repository = getNonNullSubjectRepository();
    try {
      RepositoryItem processInfo =
          (RepositoryItem) ProcessUtils.getNonNullPropertyValue(pMigrationInfo,
              "processInfo", RepositoryItem.class);
      // The parent is fetched for update so its migrationInfos set can be edited here and saved
      // below.
      MutableRepositoryItem mutableProcessInfo =
        repository.getItemForUpdate(processInfo.getRepositoryId(),
                                    getProcessInfoItemType());
      Set migrationInfos = getMigrationInfos(mutableProcessInfo);
      // The migration info must be listed in its parent's migrationInfos set. If it is not,
      // nothing is deleted, and the error names the item id and the parent.
      if (!migrationInfos.remove(pMigrationInfo)) {
        Object[] args = new Object[] {
          pMigrationInfo.getRepositoryId(), processInfo
        };
        throw new ProcessException(
            ResourceUtils.getMsgResource("processManagerServiceCantRemoveMigrationInfo",
                                         "atg.process.ProcessResources",
                                         sResourceBundle,
                                         args));
      }

      // The item is removed under its own descriptor name. The parent is saved only after this
      // succeeds, so a failed removal leaves the parent's stored set unchanged.
      repository.removeItem(
          pMigrationInfo.getRepositoryId(),
          pMigrationInfo.getItemDescriptor().getItemDescriptorName());

      // Saving the parent last persists the migrationInfos set without the removed entry.
      ProcessUtils.updateItem(mutableProcessInfo, repository);
    }
    catch (RepositoryException e) {
      throw new ProcessException(e);
    }
  }

  //-------------------------------------
  /**
   * Deletes the collective transitions for the given process and
   * modification time.
   */
  void deleteCollectiveTransitions(
    String pProcessName, long pModificationTime)
    throws ProcessException
  {
    deleteTransitions(pProcessName, pModificationTime,
                      getCollectiveTransitionType());
  }

  //-------------------------------------
  /**
   * Deletes all the collective transitions for the given process which are
   * associated with the given segments.
   */
  void deleteCollectiveTransitions(
    String pProcessName, long pModificationTime, List pSegmentNames)
    throws ProcessException
  {
    deleteTransitions(pProcessName, pModificationTime, pSegmentNames,
                      getCollectiveTransitionType());
  }

  //-------------------------------------
  /**
   * Deletes the individual transitions for the given process and
   * modification time.
   */
  void deleteIndividualTransitions(
    String pProcessName, long pModificationTime)
    throws ProcessException
  {
    deleteTransitions(pProcessName, pModificationTime,
                      getIndividualTransitionType());
  }

  //-------------------------------------
  /**
   * Deletes all the individual transitions for the given process which are
   * associated with the given segments.
   */
  void deleteIndividualTransitions(
    String pProcessName, long pModificationTime, List pSegmentNames)
    throws ProcessException
  {
    deleteTransitions(pProcessName, pModificationTime, pSegmentNames,
                      getIndividualTransitionType());
  }

  //-------------------------------------
  /**
   * Deletes the transitions of the given type for the given process and
   * modification time.
   */
  void deleteTransitions(
    String pProcessName, long pModificationTime, String pType)
    throws ProcessException
  {
    RepositoryView view = getView(pType);
    RepositoryItem[] transitions =
        findTransitions(pProcessName, pModificationTime, view);
    // A null result means no matching transitions, and nothing is deleted.
    if (transitions != null) {
      // Each transition is removed in its own call. A failure stops the loop, and removals already
      // made in it are not undone here.
      for (int i = 0; i < transitions.length; i++) {
        deleteTransition(transitions[i], pType);
      }
    }
  }

  //-------------------------------------
  /**
   * Deletes all the transitions for the given process which are
   * associated with the given segments.
   */
  void deleteTransitions(
    String pProcessName, long pModificationTime, List pSegmentNames,
    String pType)
    throws ProcessException
  {
    RepositoryView view = getView(pType);
    RepositoryItem[] transitions =
        findTransitions(pProcessName, pModificationTime, pSegmentNames, view);
    if (transitions != null) {
      // Same rule as the unsegmented variant: removals happen one by one and stop at the first
      // failure.
      for (int i = 0; i < transitions.length; i++) {
        deleteTransition(transitions[i], pType);
      }
    }
  }

  //-------------------------------------
  /**
   * Deletes the given transition whose type is the same as the given transition
   * type.
   */
  void deleteTransition(
    RepositoryItem pPendingTransition, String pTransitionType)
    throws ProcessException
  {
    // The debug check comes first so the message string is built only when it will be logged.
    if (isLoggingDebug() && isLoggingDebugProcess(pPendingTransition)) {
      logDebugProcess(pPendingTransition,
                      "deleting pending transition " + pPendingTransition);
    }

    MutableRepository repository = getNonNullSubjectRepository();
    try {
      repository.removeItem(pPendingTransition.getRepositoryId(),
                            pTransitionType);
    }
    catch (RepositoryException e) {
      throw new ProcessException(e);
    }
  }

  //-------------------------------------
  /**
   * Return a new transient individual instance item that is initialized
   * for the given subject and is a copy of the given collective instance.
   */
  RepositoryItem createTestIndividualInstance(RepositoryItem pCollectiveInstance,
                                              RepositoryItem pSubject)
    throws ProcessException
  {
    // The item is created but never added to the repository, so it stays transient and is only
    // returned to the caller.
    MutableRepositoryItem testInstance;
    try {
      testInstance = getNonNullSubjectRepository().
          createItem(getIndividualInstanceType());
    }
    catch (RepositoryException e) {
      throw new ProcessException(e);
    }

    for (int i = 0; i < COLLECTIVE_CLONE_PROPERTIES.length; i++) {
      copyProcessInstancePropertyValue(pCollectiveInstance, testInstance,
                                       COLLECTIVE_CLONE_PROPERTIES[i]);
    }
    // subject and creatorId are set after the clone loop, so they replace any value copied under
    // these names.
    testInstance.setPropertyValue("subject", pSubject);
    // creatorId links the test instance to its collective instance through the collective's
    // repository id. individualInstanceExists compares against this same kind of value.
    testInstance.setPropertyValue("creatorId",
                                  pCollectiveInstance.getRepositoryId());
    return testInstance;
  }

  //-------------------------------------
  /**
   * Copies the given property from the source instance to the target instance.
   * Map values are merged into the target's map; List and Set values are not
   * supported and cause a ProcessException.
   */
  static void copyProcessInstancePropertyValue(RepositoryItem pSourceInstance,
                                               MutableRepositoryItem pTargetInstance,
                                               String pPropertyName)
    throws ProcessException
  {
    Object sourceValue = pSourceInstance.getPropertyValue(pPropertyName);
    // A null source value is skipped, so the target keeps whatever value it already had.
    if (sourceValue == null) {
      return;
    }
    
    // Map values are merged into the map the target already holds. Source entries are added and
    // replace entries with equal keys, while target entries under other keys remain.
    if (sourceValue instanceof Map) {
      Object targetValue = pTargetInstance.getPropertyValue(pPropertyName);
      ((Map) targetValue).putAll((Map) sourceValue);
    }
    else if ((sourceValue instanceof List) || (sourceValue instanceof Set)) {
      // List and Set values are rejected with an error naming the property and the class alias of
      // the value.
      Object[] args = new Object[] {
        pPropertyName, ClassAlias.encodeClassName(sourceValue.getClass())
      };
      throw new ProcessException(
          ResourceUtils.getMsgResource("processManagerServiceInvalidInstancePropertyType",
                                       "atg.process.ProcessResources",
                                       sResourceBundle,
                                       args));
    }
    else {
      
      // Any other value is assigned directly, so target and source share the same object.
      pTargetInstance.setPropertyValue(pPropertyName, sourceValue);
    }
  }

  

  
  /////////////////////////////////////////////////////////////////////////////
  //
  // Process Instance execution utilities
  //
  /////////////////////////////////////////////////////////////////////////////


  //-------------------------------------
  /**
   * Returns a sub-batch of contexts from the given batch  that satisfies the given filter. If none of the contexts in the
   * batch apply, null is returned.
   */
  ProcessExecutionContext[] filterBatch(
    ProcessExecutionContext[] pContextBatch, Filter pFilter)
    throws ProcessException
  {
    // Null or empty input yields null, the same value returned when nothing passes, so callers
    // only need a null check.
    if ((pContextBatch == null) || (pContextBatch.length == 0)) {
      return null;
    }
    // This identity check on the shared TRUE filter skips testing entirely and returns the
    // caller's own array, not a copy.
    if (pFilter == Filter.TRUE) {
      return pContextBatch;
    }

    List batchList = null;
    for (int i=0; i<pContextBatch.length; i++) {
      // Contexts whose test result is anything but Filter.TRUE are dropped, and the kept ones stay
      // in their original order. For example, [a, b, c] with only b passing gives [b].
      if (pFilter.test(pContextBatch[i]) == Filter.TRUE) {
        if (batchList == null) {
          batchList = new ArrayList();
        }
        batchList.add(pContextBatch[i]);
      }
    }
    // No match yields null rather than an empty array.
    if (batchList == null) {
      return null;
    }
    return (ProcessExecutionContext[])
        batchList.toArray(new ProcessExecutionContext[0]);
  }

  //-------------------------------------
  /**
   * Returns an array of sub-batches
   * of contexts from the given batch  that satisfy different filters. The
   * sub-batch with index n in the returned array holds the contexts that
   * satisfy the filter with index n in pFilters; the returned array has one
   * more entry than pFilters. If none of the contexts applies for a particular
   * filter, null is stored in the corresponding index of the returned array.
   * Note that if some context applies for filter at index n in
   * pFilters,  it will not be returned for the sub-batch
   * at index m on the returned array when m > n. The last sub-batch in the array
   * contains all the contexts that didn't apply to any of the filters.
   */
  ProcessExecutionContext[][] filterBatch(
    ProcessExecutionContext[] pContextBatch, Filter[] pFilters)
    throws ProcessException
  {
    // A null or empty batch returns null itself, not an array of null slots.
    if ((pContextBatch == null) || (pContextBatch.length == 0)) {
      return (ProcessExecutionContext[][]) null;
    }
    // The result has one slot per filter plus a final slot for contexts no filter accepted. Slots
    // that receive nothing stay null. For example, with filters [f0, f1] and contexts a (passes
    // both), b (passes f1 only) and c (passes neither), the result is [[a], [b], [c]].
    List[] batchesList = new List[pFilters.length + 1];
    for (int i=0; i<pContextBatch.length; i++) {
      boolean satisfiesFilter = false;
      // Filters are tried in array order, and the first one that returns Filter.TRUE claims the
      // context. Each context therefore lands in exactly one slot, and earlier filters take
      // priority over later ones.
      for (int j=0; j<pFilters.length; j++) {
        // Only a result identical to Filter.TRUE counts as a match. Any other test result sends
        // the context on to the next filter.
        if (pFilters[j].test(pContextBatch[i]) == Filter.TRUE) {
          if (batchesList[j] == null) {
            batchesList[j] = new ArrayList();
          }
          batchesList[j].add(pContextBatch[i]);
          satisfiesFilter = true;
          break;
        }
      }
      if (!satisfiesFilter) {
        if (batchesList[pFilters.length] == null) {
          batchesList[pFilters.length] = new ArrayList();
        }
        batchesList[pFilters.length].add(pContextBatch[i]);
      }
    }
    ProcessExecutionContext[][] batches =
        new ProcessExecutionContext[batchesList.length][];
    for (int i=0; i<batchesList.length; i++) {
      if (batchesList[i] != null) {
        batches[i] = (ProcessExecutionContext[])
            batchesList[i].toArray(new ProcessExecutionContext[0]);
      }
    }
    return batches;
  }

  

  //-------------------------------------
  /**
   * Returns all the individual instance items associated with the given
   * subject.
   */
  RepositoryItem[] findIndividualInstances(RepositoryItem pSubject)
    throws ProcessException
  {
    Set instances = getIndividualInstances(pSubject);
    // No instances gives null, not an empty array, as with the query-based finders.
    if (instances.isEmpty()) {
      return null;
    }
    return excludeRemovedItems((RepositoryItem[])
                               instances.toArray(new RepositoryItem[0]));
  }

  //-------------------------------------
  /**
   * Returns the existing individual instance items with the given repository
   * ids and in the given state.
   */
  RepositoryItem[] findIndividualInstances(String[] pRepositoryIds,
                                           String pStateId)
    throws ProcessException
  {
    RepositoryView view = getIndividualInstanceView();
    QueryBuilder queryBuilder = view.getQueryBuilder();
    try {
      // Both conditions must hold: the id is among pRepositoryIds and the state equals pStateId.
      Query[] queries = new Query[] {
        queryBuilder.createIdMatchingQuery(pRepositoryIds),
        ProcessUtils.createComparisonQuery("state", pStateId,
                                           4, queryBuilder)
        };
      
      Query query = queryBuilder.createAndQuery(queries);
      
      RepositoryItem[] instances = view.executeQuery(query);
      // Every finder returns null when the query finds nothing, so callers need a null check
      // rather than a length check.
      if ((instances == null) || (instances.length == 0)) {
        return null;
      }
      return excludeRemovedItems(instances);
    }
    catch (RepositoryException e) {
      throw new ProcessException(e);
    }
  }

  //-------------------------------------
  /**
   * Returns the existing individual instance items for the given process name.
   */
  RepositoryItem[] findIndividualInstances(String pProcessName)
    throws ProcessException
  {
    RepositoryView view = getIndividualInstanceView();
    QueryBuilder queryBuilder = view.getQueryBuilder();
    try {
      Query query = ProcessUtils.createComparisonQuery("processName",
          pProcessName, 4, queryBuilder);
      RepositoryItem[] instances = view.executeQuery(query);
      if ((instances == null) || (instances.length == 0)) {
        return null;
      }
      return excludeRemovedItems(instances);
    }
    catch (RepositoryException e) {
      throw new ProcessException(e);
    }
  }

  //-------------------------------------
  /**
   * Returns the existing individual instance items for the given process name
   * and segment.
   */
  RepositoryItem[] findIndividualInstances(
    String pProcessName, String pSegmentName)
      throws ProcessException
  {
    RepositoryView view = getIndividualInstanceView();
    QueryBuilder queryBuilder = view.getQueryBuilder();
    try {
      Query query = ProcessUtils.createAndComparisonQuery(
          new String [] { "processName", "segmentName" },
          new Object [] { pProcessName, pSegmentName },
          4, queryBuilder);
      RepositoryItem[] instances = view.executeQuery(query);
      if ((instances == null) || (instances.length == 0)) {
        return null;
      }
      return excludeRemovedItems(instances);
    }
    catch (RepositoryException e) {
      throw new ProcessException(e);
    }
  }

  //-------------------------------------
  /**
   * Returns true if any individual instance item exists for the given
   * process name.
   */
  public boolean processHasIndividualInstances(String pProcessName)
    throws ProcessException
  {
    RepositoryView view = getIndividualInstanceView();
    QueryBuilder queryBuilder = view.getQueryBuilder();
    try {
      Query query = ProcessUtils.createComparisonQuery("processName",
          pProcessName, 4, queryBuilder);
      // The count query avoids loading items. Unlike the find methods, its result is not passed
      // through excludeRemovedItems, so items those methods would drop are still counted here.
      return view.executeCountQuery(query) > 0;
    }
    catch (RepositoryException e) {
      throw new ProcessException(e);
    }
  }

  //-------------------------------------
  /**
   * Returns true if the given subject has a non-removed individual instance
   * with the given creator id, or if the creator id is among the given
   * deleted creator ids.
   */
  public boolean individualInstanceExists(
    RepositoryItem pSubject, Set pDeletedCreatorIds, String pCreatorId)
    throws ProcessException
  {
    // A creator id listed as deleted counts as existing, without looking at the subject's
    // instances.
    if ((pDeletedCreatorIds != null) &&
        pDeletedCreatorIds.contains(pCreatorId)) {
      
      return true;
    }

    Set instances = getIndividualInstances(pSubject);
    if (instances.isEmpty()) {
      return false;
    }
    Iterator iter = instances.iterator();
    while (iter.hasNext()) {
      RepositoryItem instance = (RepositoryItem) iter.next();
      // Removed items are skipped, so an instance marked removed never satisfies the match.
      if (!ProcessUtils.isRemovedItem(instance)) {
        String creatorId = getCreatorId(instance);
        if (creatorId.equals(pCreatorId)) {
          return true;
        }
      }
    }
    return false;
  }

  

  

  
  //-------------------------------------
  /**
   * Returns the existing collective instance items for the given process name.
   */
  RepositoryItem[] findCollectiveInstances(String pProcessName)
    throws ProcessException
  {
    RepositoryView view = getCollectiveInstanceView();
    QueryBuilder queryBuilder = view.getQueryBuilder();
    try {
      Query query = ProcessUtils.createComparisonQuery(
          "processName", pProcessName, 4, queryBuilder);
      RepositoryItem[] instances = view.executeQuery(query);
      if ((instances == null) || (instances.length == 0)) {
        return null;
      }
      return excludeRemovedItems(instances);
    }
    catch (RepositoryException e) {
      throw new ProcessException(e);
    }
  }

  //-------------------------------------
  /**
   * Returns the existing collective instance items for the given
   * process name and modification time.
   */
  RepositoryItem[] findCollectiveInstances(String pProcessName,
                                           long pModificationTime)
    throws ProcessException
  {
    RepositoryView view = getCollectiveInstanceView();
    QueryBuilder queryBuilder = view.getQueryBuilder();
    try {
      // modificationTime is compared as a Long, the type it is stored with at creation.
      Query query = ProcessUtils.createAndComparisonQuery(
          new String [] { "processName", "modificationTime" },
          new Object [] { pProcessName, new Long(pModificationTime) },
          4, queryBuilder);
      RepositoryItem[] instances = view.executeQuery(query);
      if ((instances == null) || (instances.length == 0)) {
        return null;
      }
      return excludeRemovedItems(instances);
    }
    catch (RepositoryException e) {
      throw new ProcessException(e);
    }
  }

  //-------------------------------------
  /**
   * Returns the existing collective instance items for the given
   * process name and segment.
   */
  RepositoryItem[] findCollectiveInstances(String pProcessName,
                                           String pSegmentName)
    throws ProcessException
  {
    RepositoryView view = getCollectiveInstanceView();
    QueryBuilder queryBuilder = view.getQueryBuilder();
    try {
      Query query = ProcessUtils.createAndComparisonQuery(
          new String [] { "processName", "segmentName" },
          new Object [] { pProcessName, pSegmentName },
          4, queryBuilder);
      RepositoryItem[] instances = view.executeQuery(query);
      if ((instances == null) || (instances.length == 0)) {
        return null;
      }
      return excludeRemovedItems(instances);
    }
    catch (RepositoryException e) {
      throw new ProcessException(e);
    }
  }

  //-------------------------------------
  /**
   * Returns the existing collective instance items for the given
   * process name, modification time and segment.
   */
  RepositoryItem[] findCollectiveInstances(
    String pProcessName, long pModificationTime, String pSegmentName)
      throws ProcessException
  {
    RepositoryView view = getCollectiveInstanceView();
    QueryBuilder queryBuilder = view.getQueryBuilder();
    try {
      Query query = ProcessUtils.createAndComparisonQuery(
          new String [] { "processName", "modificationTime", "segmentName" },
          new Object [] { pProcessName, new Long(pModificationTime),
          pSegmentName }, 4, queryBuilder);
      RepositoryItem[] instances = view.executeQuery(query);
      if ((instances == null) || (instances.length == 0)) {
        return null;
      }
      return excludeRemovedItems(instances);
    }
    catch (RepositoryException e) {
      throw new ProcessException(e);
    }
  }

}
