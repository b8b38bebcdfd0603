/*
 * Supplies the expression editor with bean info and scopes for one process expression node. The
 * constructor takes the process and repository clients from the node's task and project model,
 * sets supported operators from the subject bean info, and loads context extensions. Event and
 * content item lookups use the local event scope: one set through setLocalEventScope, else the
 * process-level scope, overlaid with any item repository and type the superclass holds. Event bean
 * info is found in the process manager's event registry by JMS type, passed through every
 * extension, and cached per event name.
 */
package atg.ui.process.expression;

import atg.beans.DynamicBeanInfo;
import atg.process.configuration.EventDescriptor;
import atg.process.configuration.EventRegistry;
import atg.process.configuration.ProcessManagerConfiguration;
import atg.ui.common.model.ProjectModel;
import atg.ui.expreditor.targeting.TargetingExpressionContext;
import atg.ui.process.model.EventScope;
import atg.ui.process.model.ProcessExpressionNode;
import atg.ui.process.model.VariableScope;
import atg.ui.process.rmi.ProcessClient;
import atg.ui.repository.model.RepositoryClient;
import atg.ui.repository.model.RepositoryNode;

import java.beans.IntrospectionException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * This class contains information about the process expression node being
 * edited. It also serves as a BeanInfoGetter for the expression editor
 * 
 */
public class ProcessExpressionContext extends TargetingExpressionContext {
	/**
	 * Class version string
	 */
	public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/expression/ProcessExpressionContext.java#2 $$Change: 651448 $";

	/**
	 * Read afresh by getProjectModel and the scope getters, whereas the two clients are taken from
	 * it only in the constructor, so setProcessExpressionNode does not change them.
	 */
	private ProcessExpressionNode mNode;
	private RepositoryClient mRepositoryClient;
	private ProcessClient mProcessClient;
	/**
	 * Null until setLocalEventScope is called; after that it takes the place of the node's
	 * process-level scope in getLocalEventScope.
	 */
	private EventScope mEventScope;
	private ProcessExpressionContextExtension[] mExtensions;
	/**
	 * Maps an event name to the bean info after all extensions ran; only getEventBeanInfo writes
	 * it and nothing here clears it.
	 */
	private Map mEventBeanInfoMap = new HashMap();

	/**
	 * Constructor for ProcessExpressionContext.
	 */
	public ProcessExpressionContext(ProcessExpressionNode pNode) {
		mNode = pNode;
		ProjectModel model = pNode.getTask().getProjectModel();

		mProcessClient = pNode.getTask().getProcessClient();
		mRepositoryClient = (RepositoryClient) model.getTool("repositoryClient");

		try {
			// Without a subject repository the bean info passed is null; an IntrospectionException
			// is printed and construction continues.
			setSupportedOperatorsFromBeanInfo(getSubjectBeanInfo());
		} catch (IntrospectionException e) {
			e.printStackTrace();
		}
		// Runs after mNode is set because it reads the project model through the node's task;
		// getEventBeanInfo indexes mExtensions, so it relies on this.
		initializeExtensions();
	}

	public DynamicBeanInfo getContentItemBeanInfo()
			throws IntrospectionException {
		return getContentItemBeanInfo(getLocalEventScope());
	}

	// Derived implementation
	// ------------------------------
	public ProjectModel getProjectModel() {
		return mNode.getTask().getProjectModel();
	}

	// ------------------------------
	protected RepositoryNode getRepositoryNode() {
		String repositoryName = getLocalEventScope().getItemRepository();
		if (repositoryName == null) {
			return null;
		}
		// Null when the local scope names no repository.
		return mRepositoryClient.getRepository(repositoryName);
	}

	// ------------------------------
	public DynamicBeanInfo getBeanInfo(String pPath)
			throws IllegalArgumentException, atg.security.SecurityException,
			IntrospectionException {
		return getProjectModel().getComponentClient().getBeanInfo(pPath);
	}

	// ------------------------------------------
	public boolean supportsObjectProperties() {
		return true;
	}

	// ------------------------------
	// default expression context
	// ------------------------------
	public String getDefaultRepository() {
		return getProcessExpressionNode().getTask().getDefaultRepository();
	}

	// ------------------------------
	public final ProcessExpressionNode getProcessExpressionNode() {
		return mNode;
	}

	// ------------------------------
	public void setProcessExpressionNode(ProcessExpressionNode pNode) {
		mNode = pNode;
	}

	// ------------------------------
	public final ProcessClient getProcessClient() {
		return mProcessClient;
	}

	// ------------------------------
	public DynamicBeanInfo getSubjectBeanInfo() throws IntrospectionException {
		String repositoryName = mProcessClient.getSubjectRepositoryName();
		String itemType = mProcessClient.getSubjectType();

		// With no subject repository name the result is null whatever the subject type.
		if (repositoryName != null) {
			return mRepositoryClient.getRepositoryItemDescriptor(
					repositoryName, itemType);
		}
		return null;
	}

