package atg.ui.process.rmi;

import atg.process.ProcessException;
import atg.process.configuration.ProcessManagerConfiguration;
import atg.service.registry.RegistryException;

import java.util.Map;

// This is the ProcessAgent interface.
//
//  The ProcessAgent is the remote interface between the ProcessEditor and
//  the process manager -- namely, storing the Process or ProcessTemplate
//  definitions and telling the Process Manager about changes to them.

public interface ProcessAgent extends java.rmi.Remote
{
	public static final String CLASS_VERSION = 
	"$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/rmi/ProcessAgent.java#2 $$Change: 651448 $";
	/**
	 * Shared name string for the agent. The interface itself does not use it.
	 */
	public static final String PROCESS_AGENT = "/atg/devtools/ProcessAgent";


	//*************************************************************************
	// These are the ProcessManager methods that can be invoked remotely.
	//*************************************************************************

	public ProcessManagerConfiguration getProcessManagerConfiguration()
		throws java.rmi.RemoteException;

	public boolean isEditOnlyMode()
		throws java.rmi.RemoteException;

	public boolean isProcessEditorServer()
		throws java.rmi.RemoteException;

	public String getSubjectRepositoryName()
		throws java.rmi.RemoteException;

	public String getSubjectType()
		throws java.rmi.RemoteException;

	/**
	 * Asks the manager to reload the named process. The server may skip this when updating is
	 * turned off.
	 */
	public void updateProcess(String processName) 
		throws ProcessException, java.rmi.RemoteException;
		
	/**
	 * Saves the definition bytes and then reloads it as a process or as a template.
	 * originalModificationTime of -1 skips the concurrent-edit check. Otherwise a mismatch with
	 * the stored copy throws ProcessConsistencyViolationException.
	 */
	public void updateProcess( String registryName,
							   String processName,
							   byte[] xmlBytes,
			   				   long originalModificationTime,
		   					   boolean updateProcessManager )
		throws RegistryException,
			   ProcessException,
			   ProcessConsistencyViolationException,
			   java.rmi.RemoteException;
				  
	/**
	 * Arguments and the returned Map cross RMI, so the Map and its contents must be serializable.
	 */
	public Map isMigratable(byte[] oldXml, byte[] newXml, String processName)
		throws ProcessException, java.rmi.RemoteException;

	public String getProcessRegistryAbsoluteName()
		throws java.rmi.RemoteException;

	public String getProcessTemplateRegistryAbsoluteName()
		throws java.rmi.RemoteException;

	public boolean processHasIndividualInstances(String processId)
		throws ProcessException, java.rmi.RemoteException;

	public String getProcessManagerAbsoluteName() throws java.rmi.RemoteException;
}
