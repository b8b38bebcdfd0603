/*
 * Client-side proxy for ProcessAgent. Each interface method hands its arguments to the inherited
 * RemoteRef, which carries the call to the remote object and returns the result. The static
 * initializer looks up one reflected Method per operation when the class loads. Each call then
 * passes that Method and a fixed long constant to ref.invoke. Primitive arguments and results are
 * boxed and unboxed around the call. Runtime, remote and declared checked exceptions pass through
 * unchanged, and any other checked exception is wrapped.
 */
package atg.ui.process.rmi;

import atg.process.ProcessException;
import atg.process.configuration.ProcessManagerConfiguration;
import atg.service.registry.RegistryException;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Map;

/**
 * The class is final and implements ProcessAgent, so a caller holding a ProcessAgent reference can
 * be given this proxy. Remote is listed again even though ProcessAgent already extends it.
 */
public final class ProcessAgentImpl_Stub
		extends RemoteStub
		implements ProcessAgent, Remote {
	/**
	 * The fixed value keeps serialized instances of this proxy compatible between peers; if the
	 * two sides disagree on it, deserialization fails.
	 */
	private static final long serialVersionUID = 2;

	/**
	 * There is one reflected Method per remote operation, numbered in alphabetical order of the
	 * method name. The two updateProcess overloads get separate entries because they differ only
	 * by parameter list.
	 */
	private static Method $method_getProcessManagerAbsoluteName_0;
	private static Method $method_getProcessManagerConfiguration_1;
	private static Method $method_getProcessRegistryAbsoluteName_2;
	private static Method $method_getProcessTemplateRegistryAbsoluteName_3;
	private static Method $method_getSubjectRepositoryName_4;
	private static Method $method_getSubjectType_5;
	private static Method $method_isEditOnlyMode_6;
	private static Method $method_isMigratable_7;
	private static Method $method_isProcessEditorServer_8;
	private static Method $method_processHasIndividualInstances_9;
	private static Method $method_updateProcess_10;
	private static Method $method_updateProcess_11;
	/**
	 * These Class objects are filled lazily by class$ on first use and then reused. array$B holds
	 * the class of byte[], which is loaded by its JVM binary name.
	 */
	static Class class$atg$ui$process$rmi$ProcessAgent;
	static Class array$B;
	static Class class$java$lang$String;

	static {
		// Any failed lookup becomes a NoSuchMethodError, so a mismatch between these signatures
		// and ProcessAgent stops the class from loading instead of failing later at call time.
		try {
			$method_getProcessManagerAbsoluteName_0 = ((class$atg$ui$process$rmi$ProcessAgent != null)?class$atg$ui$process$rmi$ProcessAgent:(class$atg$ui$process$rmi$ProcessAgent = class$("atg.ui.process.rmi.ProcessAgent"))).getMethod(("getProcessManagerAbsoluteName"), new Class[ 0 ]);
			$method_getProcessManagerConfiguration_1 = ((class$atg$ui$process$rmi$ProcessAgent != null)?class$atg$ui$process$rmi$ProcessAgent:(class$atg$ui$process$rmi$ProcessAgent = class$("atg.ui.process.rmi.ProcessAgent"))).getMethod(("getProcessManagerConfiguration"), new Class[ 0 ]);
			$method_getProcessRegistryAbsoluteName_2 = ((class$atg$ui$process$rmi$ProcessAgent != null)?class$atg$ui$process$rmi$ProcessAgent:(class$atg$ui$process$rmi$ProcessAgent = class$("atg.ui.process.rmi.ProcessAgent"))).getMethod(("getProcessRegistryAbsoluteName"), new Class[ 0 ]);
			$method_getProcessTemplateRegistryAbsoluteName_3 = ((class$atg$ui$process$rmi$ProcessAgent != null)?class$atg$ui$process$rmi$ProcessAgent:(class$atg$ui$process$rmi$ProcessAgent = class$("atg.ui.process.rmi.ProcessAgent"))).getMethod(("getProcessTemplateRegistryAbsoluteName"), new Class[ 0 ]);
			$method_getSubjectRepositoryName_4 = ((class$atg$ui$process$rmi$ProcessAgent != null)?class$atg$ui$process$rmi$ProcessAgent:(class$atg$ui$process$rmi$ProcessAgent = class$("atg.ui.process.rmi.ProcessAgent"))).getMethod(("getSubjectRepositoryName"), new Class[ 0 ]);
			$method_getSubjectType_5 = ((class$atg$ui$process$rmi$ProcessAgent != null)?class$atg$ui$process$rmi$ProcessAgent:(class$atg$ui$process$rmi$ProcessAgent = class$("atg.ui.process.rmi.ProcessAgent"))).getMethod(("getSubjectType"), new Class[ 0 ]);
			$method_isEditOnlyMode_6 = ((class$atg$ui$process$rmi$ProcessAgent != null)?class$atg$ui$process$rmi$ProcessAgent:(class$atg$ui$process$rmi$ProcessAgent = class$("atg.ui.process.rmi.ProcessAgent"))).getMethod(("isEditOnlyMode"), new Class[ 0 ]);
			// isMigratable is resolved with two byte[] parameters followed by a String, matching
			// the order declared in ProcessAgent.
			$method_isMigratable_7 = ((class$atg$ui$process$rmi$ProcessAgent != null)?class$atg$ui$process$rmi$ProcessAgent:(class$atg$ui$process$rmi$ProcessAgent = class$("atg.ui.process.rmi.ProcessAgent"))).getMethod(("isMigratable"), new Class[ ]{
					(array$B != null)?array$B:(array$B = class$("[B")),
					(array$B != null)?array$B:(array$B = class$("[B")),
					(class$java$lang$String != null)
							?class$java$lang$String:(class$java$lang$String = class$("java.lang.String"))
					});
			$method_isProcessEditorServer_8 = ((class$atg$ui$process$rmi$ProcessAgent != null)?class$atg$ui$process$rmi$ProcessAgent:(class$atg$ui$process$rmi$ProcessAgent = class$("atg.ui.process.rmi.ProcessAgent"))).getMethod(("isProcessEditorServer"), new Class[ 0 ]);
			$method_processHasIndividualInstances_9 = ((class$atg$ui$process$rmi$ProcessAgent != null)?class$atg$ui$process$rmi$ProcessAgent:(class$atg$ui$process$rmi$ProcessAgent = class$("atg.ui.process.rmi.ProcessAgent"))).getMethod(("processHasIndividualInstances"), new Class[ ]{
					(class$java$lang$String != null)
							?class$java$lang$String:(class$java$lang$String = class$("java.lang.String"))
					});
			$method_updateProcess_10 = ((class$atg$ui$process$rmi$ProcessAgent != null)?class$atg$ui$process$rmi$ProcessAgent:(class$atg$ui$process$rmi$ProcessAgent = class$("atg.ui.process.rmi.ProcessAgent"))).getMethod(("updateProcess"), new Class[ ]{
					(class$java$lang$String != null)
							?class$java$lang$String:(class$java$lang$String = class$("java.lang.String"))
					});
			// The five-argument updateProcess is resolved with the primitive long.class and
			// boolean.class, because getMethod matches exact parameter types; asking for Long or
			// Boolean would throw NoSuchMethodException.
			$method_updateProcess_11 = ((class$atg$ui$process$rmi$ProcessAgent != null)?class$atg$ui$process$rmi$ProcessAgent:(class$atg$ui$process$rmi$ProcessAgent = class$("atg.ui.process.rmi.ProcessAgent"))).getMethod(("updateProcess"), new Class[ ]{
					(class$java$lang$String != null)
							?class$java$lang$String:(class$java$lang$String = class$("java.lang.String")),
					(class$java$lang$String != null)
							?class$java$lang$String:(class$java$lang$String = class$("java.lang.String")),
					(array$B != null)?array$B:(array$B = class$("[B")),
					long.class,
					boolean.class
					});
		} catch (NoSuchMethodException e) {
			throw new NoSuchMethodError(("stub class initialization failed"));}
	}

	/**
	 * The reference given here is stored as the inherited ref field, which every method below uses
	 * for invoke.
	 */
	public ProcessAgentImpl_Stub(RemoteRef ref) {
		super((ref));
	}

	/**
	 * Loads a class by name for the cached Class fields. The checked ClassNotFoundException is
	 * turned into NoClassDefFoundError so that it can escape the static initializer.
	 */
	static Class class$(String s) {
		try {
			return Class.forName((s));
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError((e).getMessage());
		}
	}

	/**
	 * All no-argument calls follow this pattern. null is passed as the argument array and the
	 * returned Object is cast to the declared type. RuntimeException and RemoteException are
	 * rethrown as they are, and any other exception, which the interface does not declare, is
	 * wrapped in UnexpectedException.
	 */
	public String getProcessManagerAbsoluteName() throws RemoteException {
		try {
			return (String) ref.invoke(this, $method_getProcessManagerAbsoluteName_0, null, -6633479654420630799L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(("undeclared checked exception"), e);
		}
	}

	public ProcessManagerConfiguration getProcessManagerConfiguration() throws RemoteException {
		try {
			return (ProcessManagerConfiguration) ref.invoke(this, $method_getProcessManagerConfiguration_1, null, 7139893772864525992L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(("undeclared checked exception"), e);
		}
	}

	public String getProcessRegistryAbsoluteName() throws RemoteException {
		try {
			return (String) ref.invoke(this, $method_getProcessRegistryAbsoluteName_2, null, -8785543746732334369L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(("undeclared checked exception"), e);
		}
	}

	public String getProcessTemplateRegistryAbsoluteName() throws RemoteException {
		try {
			return (String) ref.invoke(this, $method_getProcessTemplateRegistryAbsoluteName_3, null, -8742673571637239305L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(("undeclared checked exception"), e);
		}
	}

	public String getSubjectRepositoryName() throws RemoteException {
		try {
			return (String) ref.invoke(this, $method_getSubjectRepositoryName_4, null, 7335848458565905641L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(("undeclared checked exception"), e);
		}
	}

	public String getSubjectType() throws RemoteException {
		try {
			return (String) ref.invoke(this, $method_getSubjectType_5, null, 7077265955106831663L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(("undeclared checked exception"), e);
		}
	}

	public boolean isEditOnlyMode() throws RemoteException {
		try {
			// The remote boolean comes back boxed as a Boolean and is unboxed here before being
			// returned.
			return ((Boolean) ref.invoke(this, $method_isEditOnlyMode_6, null, -965371134835406347L)).booleanValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(("undeclared checked exception"), e);
		}
	}

	/**
	 * The arguments go into the Object array in parameter order, which must match the parameter
	 * types of $method_isMigratable_7.
	 */
	public Map isMigratable(byte[] $param_arrayOf_byte_1, byte[] $param_arrayOf_byte_2, String $param_String_3) throws ProcessException, RemoteException {
		try {
			return (Map) ref.invoke(this, $method_isMigratable_7, new Object[]{$param_arrayOf_byte_1, $param_arrayOf_byte_2, $param_String_3}, -4370736991421314374L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (ProcessException e) {
			// ProcessException is declared by this method, so it is rethrown unchanged; without
			// this catch it would fall into the generic branch and be wrapped.
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(("undeclared checked exception"), e);
		}
	}

	public boolean isProcessEditorServer() throws RemoteException {
		try {
			return ((Boolean) ref.invoke(this, $method_isProcessEditorServer_8, null, 7469006078592398530L)).booleanValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(("undeclared checked exception"), e);
		}
	}

	public boolean processHasIndividualInstances(String $param_String_1) throws ProcessException, RemoteException {
		try {
			// The String id is sent as a one-element array, and the Boolean result is unboxed just
			// as in isEditOnlyMode.
			return ((Boolean) ref.invoke(this, $method_processHasIndividualInstances_9, new Object[]{$param_String_1}, 2201223020904508015L)).booleanValue();
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (ProcessException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(("undeclared checked exception"), e);
		}
	}

	public void updateProcess(String $param_String_1) throws ProcessException, RemoteException {
		try {
			// There is no result to cast, but the exception sorting still applies, so a
			// ProcessException raised remotely reaches the caller as itself.
			ref.invoke(this, $method_updateProcess_10, new Object[]{$param_String_1}, 7080534202222463092L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (ProcessException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(("undeclared checked exception"), e);
		}
	}

	/**
	 * The throws clause lists the same exceptions as ProcessAgent in a different order, which Java
	 * allows.
	 */
	public void updateProcess(String $param_String_1, String $param_String_2, byte[] $param_arrayOf_byte_3, long $param_long_4, boolean $param_boolean_5) throws ProcessException, RegistryException, ProcessConsistencyViolationException, RemoteException {
		try {
			// The long and boolean arguments are boxed because invoke takes an Object array; for
			// the flag, the shared Boolean constants are reused. The array order must follow the
			// parameter order of $method_updateProcess_11.
			ref.invoke(this, $method_updateProcess_11, new Object[]{$param_String_1, $param_String_2, $param_arrayOf_byte_3, new Long($param_long_4), $param_boolean_5 ? Boolean.TRUE : Boolean.FALSE}, 4734525863346206413L);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (ProcessException e) {
			throw e;
		} catch (RegistryException e) {
			// RegistryException and ProcessConsistencyViolationException are also declared here,
			// so both reach the caller unchanged, as ProcessException does.
			throw e;
		} catch (ProcessConsistencyViolationException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException(("undeclared checked exception"), e);
		}
	}
}