	// ------------------------------
	public DynamicBeanInfo getEventBeanInfo() throws IntrospectionException {
		EventScope scope = getLocalEventScope();
		String eventName = scope.getEventType();
		if (eventName != null) {
			// Check if we have a cached version of bean info
			DynamicBeanInfo info = (DynamicBeanInfo) mEventBeanInfoMap
					.get(eventName);
			// A cache hit returns here, so extensions run only on the first lookup of each event
			// name.
			if (info != null)
				return info;

			// If not cached, then create a new bean info
			DynamicBeanInfo beanInfo = getEventBeanInfo(eventName);
			// A null result is not cached, so a later call searches the registry again.
			if (beanInfo != null) {
				// Allow additions to the bean info from extensions
				for (int i = 0; i < mExtensions.length; i++) {
					// Each extension receives the previous one's output, in the order the tool set
					// enumerates them.
					beanInfo = mExtensions[i].modifyEventBeanInfo(beanInfo,
							eventName);
				}

				// Cache the result
				mEventBeanInfoMap.put(eventName, beanInfo);

				return beanInfo;
			}
		}
		return null;
	}

	// ------------------------------
	public DynamicBeanInfo getEventBeanInfo(String pEventName)
			throws IntrospectionException {
		ProcessManagerConfiguration conf = mProcessClient
				.getProcessManagerConfiguration();
		EventRegistry registry = conf.getEventRegistry();
		if (registry == null)
			return null;

		EventDescriptor[] descriptors = registry.getEvents();
		if (descriptors == null)
			return null;

		for (int i = 0; i < descriptors.length; i++) {
			EventDescriptor desc = descriptors[i];
			// The first descriptor whose JMS type equals the name wins; later ones are not
			// checked.
			if (desc.getJMSType().equals(pEventName)) {
				return desc.getMessageBeanInfo();
			}
		}
		return null;
	}

	// ------------------------------
	public DynamicBeanInfo getContentItemBeanInfo(EventScope pScope)
			throws IntrospectionException {
		String repositoryName = pScope.getItemRepository();
		String itemType = pScope.getItemType();

		if (repositoryName != null) {
			return mRepositoryClient.getRepositoryItemDescriptor(
					repositoryName, itemType);
		}
		return null;
	}
	// ------------------------------------------------------
	// More specific context info
	// ------------------------------------------------------

	// -------------------------------------------
	/**
	 * Sets the local event scope and notifies listeners.
	 * 
	 * @param pEventScope
	 *            The event scope to set
	 */
	public void setLocalEventScope(EventScope pEventScope) {
		mEventScope = pEventScope;
		// Listeners get only the property name, so they must read the new scope back from this
		// context.
		firePropertyChange("eventScope", null, null);
	}

	// -------------------------------------------
	public EventScope getLocalEventScope() {
		// For example, with no local scope, a process scope for event "E" and getItemRepository()
		// returning "R", the result has event "E" and repository "R".
		EventScope scope = (mEventScope != null) ? mEventScope : mNode
				.getProcessScope().getEventScope();

		if (getItemRepository() != null) {
			scope = scope.withItemRepository(getItemRepository());
		}

		if (getItemType() != null) {
			scope = scope.withItemType(getItemType());
		}

		return scope;
	}

	// -------------------------------------------
	public EventScope getEventScope() {
		// Unlike getLocalEventScope, ignores a scope set through setLocalEventScope and this
		// context's item settings.
		return mNode.getProcessScope().getEventScope();
	}

	// -------------------------------------------
	/**
	 * Returns the variable scope of the process.
	 */
	public VariableScope getVariableScope() {
		return mNode.getProcessScope().getVariableScope();
	}

	// --------------------------------------------
	private void initializeExtensions() {
		Vector extensions = new Vector();
		Enumeration e = getProjectModel().getToolSet(
				"processExpressionContextExtensionClass");
		while (e.hasMoreElements()) {
			try {
				// newInstance needs an accessible no-argument constructor; a class that fails with
				// InstantiationException or IllegalAccessException is printed and left out while
				// the others still load.
				Class extensionClass = (Class) e.nextElement();
				ProcessExpressionContextExtension extension = (ProcessExpressionContextExtension) extensionClass
						.newInstance();
				extension.setContext(this);
				extensions.add(extension);
			} catch (InstantiationException exc) {
				exc.printStackTrace();
			} catch (IllegalAccessException exc) {
				exc.printStackTrace();
			}
		}
		mExtensions = new ProcessExpressionContextExtension[extensions.size()];
		extensions.copyInto(mExtensions);
	}

	// --------------------------------------------

	public RepositoryClient getRepositoryClient() {
		return mRepositoryClient;
	}
}
