package atg.process;
import atg.core.util.ResourceUtils;
import atg.dms.patchbay.MessageSink;
import atg.dms.patchbay.MessageSource;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.GenericService;
import atg.process.action.ActionConstants;
import atg.process.definition.ElementTypeNotFoundException;
import atg.process.definition.PDLConstants;
import atg.process.definition.PDLParser;
import atg.process.definition.Segment;
import atg.process.statemachine.InitialState;
import atg.process.statemachine.ProcessTransform;
import atg.process.statemachine.StateMachine;
import atg.repository.RepositoryItem;
import atg.service.dynamo.LangLicense;
import atg.service.registry.Registry;
import atg.service.registry.RegistryException;
import atg.service.scheduler.Schedulable;
import atg.xml.DynamicXMLFileCombiner;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import javax.transaction.TransactionManager;

/**
 * Registers processes and templates parsed from PDL. mProcessInfos is keyed by process name and
 * mTemplateInfos by template name. mMessageMap maps each key to a list of FilterStates, one per
 * registered process version and segment, and it never keeps an empty list after unregistering.
 */
public class ProcessManagerService
  extends GenericService
  implements ProcessService, MessageSink, MessageSource, Schedulable,
             DynamicXMLFileCombiner, ProcessConstants, PDLConstants,
             ActionConstants
{
  //-------------------------------------
  private static ResourceBundle
    sResourceBundle = ResourceBundle.getBundle
     ("atg.process.ProcessResources",
      LangLicense.getLicensedDefault());
  
  //-------------------------------------
  // properties
  //-------------------------------------

  //-----------------------------------
  // property: ProcessRegistry
  Registry mProcessRegistry;
  
  //-----------------------------------
  // property: TemplateRegistry
  Registry mTemplateRegistry;
  //-----------------------------------
  // property: PDLParser
  PDLParser mPDLParser;
  //-----------------------------------
  // member variables
  //-----------------------------------

  //-----------------------------------
  // map with key=processName
  Map mProcessInfos = new HashMap();

  //-----------------------------------
  // map with key=templateName
  Map mTemplateInfos = new HashMap();
  
  //-----------------------------------
  // map whose values are lists of FilterStates
  Map mMessageMap = new HashMap();
  
  //-----------------------------------
  boolean mLoudMissingElementMessages = true;
  //-------------------------------------
  // update method
  //-------------------------------------

  //-----------------------------------
  void updateAllProcessesIndividual() throws ProcessException
  {
    if(isLoggingDebug() && isLoggingDebugUpdates())
      logDebugUpdate("updating all processes");
    //
    boolean locked = false;
    //
    TransactionManager tm = getNonNullTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();
    try {
      // The write lock is taken inside the transaction. `locked` is set only once acquisition
      // returns, so the finally block releases only a lock that is actually held. The lock is
      // released before the transaction ends, and failures from td.end() are dropped so they
      // cannot hide an exception from the try block.
      td.begin(tm, 3);
      // acquire exclusive write-lock on processes and process infos
      locked = acquireProcessesWriteLock();
      // names of currently registered processes
      Set oldProcesses = new HashSet(mProcessInfos.keySet());
      // have all processes been updated successfully?
      boolean success = true;
      // get existing ProcessInfo items
      RepositoryItem[] processInfoItems = findAllProcessInfoItems();
      // A null result is treated like no items. Every name registered in memory then goes through
      // the second loop. oldProcesses is a copy of the key set, so removing from it leaves
      // mProcessInfos unchanged, and updates may change mProcessInfos while the second loop
      // iterates.
      if(processInfoItems != null)
        {
          for(int i = 0; i < processInfoItems.length; i++)
            {
              // process name
              String processName = getProcessName(processInfoItems[i]);
              // refresh process + segments
              try {
                // The message map is sorted once, after both loops, rather than after each
                // process.
                updateProcessIndividual(processName, false);
              }
              catch(ElementTypeNotFoundException ex) {
                // With mLoudMissingElementMessages off, a missing element type is logged at info
                // level with only the exception message. It does not mark the whole update as
                // failed, so it cannot cause the final exception.
                if(mLoudMissingElementMessages)
                  {
                    // A failure does not stop the loop. Every process is still attempted, and a
                    // single exception is thrown only after the message map has been sorted.
                    success = false;
                    if(isLoggingError()) {
                      Object [] args = {processName};
                      logError(ResourceUtils.getMsgResource
                               ("processManagerServiceCantUpdateProcess",
                                "atg.process.ProcessResources", sResourceBundle, args), ex);
                    }
                  }
                else
                  {
                    if(isLoggingInfo()) {
                      Object [] args = {processName};
                      logInfo(ResourceUtils.getMsgResource
                               ("processManagerServiceCantUpdateProcess",
                                "atg.process.ProcessResources", sResourceBundle, args)
                               +" "+ex.getMessage());
                    }
                  }
              }
              catch(ProcessException ex) {
                success = false;
                if(isLoggingError()) {
                  Object [] args = {processName};
                  logError(ResourceUtils.getMsgResource
                           ("processManagerServiceCantUpdateProcess",
                            "atg.process.ProcessResources", sResourceBundle, args), ex);
                }
              }
              // The name is removed whether or not its update succeeded. A process that failed
              // above is therefore not tried again in the second loop. After this loop,
              // oldProcesses holds only the names that are registered in memory but have no
              // ProcessInfo item.
              oldProcesses.remove(processName);
            }
        }
      // update processes that no longer have a process info item
      Iterator iter = oldProcesses.iterator();
      while(iter.hasNext())
        {
          String processName = (String) iter.next();
          try {
            updateProcessIndividual(processName, false);
          }
          catch(ElementTypeNotFoundException ex) {
            if(mLoudMissingElementMessages)
              {
                success = false;
                if(isLoggingError()) {
                  Object [] args = {processName};
                  logError(ResourceUtils.getMsgResource
                           ("processManagerServiceCantUpdateProcess",
                            "atg.process.ProcessResources", sResourceBundle, args), ex);
                }
              }
            else
              {
                if(isLoggingInfo()) {
                  Object [] args = {processName};
                  logInfo(ResourceUtils.getMsgResource
                           ("processManagerServiceCantUpdateProcess",
                            "atg.process.ProcessResources", sResourceBundle, args)
                           +" "+ex.getMessage());
                }
              }
          }
          catch(ProcessException ex) {
            success = false;
            if(isLoggingError()) {
              Object [] args = {processName};
              logError(ResourceUtils.getMsgResource
                       ("processManagerServiceCantUpdateProcess",
                        "atg.process.ProcessResources", sResourceBundle, args), ex);
            }
          }
        }
      // sort message map
      sortMessageMap();
      // if not successful, throw exception
      if(!success)
        throw new ProcessException
          (ResourceUtils.getMsgResource
           ("processManagerServiceCantUpdateAllProcesses",
            "atg.process.ProcessResources", sResourceBundle));
    }
    catch(TransactionDemarcationException ex) {
      // The finally block still releases the lock and ends the transaction before this exception
      // leaves the method.
      throw new ProcessException(ex);
    }
    finally {
      // release process lock
      if(locked) releaseProcessesWriteLock();
      // end local transaction
      try { td.end();
      } catch(TransactionDemarcationException ex) { }
    }
    // This is reached only when no exception was thrown, that is, when every process was updated
    // or only quietly logged a missing element.
    if(isLoggingDebug() && isLoggingDebugUpdates())
      logDebugUpdate("all processes updated successfully");
  }
  
  //-----------------------------------
  void updateAllTemplatesIndividual() throws ProcessException
  {
    if(isLoggingDebug() && isLoggingDebugUpdates())
      logDebugUpdate("updating all templates");
    //
    boolean locked = false;
    //
    TransactionManager tm = getNonNullTransactionManager();
    TransactionDemarcation td = new TransactionDemarcation();
    try {
      // As in the process update, the lock is taken inside the transaction and released in finally
      // only when `locked` is true.
      td.begin(tm, 3);
      // acquire exclusive write-lock on templates and template infos
      locked = acquireTemplatesWriteLock();
      // names of currently registered templates
      Set oldTemplates = new HashSet(mTemplateInfos.keySet());
      // have all templates been updated successfully?
      boolean success = true;
      // get existing TemplateInfo items
      RepositoryItem[] templateInfoItems = findAllTemplateInfoItems();
      // Same rules as the process update: null counts as no items, failures are collected and
      // thrown once, and names without an info item are updated in the second loop. No message map
      // sort follows.
      if(templateInfoItems != null)
        {
          for(int i = 0; i < templateInfoItems.length; i++)
            {
              // template name
              String templateName = getTemplateName(templateInfoItems[i]);
              // refresh template + template infos
              try {
                updateTemplateIndividual(templateName, false);
              }
              catch(ElementTypeNotFoundException ex) {
                if(mLoudMissingElementMessages)
                  {
                    success = false;
                    if(isLoggingError()) {
                      Object [] args = {templateName};
                      logError(ResourceUtils.getMsgResource
                               ("processManagerServiceCantUpdateTemplate",
                                "atg.process.ProcessResources", sResourceBundle, args), ex);
                    }
                  }
                else
                  {
                    if(isLoggingInfo()) {
                      Object [] args = {templateName};
                      logInfo(ResourceUtils.getMsgResource
                               ("processManagerServiceCantUpdateTemplate",
                                "atg.process.ProcessResources", sResourceBundle, args)
                               +" "+ex.getMessage());
                    }
                  }
              }
              catch(ProcessException ex) {
                success = false;
                if(isLoggingError()) {
                  Object [] args = {templateName};
                  logError(ResourceUtils.getMsgResource
                           ("processManagerServiceCantUpdateTemplate",
                            "atg.process.ProcessResources", sResourceBundle, args), ex);
                }
              }
              // The template name is removed even after a failed update, so a failed template is
              // not tried again in the second loop.
              oldTemplates.remove(templateName);
            }
        }
      // update templates that no longer have a template info item
      Iterator iter = oldTemplates.iterator();
      while(iter.hasNext())
        {
          String templateName = (String) iter.next();
          try {
            updateTemplateIndividual(templateName, false);
          }
          catch(ElementTypeNotFoundException ex) {
            if(mLoudMissingElementMessages)
              {
                success = false;
                if(isLoggingError()) {
                  Object [] args = {templateName};
                  logError(ResourceUtils.getMsgResource
                           ("processManagerServiceCantUpdateTemplate",
                            "atg.process.ProcessResources", sResourceBundle, args), ex);
                }
              }
            else
              {
                if(isLoggingInfo()) {
                  Object [] args = {templateName};
                  logInfo(ResourceUtils.getMsgResource
                           ("processManagerServiceCantUpdateTemplate",
                            "atg.process.ProcessResources", sResourceBundle, args)
                           +" "+ex.getMessage());
                }
              }
          }
          catch(ProcessException ex) {
            success = false;
            if(isLoggingError()) {
              Object [] args = {templateName};
              logError(ResourceUtils.getMsgResource
                       ("processManagerServiceCantUpdateTemplate",
                        "atg.process.ProcessResources", sResourceBundle, args), ex);
            }
          }
        }
      // if not successful, throw exception
      if(!success)
        throw new ProcessException
          (ResourceUtils.getMsgResource
           ("processManagerServiceCantUpdateAllTemplates",
            "atg.process.ProcessResources", sResourceBundle));
    }
    catch(TransactionDemarcationException ex) {
      throw new ProcessException(ex);
    }
    finally {
      // release template lock
      if(locked) releaseTemplatesWriteLock();
      // end local transaction
      try { td.end();
      } catch(TransactionDemarcationException ex) { }
    }
    if(isLoggingDebug() && isLoggingDebugUpdates())
      logDebugUpdate("all templates updated successfully");
  }

  //-------------------------------------
  // parse methods
  //-------------------------------------

  //-----------------------------------
  atg.process.definition.Process getProcessFromRegistry(String pProcessName) throws ProcessException
  {
    // The process registry is required. Without it, nothing can be read and the call fails at
    // once.
    if(mProcessRegistry == null)
      throw new ProcessException
        (ResourceUtils.getMsgResource
         ("processManagerServiceNoProcessRegistry",
          "atg.process.ProcessResources", sResourceBundle));
  
    byte[] processPDL = null;
    try {
      processPDL = (byte[]) mProcessRegistry.getItem(pProcessName);
    } catch (RegistryException e) {
      Object[] args = {pProcessName};
        throw new ProcessException
          (ResourceUtils.getMsgResource
           ("processManagerServiceCantReadProcess",
            "atg.process.ProcessResources", sResourceBundle, args), e);
    }
    // A missing or zero-length PDL means no stored process and yields null rather than an
    // exception. A registry read failure is wrapped in a ProcessException.
    if (processPDL == null || processPDL.length == 0)
    {
      return null;
    }
    else
    {
      return getProcessFromByteArray(pProcessName, processPDL);
    }
  }
  
  //-----------------------------------
  atg.process.definition.Process getTemplateFromRegistry(String pTemplateName)
    throws ProcessException
  {
    if(mTemplateRegistry == null)
      throw new ProcessException
        (ResourceUtils.getMsgResource
         ("processManagerServiceNoTemplateRegistry",
          "atg.process.ProcessResources", sResourceBundle));
  
    byte[] templatePDL = null;
    try {
      templatePDL = (byte[]) mTemplateRegistry.getItem(pTemplateName);
    } catch (RegistryException exc) {
      Object[] args = {pTemplateName};
	  throw new ProcessException
	    (ResourceUtils.getMsgResource
	     ("processManagerServiceCantReadProcess",
	      "atg.process.ProcessResources", sResourceBundle, args), exc);
    }
    // Only null counts as absent here. An empty array is passed to the template parser, unlike
    // getProcessFromRegistry, which also returns null for a zero-length PDL.
    if (templatePDL == null)
    {
      return null;
    }
    else
    {
      return getTemplateFromByteArray(pTemplateName, templatePDL);
    }
  }
  
  //-----------------------------------
  atg.process.definition.Process getProcessFromProcessInfoItem(String pProcessName,
                                        RepositoryItem pProcessInfoItem)
    throws ProcessException
  {
    byte[] processPDL = getPDL(pProcessInfoItem);
    return getProcessFromByteArray(pProcessName, processPDL);
  }
  
  //-----------------------------------
  atg.process.definition.Process getTemplateFromTemplateInfoItem(String pTemplateName,
                                          RepositoryItem pTemplateInfoItem)
    throws ProcessException
  {
    byte[] templatePDL = getPDL(pTemplateInfoItem);
    return getTemplateFromByteArray(pTemplateName, templatePDL);
  }
  //-----------------------------------
  protected atg.process.definition.Process getProcessFromByteArray(String pProcessName,
                                            byte[] pProcessPDL)
     throws ProcessException
  {
    
    if (mPDLParser==null)
      throw new ProcessException
        (ResourceUtils.getMsgResource
         ("processManagerServiceNoPDLParser",
          "atg.process.ProcessResources", sResourceBundle));
    
    InputStream in = null;
    try
    {
      // The first attempt parses the full PDL. The raw bytes are attached to the result so the
      // process keeps its source.
      try
      {
        in = new ByteArrayInputStream(pProcessPDL);
        atg.process.definition.Process process = mPDLParser.parse(in, pProcessName);
        process.setPDL(pProcessPDL);
        return process;
      }
      finally
      {
        if (in != null)
        {
          try { in.close(); } catch (IOException e) { /* ignore */ }
          in = null;
        }
      }
    }
    catch (ProcessException e)
    {
      try
      {
        // full parse failed: a disabled process is accepted from its process tag alone
        in = new ByteArrayInputStream(pProcessPDL);
        atg.process.definition.Process process =
          mPDLParser.parseProcessTagOnly(in, pProcessName);
        // This rethrows the exception from the full parse, not one from the tag-only parse. If
        // parseProcessTagOnly itself throws a ProcessException, that exception propagates in place
        // of e. A disabled process is returned with its whole PDL attached, but its content comes
        // only from the process tag.
        if (process.isEnabled())
          throw e;
        process.setPDL(pProcessPDL);
        return process;
      }
      finally
      {
        if (in != null)
        {
          try { in.close(); } catch (IOException e2) { /* ignore */ }
        }
      }
    }
  }
  
  //-----------------------------------
  long getPDLModificationTime(String pProcessName,
                              byte[] pProcessPDL)
     throws ProcessException
  {
    
    if (mPDLParser==null)
      throw new ProcessException
        (ResourceUtils.getMsgResource
         ("processManagerServiceNoPDLParser",
          "atg.process.ProcessResources", sResourceBundle));
    
    InputStream in = null;
    try
    {
      in = new ByteArrayInputStream(pProcessPDL);
      // Only the process tag is parsed, so errors in the segment definitions do not prevent
      // reading the modification time.
      atg.process.definition.Process process =
        mPDLParser.parseProcessTagOnly(in, pProcessName);
      return process.getModificationTime();
    }
    finally
    {
      if (in != null)
      {
        try { in.close(); } catch (IOException e) { /* ignore */ }
        in = null;
      }
    }
  }
  
  //-----------------------------------
  atg.process.definition.Process getTemplateFromByteArray(String pTemplateName,
                                             byte[] pTemplatePDL)
     throws ProcessException
  {
    if (mPDLParser==null)
      throw new ProcessException
        (ResourceUtils.getMsgResource
         ("processManagerServiceNoPDLParser",
          "atg.process.ProcessResources", sResourceBundle));
  
    InputStream in = null;
    try
    {
      try
      {
        in = new ByteArrayInputStream(pTemplatePDL);
        atg.process.definition.Process template = mPDLParser.parseProcessTagOnly(in, pTemplateName);
        template.setPDL(pTemplatePDL);
        return template;
      }
      finally
      {
        if (in != null)
        {
          try { in.close(); } catch (IOException exc) { /* ignore */ }
          in = null;
        }
      }
    }
    catch (ProcessException exc)
    {
      throw exc;
    }
  }

  //-------------------------------------
  // register/unregister methods
  //-------------------------------------

  //-----------------------------------
  protected void registerProcessSegments(ProcessInfo pProcessInfo,
                                         atg.process.definition.Process pProcess,
                                         boolean pIndividualUpdate)
    throws ProcessException
  {
    String processName = pProcessInfo.getProcessName();
    long modificationTime = pProcessInfo.getModificationTime();
    int stateMachineVersion = pProcessInfo.getStateMachineVersion();
    // Segments are registered in index order. Each one gets its own state machine, built with the
    // process info's stateMachineVersion. When pIndividualUpdate is false, the message map is left
    // unsorted for the caller to sort. Migration maps are built only after every segment has been
    // added.
    int numSegments = pProcess.getNumSegments();
    if(isLoggingDebug() && isLoggingDebugProcess(processName))
      logDebugProcess(processName, "registering "+numSegments+" segments");
    //
    for(int i = 0; i < numSegments; i++)
      {
        // segment params
        Segment segment = pProcess.getSegment(i);
        // segment params
        String segmentName = segment.getName();
        int priority = segment.getPriority();
        boolean retainAfterStop = segment.getRetainAfterStop();
        boolean migrateSubjects = segment.getMigrateSubjects();
        List migrateFrom = segment.getMigrateFrom();
        // state machine params
        StateMachine stateMachine = ProcessTransform.
          toStateMachine(segment, stateMachineVersion,
                         getInitialProcessTimeDelay());
        // Actions are initialized before the segment is wrapped and added to the message map, so
        // no registered state machine has uninitialized actions.
        initializeActions(stateMachine);
        if(isLoggingDebug() && isLoggingDebugProcess(processName))
          logDebugProcess(processName, segmentName,
                          "registering segment, segment=\n"+segment+
                          ",\nstateMachine=\n"+stateMachine);
        // create segment info item
        SegmentInfo segmentInfo = new SegmentInfo(segmentName, priority,
                                                  retainAfterStop,
                                                  migrateSubjects, migrateFrom,
                                                  stateMachine);
        // register segment with process info
        pProcessInfo.addSegmentInfo(segmentInfo);
        // register segment with message map
        addProcessStates(processName, modificationTime, segmentName,
                         stateMachine.getInitialState(), segmentInfo);
        // create introspection maps
        createProcessIntrospectionMaps(segmentInfo, segment);
      }
    // sort message map
    if(pIndividualUpdate) sortMessageMap(processName);
    // create migration maps
    createProcessMigrationMaps(pProcessInfo);
  }

  //-----------------------------------
  void registerProcessSegments(ProcessInfo pProcessInfo,
                               SegmentInfo[] pSegmentInfos,
                               boolean pIndividualUpdate)
    throws ProcessException
  {
    // Re-registers SegmentInfos that already exist, reusing their state machines as they are. No
    // transform runs, and neither introspection nor migration maps are rebuilt.
    String processName = pProcessInfo.getProcessName();
    long modificationTime = pProcessInfo.getModificationTime();
    pProcessInfo.getProcess();
    if(isLoggingDebug() && isLoggingDebugProcess(processName))
      logDebugProcess(processName,
                      "re-registering "+pSegmentInfos.length+" segments");
    //
    for(int i = 0; i < pSegmentInfos.length; i++)
      {
        // segment params
        SegmentInfo segmentInfo = pSegmentInfos[i];
        // segment params
        String segmentName = segmentInfo.getSegmentName();
        StateMachine stateMachine = segmentInfo.getStateMachine();
        // register segment with process info
        pProcessInfo.addSegmentInfo(segmentInfo);
        // register segment with message map
        addProcessStates(processName, modificationTime, segmentName,
                         stateMachine.getInitialState(), segmentInfo);
      }
    // sort message map
    if(pIndividualUpdate) sortMessageMap(processName);
  }

  //-----------------------------------
  protected void unregisterProcessSegments(ProcessInfo pProcessInfo)
  {
    String processName = pProcessInfo.getProcessName();
    long modificationTime = pProcessInfo.getModificationTime();
    if(isLoggingDebug() && isLoggingDebugProcess(processName))
      logDebugProcess(processName, "unregistering all segments");
    //
    SegmentInfo[] segmentInfos = pProcessInfo.getSegmentInfos();
    // A process info with no segment infos has nothing to unregister.
    if(segmentInfos == null) return;
    for(int i = 0; i < segmentInfos.length; i++)
      {
        // segment params
        SegmentInfo segmentInfo = segmentInfos[i];
        // segment params
        String segmentName = segmentInfo.getSegmentName();
        // unregister segment from message map
        Set messageMapEntries = mMessageMap.entrySet();
        Iterator iter = messageMapEntries.iterator();
        // iterate over message map entries
        while(iter.hasNext())
          {
            // message map entry
            Map.Entry entry = (Map.Entry) iter.next();
            entry.getKey();
            // list of filter states items
            List filterStatesList = (List) entry.getValue();
            // iterate over filter states items to remove this one
            ListIterator listIter = filterStatesList.listIterator();
            while(listIter.hasNext())
              {
                // A match needs the same process name, modification time and segment name, so
                // states of other versions of the same process stay registered. If the match is
                // the only item in its list, the whole map entry is removed instead, so
                // unregistering never leaves an empty list in mMessageMap. Both removals go
                // through the iterators, which avoids ConcurrentModificationException.
                FilterStates filterStates = (FilterStates) listIter.next();
                // check if filter states is for process and segment to remove
                if(filterStates.getProcessName().equals(processName) &&
                   filterStates.getModificationTime() == modificationTime &&
                   filterStates.getSegmentName().equals(segmentName))
                  {
                    // if last item, remove map entry
                    if(!listIter.hasPrevious() && !listIter.hasNext())
                      iter.remove();
                    else
                      // else remove list iter item
                      listIter.remove();
                    // Only the first matching FilterStates in each list is removed. Other lists
                    // are still scanned, so the segment is cleared from every message key it was
                    // registered under.
                    break;
                  }
              }
          }
        // unregister segment from process info
        pProcessInfo.removeSegmentInfo(segmentInfo);
      }
  }

  //-------------------------------------
  // start/stop methods
  //-------------------------------------

  //-----------------------------------
  void startProcessSegments(ProcessInfo pProcessInfo) throws ProcessException
  {
    // Null selects every registered segment.
    startProcessSegments(pProcessInfo, null);
  }
  
  //-----------------------------------
  void startProcessSegments(ProcessInfo pProcessInfo, List pSegmentNames)
    throws ProcessException
  {
    String processName = pProcessInfo.getProcessName();
    long modificationTime = pProcessInfo.getModificationTime();
    if(isLoggingDebug() && isLoggingDebugProcess(processName))
      logDebugProcess(processName,
                      "starting "+
                      (pSegmentNames == null
                       ? " all segments" : " segments "+pSegmentNames));
    //
    SegmentInfo[] segmentInfos;
    // A null name list means all segments. A process info without segment infos then starts
    // nothing.
    if(pSegmentNames == null)
      {
        segmentInfos = pProcessInfo.getSegmentInfos();
        if(segmentInfos == null) return;
      }
    else
      {
        int numSegments = pSegmentNames.size();
        segmentInfos = new SegmentInfo[numSegments];
        for(int i = 0; i < numSegments; i++)
          {
            String segmentName = (String) pSegmentNames.get(i);
            segmentInfos[i] = pProcessInfo.getSegmentInfo(segmentName);
          }
      }
    // send timer message for initial state
    for(int i = 0; i < segmentInfos.length; i++)
      {
        SegmentInfo segmentInfo = segmentInfos[i];
        String segmentName = segmentInfo.getSegmentName();
        StateMachine stateMachine = segmentInfo.getStateMachine();
        // initial state params
        InitialState initialState = stateMachine.getInitialState();
        String initialStateId = initialState.getId();
        // create root collective instance
        RepositoryItem rootInstance =
          createRootCollectiveInstance(processName, modificationTime,
                                       segmentName, initialStateId);
        if(isLoggingDebug() && isLoggingDebugProcess(processName))
          logDebugProcess(processName, segmentName,
                          "starting segment using root process instance "+
                          rootInstance);
        // start segment asynchronously
        sendCollectiveTimerMessage(rootInstance.getRepositoryId(),
                                   processName, segmentName, initialStateId,
                                   initialState.getSchedule(), -1L, true);
      }
  }

  //-----------------------------------
  PendingDeletion stopProcessSegments(ProcessInfo pProcessInfo)
    throws ProcessException
  {
    // Null selects every segment, including those of every migration info.
    return stopProcessSegments(pProcessInfo, null);
  }

  //-----------------------------------
  PendingDeletion stopProcessSegments(ProcessInfo pProcessInfo,
                                      List pSegmentNames)
    throws ProcessException
  {
    String processName = pProcessInfo.getProcessName();
    long modificationTime = pProcessInfo.getModificationTime();
    if(isLoggingDebug() && isLoggingDebugProcess(processName))
      logDebugProcess(processName,
                      "stopping "+
                      (pSegmentNames == null
                       ? "all segments" : "segments "+pSegmentNames));
    // delete collective and individual transitions of this process version
    deleteCollectiveTransitions(processName, modificationTime, pSegmentNames);
    // The transitions of the current version are deleted first, then those of every migration
    // version, and collective instances only after all transitions are gone. A null pSegmentNames
    // means all segments at every step.
    deleteIndividualTransitions(processName, modificationTime, pSegmentNames);
    // delete the transitions of every migration info of this process,
    // restricted to the requested segments
    Set migrationInfos = pProcessInfo.getMigrationInfos();
    if(migrationInfos != null)
      {
        Iterator iter = migrationInfos.iterator();
        while(iter.hasNext())
          {
            RepositoryItem migrationInfo = (RepositoryItem) iter.next();
            long migrationTime = getModificationTime(migrationInfo);
            List migrationSegmentNames = getSegmentNames(migrationInfo);
            // With no segment list, every segment of the migration info is used. Otherwise only
            // the requested segments that the migration info also lists are used.
            List segmentNames = (pSegmentNames == null
                                 ? migrationSegmentNames
                                 : ProcessUtils.intersection
                                   (pSegmentNames, migrationSegmentNames));
            // in case segment names do not overlap
            if(segmentNames != null)
              {
                deleteCollectiveTransitions(processName, migrationTime,
                                            segmentNames);
                deleteIndividualTransitions(processName, migrationTime,
                                            segmentNames);
              }
          }
      }
    // delete collective instances
    deleteCollectiveInstances(processName, modificationTime, pSegmentNames);
    if(isLoggingDebug() && isLoggingDebugProcess(processName))
      logDebugProcess(processName,
                      "deleted all pending transitions and collective "+
                      "process instances");
    // The PendingDeletion carries the same name, segment list (null for all) and the current
    // modification time, not a migration time.
    return new PendingDeletion(this, processName, pSegmentNames,
                               modificationTime);
  }

  //-----------------------------------
  void deletePendingTransitions(String pServerId, ProcessInfo pProcessInfo)
    throws ProcessException
  {
    // Passes a null segment list, the value the shown overloads use for all segments.
    deletePendingTransitions(pServerId, pProcessInfo, null);
  }
  
}
