package atg.process;
import atg.core.util.ResourceUtils;
import atg.dms.patchbay.MessageSink;
import atg.dms.patchbay.MessageSource;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.GenericService;
import atg.process.action.ActionConstants;
import atg.process.configuration.ProcessManagerConfiguration;
import atg.process.definition.PDLConstants;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RemovedItemException;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.service.dynamo.LangLicense;
import atg.service.scheduler.Schedulable;
import atg.xml.DynamicXMLFileCombiner;
import atg.xml.XMLFile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.transaction.TransactionManager;

/**
 * Process manager service that is also a message sink and source, a schedulable, and an XML file
 * combiner. It lists process instances with read-lock protection and re-registers stored
 * transitions, deletions and migrations as pending operations.
 */
public class ProcessManagerService extends GenericService
  implements ProcessService,
             MessageSink,
             MessageSource,
             Schedulable,
             DynamicXMLFileCombiner,
             ProcessConstants,
             PDLConstants,
             ActionConstants {

  /**
   * Loaded once when the class is initialized, using the licensed default locale. It supplies the
   * logged and thrown messages below.
   */
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle("atg.process.ProcessResources",
                                                                    LangLicense.getLicensedDefault());

  //-----------------------------------
  // Property: ProcessManagerConfiguration
  //-----------------------------------
  ProcessManagerConfiguration mProcessManagerConfiguration;

    public void completeAllPendingTransitions(String pServerId)
      throws ProcessException {

    TransactionManager tm = getNonNullTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();

    try {
      td.begin(tm, 3);

      List pendingTransitions = null;

      // Collective transitions are added to the list before individual ones, so they are
      // registered first.
      RepositoryItem[] transitions = findAllCollectiveTransitions(pServerId);
      if (transitions != null) {
        if (isLoggingDebugUpdates()) {
          logDebugUpdate("found " + transitions.length + " collective transitions");
        }

        for (int i = 0; i < transitions.length; i++) {
          PendingTransition pendingTransition = new PendingCollectiveTransition(this);
          // Each stored transition is wrapped and initialized from its repository item before
          // registration.
          pendingTransition.initialize(transitions[i]);

          // The list is created only when some transition exists. A null list means nothing is
          // logged or registered.
          if (pendingTransitions == null) {
            pendingTransitions = new ArrayList<>();
          }

          pendingTransitions.add(pendingTransition);
        }
      }

      transitions = findAllIndividualTransitions(pServerId);
      if (transitions != null) {
        if (isLoggingDebugUpdates()) {
          logDebugUpdate("found " + transitions.length + " individual transitions");
        }

        for (int i = 0; i < transitions.length; i++) {
          PendingTransition pendingTransition = new PendingIndividualTransition(this);
          pendingTransition.initialize(transitions[i]);

          if (pendingTransitions == null) {
            pendingTransitions = new ArrayList<>();
          }

          pendingTransitions.add(pendingTransition);
        }
      }

      if (pendingTransitions != null) {
        if (isLoggingInfo()) {
          // The count fills the placeholder of the resource message.
          Object[] args = new Object[] { new Integer(pendingTransitions.size()) };
          logInfo(ResourceUtils.getMsgResource(
            "processManagerServiceCleaningUpTransitions", "atg.process.ProcessResources", sResourceBundle, args));
        }

        int numPendingTransitions = pendingTransitions.size();
        // Registration happens while the demarcation begun above is still open.
        for (int i = 0; i < numPendingTransitions; i++) {
          PendingTransition pendingTransition = (PendingTransition)pendingTransitions.get(i);
          registerPendingOperation(pendingTransition);
        }
      }
    } catch (TransactionDemarcationException e) {
      throw new ProcessException(e);
    } finally {
      try {
        // A failure while ending the demarcation is swallowed, so it never replaces an exception
        // already thrown from the try block.
        td.end();
      } catch (TransactionDemarcationException e) {
      }
    }
  }

  void completeAllPendingDeletions()
    throws ProcessException {

    TransactionManager tm = getNonNullTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();

    try {
      td.begin(tm, 3);

      RepositoryItem[] deletions = findAllDeletions();
      if (deletions != null) {
        if (isLoggingInfo()) {
          Object[] args = new Object[] { new Integer(deletions.length) };
          logInfo(ResourceUtils.getMsgResource(
            "processManagerServiceCleaningUpDeletions", "atg.process.ProcessResources", sResourceBundle, args));
        }

        for (int i = 0; i < deletions.length; i++) {
          // Every stored deletion row found is wrapped and registered as a pending operation
          // inside the current demarcation.
          PendingDeletion pendingDeletion = new PendingDeletion(this, deletions[i]);
          registerPendingOperation(pendingDeletion);
        }
      }
    } catch (TransactionDemarcationException e) {
      throw new ProcessException(e);
    } finally {
      try {
        td.end();
      } catch (TransactionDemarcationException e) {
      }
    }
  }

  //---------------------------------------------------------------------------
  void completeAllPendingMigrations()
    throws ProcessException {

    TransactionManager tm = getNonNullTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();

    try {
      td.begin(tm, 3);

      RepositoryItem[] migrations = findAllMigrations();
      if (migrations != null) {
        if (isLoggingInfo()) {
          Object[] args = new Object[] { new Integer(migrations.length) };
          logInfo(ResourceUtils.getMsgResource(
            "processManagerServiceCleaningUpMigrations", "atg.process.ProcessResources", sResourceBundle, args));
        }

        for (int i = 0; i < migrations.length; i++) {
          // Every stored migration row found is wrapped and registered as a pending operation
          // inside the current demarcation.
          PendingMigration pendingMigration = new PendingMigration(this, migrations[i]);
          registerPendingOperation(pendingMigration);
        }
      }
    } catch (TransactionDemarcationException e) {
      throw new ProcessException(e);
    } finally {
      try {
        td.end();
      } catch (TransactionDemarcationException e) {
      }
    }
  }

  //-----------------------------------
  // Property: <code>ProcessManagerConfiguration</code>.
  //-----------------------------------

  /**
   * Returns a reference to the <code>ProcessManagerConfiguration</code> object for this service.
   */
  public ProcessManagerConfiguration getProcessManagerConfiguration() {
    return mProcessManagerConfiguration;
  }

  //-----------------------------------
  // Property: ProcessEditorServer
  //-----------------------------------
  boolean mProcessEditorServer = false;

  public boolean isProcessEditorServer() {
    return mProcessEditorServer;
  }

  //-----------------------------------
  // Property: GlobalServer
  //-----------------------------------
  boolean mGlobalServer = false;

  public boolean isGlobalServer() {
    return mGlobalServer;
  }

  //-----------------------------------
  // Property: GlobalConfigurationFile
  //-----------------------------------
  XMLFile mGlobalConfigurationFile = null;

  public void setGlobalConfigurationFile(XMLFile pGlobalConfigFile) {
    mGlobalConfigurationFile = pGlobalConfigFile;
  }

  public XMLFile getGlobalConfigurationFile() {
    return mGlobalConfigurationFile;
  }

  //-----------------------------------
  // Property: ProcessMonitors
  //-----------------------------------
  List<ProcessMonitor> mProcessMonitors = new CopyOnWriteArrayList<>();

  public void setProcessMonitors(ProcessMonitor[] pProcessMonitors) {
    // A null array leaves no monitors. Entries are added as given, so duplicates within the array
    // are kept.
    mProcessMonitors.clear();
    if (pProcessMonitors != null) {
      for (int i = 0; i < pProcessMonitors.length; i++) {
        mProcessMonitors.add(pProcessMonitors[i]);
      }
    }
  }

  public ProcessMonitor[] getProcessMonitors() {
    // Returns a new array, so changes to it do not affect the registered monitors.
    return mProcessMonitors.toArray(new ProcessMonitor[0]);
  }

  public void addProcessMonitor(ProcessMonitor pProcessMonitor) {
    // A monitor already present, by equals, is not added again.
    if (!mProcessMonitors.contains(pProcessMonitor)) {
      mProcessMonitors.add(pProcessMonitor);
    }
  }

  public boolean removeProcessMonitor(ProcessMonitor pProcessMonitor) {
    // Returns false when the monitor was not registered.
    return mProcessMonitors.remove(pProcessMonitor);
  }

  //---------------------------------------------------------------------------
  public Collection getProcessInstanceInfos(boolean pIndividualInstances,
                                            boolean pCollectiveInstances)
    throws ProcessException {

    // Null process and segment names select every instance of the requested kinds.
    return getProcessInstanceInfos(null, null, pIndividualInstances, pCollectiveInstances);
  }

  //---------------------------------------------------------------------------
  public Collection getProcessInstanceInfos(String pProcessName,
                                            String pSegmentName,
                                            boolean pIndividualInstances,
                                            boolean pCollectiveInstances)
    throws ProcessException {

    boolean locked = false;
    TransactionManager tm = getNonNullTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();

    try {
      locked = acquireProcessesReadLock();

      int maxBatchSize = getMaxBatchSize();
      List instanceInfos = new ArrayList<>();
      String lastQueryId = null;

      // Get individual instances.
      if (pIndividualInstances) {
        RepositoryView individualView = getIndividualInstanceView();
        QueryBuilder individualQB = individualView.getQueryBuilder();
        Query baseIndividualQuery = null;

        try {
          // A null process name gives an unconstrained query, and pSegmentName is then ignored. A
          // segment name only narrows the query when a process name is also given.
          if (pProcessName == null) {
            baseIndividualQuery = individualQB.createUnconstrainedQuery();
          } else if (pSegmentName == null) {
            baseIndividualQuery = ProcessUtils.createComparisonQuery("processName",
                                                                     pProcessName,
                                                                     4,
                                                                     individualQB);
          } else {
            baseIndividualQuery = ProcessUtils.createAndComparisonQuery(new String[] { "processName", "segmentName" },
                                                                        new Object[] { pProcessName, pSegmentName },
                                                                        4,
                                                                        individualQB);
          }
        } catch (RepositoryException e) {
          throw new ProcessException(e);
        }
        while(true) {
          try {
            // Each page runs in its own demarcation, begun here and ended in the finally below.
            // The same TransactionDemarcation object is reused for every page, so begin and end
            // must stay paired within one iteration.
            td.begin(tm, 4);

            RepositoryItem[] instances = null;
            try {
              instances = ProcessUtils.findNextItemBatch(baseIndividualQuery,
                                                         lastQueryId,
                                                         "id",
                                                         individualView,
                                                         maxBatchSize);
            } catch (RepositoryException e) {
              throw new ProcessException(e);
            }

            int numInstances = (instances == null ? 0 : instances.length);
            if (numInstances > 0) {
              // numInstances keeps the unfiltered count on purpose, because the end-of-paging test
              // below needs the size of the batch as fetched.
              instances = excludeRemovedItems(instances);
              if (instances != null) {
                for (int i = 0; i < instances.length; i++) {
                  RepositoryItem instance = instances[i];
                  try {
                    // A failure on one instance is logged and that instance is skipped, so the
                    // returned collection can be partial rather than the whole call failing.
                    instanceInfos.add(createProcessInstanceInfo(instance));
                  } catch (ProcessException e) {
                    if (isLoggingError()) {
                      logError(e);
                    }
                  } catch (RemovedItemException e) {
                    // The instance was removed after excludeRemovedItems ran; skip it.
                  }
                }
              }
            }

            // The loop ends only when the raw batch, counted before removed items were filtered
            // out, is shorter than maxBatchSize. A batch thinned by removals therefore still
            // fetches the next page. With maxBatchSize 100 and 250 matches the batches are 100,
            // 100 and 50, and the third ends the loop. With exactly 200 matches, a third query
            // returns 0 rows before the loop stops.
            if (numInstances < maxBatchSize) {
              break;
            } else if (instances != null) {
              // The next page starts after the id of the last surviving item in this batch, so
              // pages follow each other in "id" order.
              RepositoryItem lastInstance = instances[instances.length - 1];
              lastQueryId = lastInstance.getRepositoryId();
            }
          } catch (TransactionDemarcationException e) {
            throw new ProcessException(e);
          } finally {
            try {
              td.end();
            } catch (TransactionDemarcationException e) {
            }
          }
        }
      }

      //
      // Get collective instances.
      //

      if (pCollectiveInstances) {
        RepositoryView collectiveView = getCollectiveInstanceView();
        QueryBuilder collectiveQB = collectiveView.getQueryBuilder();
        Query baseCollectiveQuery = null;

        // Reset the paging cursor, because the individual pass above leaves it at its last
        // individual id, which would skip collective instances.
        lastQueryId = null;

        try {
          if (pProcessName == null) {
            baseCollectiveQuery = collectiveQB.createUnconstrainedQuery();
          } else if (pSegmentName == null) {
            baseCollectiveQuery = ProcessUtils.createComparisonQuery("processName",
                                                                     pProcessName,
                                                                     4,
                                                                     collectiveQB);
          } else {
            baseCollectiveQuery = ProcessUtils.createAndComparisonQuery(new String[] { "processName", "segmentName" },
                                                                        new Object[] { pProcessName, pSegmentName },
                                                                        4,
                                                                        collectiveQB);
          }
        } catch (RepositoryException e) {
          throw new ProcessException(e);
        }
        while(true) {
          try {
            td.begin(tm, 4);

            RepositoryItem[] instances = null;
            try {
              instances = ProcessUtils.findNextItemBatch(baseCollectiveQuery,
                                                         lastQueryId,
                                                         "id",
                                                         collectiveView,
                                                         maxBatchSize);
            } catch (RepositoryException e) {
              throw new ProcessException(e);
            }

            int numInstances = (instances == null ? 0 : instances.length);
            if (numInstances > 0) {
              instances = excludeRemovedItems(instances);
              if (instances != null) {
                for (int i = 0; i < instances.length; i++) {
                  RepositoryItem instance = instances[i];
                  try {
                    instanceInfos.add(createProcessInstanceInfo(instance));
                  } catch (ProcessException e) {
                    if (isLoggingError()) {
                      logError(e);
                    }
                  } catch (RemovedItemException e) {
                    // The instance was removed after excludeRemovedItems ran; skip it.
                  }
                }
              }
            }

            if (numInstances < maxBatchSize) {
              break;
            } else if (instances != null) {
              RepositoryItem lastInstance = instances[instances.length - 1];
              lastQueryId = lastInstance.getRepositoryId();
            }
          } catch (TransactionDemarcationException e) {
            throw new ProcessException(e);
          } finally {
            try {
              td.end();
            } catch (TransactionDemarcationException e) {
            }
          }
        }
      }

      return instanceInfos;
    } finally {
      // The read lock is released only if it was actually acquired. Any ProcessException thrown
      // above still passes through here.
      if (locked) {
        releaseProcessesReadLock();
      }
    }
  }

  //---------------------------------------------------------------------------
  public Collection getProcessInstanceInfos(ProcessWaitState[] pWaitStates,
                                            boolean pIndividualInstances,
                                            boolean pCollectiveInstances)
    throws ProcessException {

    // Null or empty wait states return a new empty list before any lock or transaction is taken.
    if ((pWaitStates == null) || (pWaitStates.length == 0)) {
      return new ArrayList<>();
    }

    TransactionManager tm = getNonNullTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();

    boolean locked = false;
    try {
      locked = acquireProcessesReadLock();

      // A map exists only for the kinds requested. Every later use is guarded by the matching flag
      // first, so the null map is never dereferenced.
      Map individualQueryInfos = pIndividualInstances ? new HashMap<>() : null;
      Map collectiveQueryInfos = pCollectiveInstances ? new HashMap<>() : null;

      // Build up data structures reflecting the states we want to query for.
      for (int i = 0; i < pWaitStates.length; i++) {
        ProcessWaitState waitState = pWaitStates[i];
        String processName = waitState.getProcessName();
        String segmentName = waitState.getSegmentName();
        ProcessElementInfo[] elementInfos = waitState.getElementInfos();

        SegmentInfo segmentInfo = getSegmentInfo(processName, segmentName);

        // Wait states for the same process and segment share one key. Their possible states are
        // therefore merged into a single WaitStateQueryInfo. For example, two wait states on
        // process P, segment S yield one query info holding the union of both state sets.
        ProcessSegmentKey key = new ProcessSegmentKey(processName, segmentName);

        if (pIndividualInstances) {
          Set individualStates = segmentInfo.getPossibleIndividualStates(elementInfos);
          // A null state set adds no entry for this segment, so it contributes nothing to the
          // query.
          if (individualStates != null) {
            WaitStateQueryInfo individualQueryInfo
              = (WaitStateQueryInfo)individualQueryInfos.get(key);
            if (individualQueryInfo == null) {
              individualQueryInfo = new WaitStateQueryInfo(processName, segmentName);
              individualQueryInfos.put(key, individualQueryInfo);
            }
            individualQueryInfo.addStates(individualStates);
          }
        }

        if (pCollectiveInstances) {
          Set collectiveStates = segmentInfo.getPossibleCollectiveStates(elementInfos);
          if (collectiveStates != null) {
            WaitStateQueryInfo collectiveQueryInfo
              = (WaitStateQueryInfo)collectiveQueryInfos.get(key);
            if (collectiveQueryInfo == null) {
              collectiveQueryInfo = new WaitStateQueryInfo(processName, segmentName);
              collectiveQueryInfos.put(key, collectiveQueryInfo);
            }
            collectiveQueryInfo.addStates(collectiveStates);
          }
        }
      }

      int maxBatchSize = getMaxBatchSize();
      List instanceInfos = new ArrayList<>();

      // Find individual instances.
      if (pIndividualInstances && !individualQueryInfos.isEmpty()) {
        RepositoryView individualView = getIndividualInstanceView();

        // One base query covers every process and segment collected above, so paging runs once
        // over the combined result rather than once per segment.
        Query baseIndividualQuery = ProcessManagerService.createBaseInstanceQuery(individualQueryInfos.values(),
                                                                                  individualView);
        String lastQueryId = null;
        while(true) {
          try {
            td.begin(tm, 4);

            RepositoryItem[] instances = null;

            try {
              instances = ProcessUtils.findNextItemBatch(baseIndividualQuery,
                                                         lastQueryId,
                                                         "id",
                                                         individualView,
                                                         maxBatchSize);
            } catch (RepositoryException e) {
              throw new ProcessException(e);
            }

            int numInstances = (instances == null ? 0 : instances.length);
            if (numInstances > 0) {
              instances = excludeRemovedItems(instances);
              if (instances != null) {
                for (int i = 0; i < instances.length; i++) {
                  RepositoryItem instance = instances[i];
                  try {
                    instanceInfos.add(createProcessInstanceInfo(instance));
                  } catch (ProcessException e) {
                    if (isLoggingError()) {
                      logError(e);
                    }
                  } catch (RemovedItemException e) {
                    // The instance was removed after excludeRemovedItems ran; skip it.
                  }
                }
              }
            }

            if (numInstances < maxBatchSize) {
              break;
            } else if (instances != null) {
              RepositoryItem lastInstance = instances[instances.length - 1];
              lastQueryId = lastInstance.getRepositoryId();
            }
          } catch (TransactionDemarcationException e) {
            throw new ProcessException(e);
          } finally {
            try {
              td.end();
            } catch (TransactionDemarcationException e) {
            }
          }
        }
      }

      // Find collective instances.
      if (pCollectiveInstances && !collectiveQueryInfos.isEmpty()) {
        RepositoryView collectiveView = getCollectiveInstanceView();

        Query baseCollectiveQuery = ProcessManagerService.createBaseInstanceQuery(collectiveQueryInfos.values(),
                                                                                  collectiveView);
        String lastQueryId = null;
        while(true) {
          try {
            td.begin(tm, 4);

            RepositoryItem[] instances = null;

            try {
              instances = ProcessUtils.findNextItemBatch(baseCollectiveQuery,
                                                         lastQueryId,
                                                         "id",
                                                         collectiveView,
                                                         maxBatchSize);
            } catch (RepositoryException e) {
              throw new ProcessException(e);
            }

            int numInstances = (instances == null ? 0 : instances.length);
            if (numInstances > 0) {
              instances = excludeRemovedItems(instances);
              if (instances != null) {
                for (int i = 0; i < instances.length; i++) {
                  RepositoryItem instance = instances[i];
                  try {
                    instanceInfos.add(createProcessInstanceInfo(instance));
                  } catch (ProcessException e) {
                    if (isLoggingError()) {
                      logError(e);
                    }
                  } catch (RemovedItemException e) {
                    // The instance was removed after excludeRemovedItems ran; skip it.
                  }
                }
              }
            }

            if (numInstances < maxBatchSize) {
              break;
            } else if (instances != null) {
              RepositoryItem lastInstance = instances[instances.length - 1];
              lastQueryId = lastInstance.getRepositoryId();
            }
          } catch (TransactionDemarcationException e) {
            throw new ProcessException(e);
          } finally {
            try {
              td.end();
            } catch (TransactionDemarcationException e) {
            }
          }
        }
      }

      return instanceInfos;
    } finally {
      if (locked) {
        releaseProcessesReadLock();
      }
    }
  }

  //---------------------------------------------------------------------------
  public Collection getProcessInstanceInfos(String pSubjectId)
    throws ProcessException {

    // Null process and segment names return every instance for the subject.
    return getProcessInstanceInfos(pSubjectId, null, null);
  }

  //---------------------------------------------------------------------------
  public Collection getProcessInstanceInfos(String pSubjectId,
                                            String pProcessName,
                                            String pSegmentName)
    throws ProcessException {

    boolean locked = false;
    TransactionManager tm = getNonNullTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();

    try {
      // Unlike the paged overloads, this one opens a single demarcation around the whole lookup,
      // before taking the lock. The finally block releases the lock before ending the demarcation.
      td.begin(tm, 3);
      locked = acquireProcessesReadLock();

      RepositoryItem subject = getSubject(pSubjectId);
      // An unknown subject id is an error here rather than an empty result.
      if (subject == null) {
        Object[] args = new Object[] { pSubjectId };
        throw new ProcessException(ResourceUtils.getMsgResource(
          "processManagerServiceInvalidSubjectId", "atg.process.ProcessResources", sResourceBundle, args));
      }

      List instanceInfos = new ArrayList<>();
      RepositoryItem[] instances = findIndividualInstances(subject);

      // A null result means the subject has no instances and yields an empty list.
      if (instances == null) {
        return instanceInfos;
      }
      for (int i = 0; i < instances.length; i++) {
        RepositoryItem instance = instances[i];
        try {
          // With a null process name every instance of the subject is returned, and pSegmentName
          // is ignored. The segment name is only read when the process name matches.
          if (pProcessName == null ||
              (getProcessName(instance).equals(pProcessName) &&
               (pSegmentName == null || getSegmentName(instance).equals(pSegmentName)))) {

            instanceInfos.add(createProcessInstanceInfo(instance));
          }
        } catch (ProcessException e) {
          if (isLoggingError()) {
            logError(e);
          }
        }
        catch (RemovedItemException e) {
          // The instance was removed after it was found; skip it.
        }
      }
      return instanceInfos;
    } catch (TransactionDemarcationException e) {
      throw new ProcessException(e);
    } finally {
      if (locked) {
        releaseProcessesReadLock();
      }
      try {
        td.end();
      } catch (TransactionDemarcationException e) {
      }
    }
  }

}
