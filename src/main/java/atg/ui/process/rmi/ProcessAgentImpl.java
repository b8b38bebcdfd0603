package atg.ui.process.rmi;

import atg.nucleus.GenericRMIService;
import atg.nucleus.GenericService;
import atg.process.ProcessException;
import atg.process.ProcessService;
import atg.process.ProcessUtils;
import atg.process.configuration.ProcessManagerConfiguration;
import atg.service.registry.DocumentTranslator;
import atg.service.registry.Registry;
import atg.service.registry.RegistryException;
import atg.service.registry.Translator;
import atg.ui.common.model.RegistryAgent;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

// This is the implementation of the process agent.  It forwards its calls
//  to the ProcessManager.

public class ProcessAgentImpl extends GenericRMIService
							  implements ProcessAgent {

	/**
	 * Fixed so the serialized form of this class keeps the same identity across rebuilds.
	 */
	static final long serialVersionUID = -361662480400467952L;

	public ProcessAgentImpl() throws java.rmi.RemoteException {
		super();
	}

	public static String CLASS_VERSION = 
	"$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/rmi/ProcessAgentImpl.java#2 $$Change: 651448 $";

	//*************************************************************************
	// These are the ProcessManager methods that can be invoked remotely.
	//*************************************************************************

	public ProcessManagerConfiguration getProcessManagerConfiguration() {
		// Every forwarding method here needs processManager to be set first, or it fails with
		// NullPointerException.
		return mProcessManager.getProcessManagerConfiguration();
	}

	public boolean isProcessEditorServer() {
		return mProcessManager.isProcessEditorServer();
	}

    public boolean isEditOnlyMode() {
		return mProcessManager.isEditOnlyMode();
	}
	
	public String getSubjectRepositoryName() {
		return mProcessManager.getSubjectRepository().getRepositoryName();
	}
	
	public String getSubjectType() {
		return mProcessManager.getSubjectType();
	}

	public String getProcessManagerAbsoluteName() {
		return mProcessManager.getAbsoluteName();
	}

	//***********************************************************************
	//	This method causes the process manager to reload a process.
	//***********************************************************************
	
	public void updateProcess(String pProcessName) 
		throws ProcessException, java.rmi.RemoteException {
		// When updateProcessManager is false, the call does nothing. The stored definition and the
		// running manager can then differ.
		if (getUpdateProcessManager())
			mProcessManager.updateProcess(pProcessName);
	}
		
	/**
	 * Stores a process or template definition, then asks the manager to reload it. A
	 * pOriginalModificationTime of -1 skips the concurrent-edit check; any other value must equal
	 * the stored copy's modification-time or the save is refused.
	 */
	public void updateProcess( String pRegistryName,
							   String pProcessName,
							   byte[] pXMLBytes,
			   				   long pOriginalModificationTime,
		   					   boolean pUpdateProcessManager )
		throws RegistryException,
			   ProcessException,
			   ProcessConsistencyViolationException,
			   java.rmi.RemoteException {

		try {
			// The check and the put share one lock on the registry agent, so two saves through
			// this agent cannot both pass the check and then overwrite each other. Only callers
			// that lock the same agent are ordered this way.
			synchronized(mRegistryAgent) {
				if (pOriginalModificationTime != -1) {
					// Check contents of repository to see if this process has been updated
					// since we loaded it.  
					
					Translator domTranslator = new GenericDOMTranslator();
					// A null result means no stored copy exists yet, so there is nothing to
					// compare and the save goes ahead.
					Document existingDoc = (Document)mRegistryAgent.getItem(pRegistryName, pProcessName, null, domTranslator);
			
					if (existingDoc != null) {
						Element processElement = existingDoc.getDocumentElement();
					
						if (processElement != null) {
							// Check for mod time.  
							String existingModTimeAttr = processElement.getAttribute("modification-time");

							// DOM returns an empty string for a missing attribute, so a stored
							// copy without a timestamp is overwritten unchecked.
							if (existingModTimeAttr.length() > 0) {
								// A non-numeric attribute throws NumberFormatException, which the
								// RuntimeException handler below logs and rethrows.
								long existingModTime = Long.parseLong(existingModTimeAttr);
								// Example: the editor loaded the copy stamped 1000, but the
								// registry now holds 1200. Someone saved in between, so the save
								// is refused and the exception carries the stored author.
								if (existingModTime != pOriginalModificationTime) {
									String authorAttr = processElement.getAttribute("author");
									ProcessConsistencyViolationException pcve = new ProcessConsistencyViolationException(authorAttr);
									throw pcve;
								}
							}
						}
					}
				}

				// Store the process in the process registry.  No translation necessary
				// as this is a bunch of bytes.
				mRegistryAgent.putItem(pRegistryName, pProcessName, pXMLBytes, null, null);
			}
			
			// Tell the process manager that the process has changed.
			if (pUpdateProcessManager) {
				// Runs after the lock is released, so a reload does not hold up other saves.
				// pUpdateProcessManager only picks a process or a template reload. The
				// updateProcessManager property still decides whether either one happens.
				updateProcess(pProcessName);
			} else {
				updateTemplate(pProcessName);
			}
		}
		catch (RuntimeException re) {
			// Log all runtime errors on this end of the wire.
			if (isLoggingError())
				logError(re);
			
			// Rethrown unchanged so the remote caller also gets it. Checked exceptions, including
			// the consistency violation, pass through without being logged.
			throw re;
		}
	}
	
	public void updateTemplate(String pTemplateId) 
		throws ProcessException, java.rmi.RemoteException {
		if (getUpdateProcessManager())
			mProcessManager.updateTemplate(pTemplateId);
	}


	//*************************************************************************
	// This method asks ProcessUtils whether instances of the process can be
	// migrated from the old definition to the new one.
	//*************************************************************************

	public Map isMigratable(byte[] pOldPDL, byte[] pNewPDL, String pProcessName)
		throws ProcessException, java.rmi.RemoteException {

		try {
			// Reads the manager through the getter, unlike the other methods, which read the
			// field. An override of getProcessManager affects only this call.
			return ProcessUtils.isMigratable(pOldPDL, pNewPDL, pProcessName, getProcessManager());
		}
		catch (RuntimeException re) {
			// Log all runtime errors on this end of the wire.
			if (isLoggingError())
				logError(re);
			
			throw re;
		}
	}

// Property:
//		ProcessManager
//
//	This is the ProcessManager service that the calls are forwarded to.

	private ProcessService mProcessManager;
	
	public void setProcessManager(ProcessService pProcessManager) {
		mProcessManager = pProcessManager;
	}
	
	public ProcessService getProcessManager() {
		return mProcessManager;
	}

	
// Property:
//		UpdateProcessManager
//	
//	The boolean property UpdateProcessManager can be used to turn off
//	the updating of the ProcessManager upon a change to the definition
//	of a process or process template.

	private boolean mUpdateProcessManager = true;
	
	/**
	 * False turns off both process and template reloads. Definitions are still stored by
	 * updateProcess.
	 */
	public void setUpdateProcessManager(boolean pUpdateProcessManager) {
		mUpdateProcessManager = pUpdateProcessManager;
	}
	
	public boolean getUpdateProcessManager() {
		return mUpdateProcessManager;
	}
	
// Property:
//		RegistryAgent
//
//	This is the registry agent we'll use to store the definitions of the processes
//	or process templates.

	private RegistryAgent mRegistryAgent;
	
	public void setRegistryAgent(RegistryAgent pRegistryAgent) {
		mRegistryAgent = pRegistryAgent;
	}
	
	public RegistryAgent getRegistryAgent() {
		return mRegistryAgent;
	}


// Property:
//		processRegistry
//
//	This is the registry used to retrieve/store processes.

	private Registry mProcessRegistry;

	public void setProcessRegistry(Registry pRegistry) { mProcessRegistry = pRegistry; }
	public Registry getProcessRegistry() { return mProcessRegistry; }

	public String getProcessRegistryAbsoluteName() {
		String name = null;

		// Returns null when the registry is unset or is not a GenericService, so callers must
		// handle null.
		if ((mProcessRegistry != null) && (mProcessRegistry instanceof GenericService))
			name = ((GenericService)mProcessRegistry).getAbsoluteName();

		return name;
	}

// Property:
//		processTemplateRegistry

	private Registry mProcessTemplateRegistry;

	public void setProcessTemplateRegistry(Registry pRegistry) { mProcessTemplateRegistry = pRegistry; }
	public Registry getProcessTemplateRegistry() { return mProcessTemplateRegistry; }

	public String getProcessTemplateRegistryAbsoluteName() {
		String name = null;

		if ((mProcessTemplateRegistry != null) && (mProcessTemplateRegistry instanceof GenericService))
			name = ((GenericService)mProcessTemplateRegistry).getAbsoluteName();

		return name;
	}
	
	/**
	 * Declares only ProcessException, which is narrower than the interface. Only ProcessException
	 * is logged here; runtime errors pass through unlogged, unlike in the other methods.
	 */
	public boolean processHasIndividualInstances(String pProcessId)
		throws ProcessException {
		try {
			return mProcessManager.processHasIndividualInstances(pProcessId);
		}
		catch (ProcessException pe) {
			// Log the error on this end of the wire before rethrowing it.
			if (isLoggingError())
				logError(pe);
			
			throw pe;
		}
	}


	//*************************************************************************
	//	This is the inner class that we use to do simple translation
	//	between the registry view of the item and our internal view.
	//	All it really does is hand back the item's document.
	//***********************************************************************

	private class GenericDOMTranslator implements DocumentTranslator {

		public static final String CLASS_VERSION = 
		"$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/rmi/ProcessAgentImpl.java#2 $$Change: 651448 $";

		public GenericDOMTranslator() {
			super();
		}
		
		// This simply returns the document itself, rather than
		// producing an otherwise valid object hierarchy that represents
		// that document.
		
		public Object fromDocument(Document pDocument, Object pContext) {
			// The caller casts the result to Document, so the document must be returned as is.
			return pDocument;
		}
		
		public void toDocument(Object pObject, Document pDocument, Object pContext) {			
		}
	}

}
