/*
 * Declares the ProcessAgent operations with signatures that carry no RemoteException, plus getter
 * and setter pairs for debug logging switches and a list of process names. An implementation that
 * forwards these calls to a ProcessAgent has to deal with remote failures inside its own methods.
 */
package atg.ui.process.rmi;

import atg.process.ProcessException;
import atg.process.configuration.ProcessManagerConfiguration;
import atg.service.registry.RegistryException;

import java.util.Map;

// This is the ProcessClient interface.
//
//  The ProcessClient offers the ProcessAgent operations without remote
// exceptions, together with debug logging settings.
public interface ProcessClient
{
	public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/rmi/ProcessClient.java#2 $$Change: 651448 $";

	public ProcessManagerConfiguration getProcessManagerConfiguration();
	public boolean isProcessEditorServer();
	public boolean isEditOnlyMode();
	public String getSubjectRepositoryName();
	public String getSubjectType();
	/**
	 * Only ProcessException is declared, so a RemoteException from an underlying ProcessAgent call
	 * cannot propagate as a checked exception.
	 */
	public void updateProcess(String pProcessId) throws ProcessException;
	/**
	 * The parameters come in the same order as in the five-argument ProcessAgent.updateProcess.
	 */
	public void updateProcess(String pRegistryName, String pProcessId, byte[] pXMLBytes, long pUpdateTime, boolean pUpdatePM)
		throws RegistryException, ProcessException, ProcessConsistencyViolationException;
	public Map isMigratable(byte[] pOldPDL, byte[] pNewPDL, String pProcessId) throws ProcessException;
	public String getProcessRegistryAbsoluteName();
	public String getProcessTemplateRegistryAbsoluteName();
	public boolean processHasIndividualInstances(String pProcessId) throws ProcessException;

	/**
	 * There are four independent debug flags, and each has its own getter and setter.
	 */
	public boolean isLoggingDebug();
	public void setLoggingDebug(boolean pLoggingDebug);

	public boolean isLoggingDebugUpdates();
	public void setLoggingDebugUpdates(boolean pLoggingDebugUpdates);

	public boolean isLoggingDebugMessages();
	public void setLoggingDebugMessages(boolean pLoggingDebugMessages);

	public boolean isLoggingDebugProcesses();
	public void setLoggingDebugProcesses(boolean pLoggingDebugProcesses);

	/**
	 * An array of process names, set and read as a whole.
	 */
	public String[] getDebugProcessNames();
	public void setDebugProcessNames(String[] pDebugProcessNames);
}
