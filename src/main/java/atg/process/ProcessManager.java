package atg.process;

import java.util.Collection;

/**
 * This is the business interface for the ProcessManager component.
 * The process manager provides access to the registered processes
 * and their process instances.
 */
public interface ProcessManager
{
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/ProcessManager.java#2 $$Change: 651448 $";

  
  //-------------------------------------
  /**
   * The Manager's possible local process status.
   */
  
  // The process is unregistered.
  public static final int UNREGISTERED = 0;
  
  // The process is disabled.
  public static final int DISABLED = 1;
  
  // The process is enabled and running.
  public static final int RUNNING = 2;
  
  
  //-------------------------------------
  // Properties
  //-------------------------------------
  public boolean isEditOnlyMode();

  /**
   * This interface exposes these two flags only as read-only accessors and declares no setters for
   * them.
   */
  public boolean isProcessEditorServer();

  //-------------------------------------
  /**
   * Returns locally registered processes.
   */
  public String[] getAllProcessNames();

  /**
   * pStatus takes the status codes declared above: 0 for UNREGISTERED, 1 for DISABLED, 2 for
   * RUNNING. These are the same values that getProcessStatus returns, and it returns UNREGISTERED
   * for a process name it does not know. The no-argument overload above takes no status filter.
   */
  public String[] getAllProcessNames(int pStatus);
  
  //-------------------------------------
  /**
   * Returns the status of a local process.
   * UNREGISTERED if the process is unknown.
   */
  public int getProcessStatus(String pProcessName);

  //-------------------------------------
  /**
   * Returns the time the process XML file was last modified, in milliseconds.
   * -1 if the process is unknown.
   */
  public long getProcessModificationTime(String pProcessName);

  //-------------------------------------
  /**
   * Returns the time the process XML file was created, in milliseconds.
   * -1 if the process is unknown.
   */  
  public long getProcessCreationTime(String pProcessName);

  //-------------------------------------
  /**
   * Returns name of author of process XML file.
   * If the process is unknown, or if the name of author
   * is unknown for some reason, returns null.
   */  
  public String getProcessAuthor(String pProcessName);

  //-------------------------------------
  /**
   * Returns the name of the user who last modified the process XML file.
   * If the process is unknown, or if the name of the last modifier
   * is unknown for some reason, returns null.
   */  
  public String getProcessLastModifiedBy(String pProcessName);

  //-------------------------------------
  /**
   * Updates a single process definition.
   */  
  public boolean updateProcess(String pProcessName) throws ProcessException;

  //-------------------------------------
  /**
   * Updates all process definitions
   */  
  public void updateAllProcesses() throws ProcessException;

  //-------------------------------------
  // Queries for Process Instance Information
  //-------------------------------------
  /**
   * Returns a collection of all the process instances.
   * If pIndividual is true, only the instances that 
   * are associated with individuals are included.  If
   * pIndividual is false, only the instances that are
   * anonymous (not associated with individuals) are
   * included.
   * If pIncludeElementInfos is true, the collection
   * of ProcessElementInfo objects is included in the
   * ProcessInstanceInfo objects.  Otherwise, these
   * collections are empty.
   */
  public Collection getProcessInstanceInfos(boolean pIndividual,
                                            boolean pIncludeElementInfos)
    throws ProcessException;
  
  /**
   * Returns a collection of all the process instances
   * for the given process.  If pProcessName is null,
   * the instances for all the processes will be
   * returned.  If pIndividual is true, only the
   * instances that are associated with individuals are
   * included.  If pIndividual is false, only the 
   * instances that are anonymous (not associated with
   * individuals) are included.  If pIncludeElementInfos is true, 
   * the collection of ProcessElementInfo objects is 
   * included in the ProcessInstanceInfo objects. 
   * Otherwise, these collections are empty.
   */
  public Collection getProcessInstanceInfos(String pProcessName,
                                            String pSegmentName,
                                            boolean pIndividual,
                                            boolean pIncludeElementInfos)
    throws ProcessException;
  
  /**
   * Returns a collection of ProcessInstanceInfos corresponding
   * to the process instances that are waiting at the given wait 
   * states.  The wait states are represented as a collection
   * of ProcessWaitState objects, where each object represents
   * a particular state in some instance of some process.
   * If pIndividual is true, only the instances that are
   * associated with individuals are included.  If pIndividual
   * is false, only the instances that are anonymous (not associated
   * with individuals) are included.
   * If pIncludeElementInfos is true, the collection of 
   * ProcessElementInfo objects is included in the
   * ProcessInstanceInfo objects.  Otherwise, these collections 
   * are empty.
   */
  public Collection getProcessInstanceInfos(ProcessWaitState[] pWaitStates,
                                            boolean pIndividual,
                                            boolean pIncludeElementInfos)
    throws ProcessException;

  //-------------------------------------
  // Further Queries for Process Instance Information
  //-------------------------------------
  /**
   * Returns a collection of the process instances of the
   * given process.
   */
  public Collection getProcessInstanceInfos(String pProcessName)
    throws ProcessException;
  
  /**
   * Returns a collection of the process instances of the
   * given process and segment for the given subject.
   */
  public Collection getProcessInstanceInfos(String pProcessName,
                                            String pSegmentName,
                                            String pSubjectId)
      throws ProcessException;
  
  /**
   * Returns a collection of ProcessInstanceInfos corresponding
   * to the process instances that are waiting at the given wait 
   * states.  The wait states are represented as a collection
   * of ProcessWaitState objects, where each object represents
   * a particular state in some instance of some process.  The 
   * processName parameter is used as a filter.  If it is
   * non-null, then this method considers only the process
   * instances for this process, regardless of the processNames
   * provided in the wait states.  If it is null, then the
   * process name provided in the wait state is used.
   */
  public Collection getProcessInstanceInfos(String pProcessName,
                                            ProcessWaitState[] pWaitStates)
    throws ProcessException;
}
