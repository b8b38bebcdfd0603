package atg.scenario;

import atg.multisite.Site;
import atg.nucleus.naming.ComponentName;
import atg.process.ProcessExecutionContext;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

/**
 * Presents a process execution context as a scenario execution context. Every method forwards to
 * the wrapped context, so this class holds no state of its own beyond that reference.
 */
public class ScenarioWrapperExecutionContext implements ScenarioExecutionContext {

    /**
     * Class version string
     */
    public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/ScenarioWrapperExecutionContext.java#2 $$Change: 651448 $";

    /**
     * The wrapped ProcessExecutionContext to which all calls are delegated.
     */
    ProcessExecutionContext mProcessExecutionContext;
  
    /**
     * The context is not checked here; with null, every forwarding method later throws
     * NullPointerException.
     */
    public ScenarioWrapperExecutionContext(ProcessExecutionContext pProcessExecutionContext) {
      this.mProcessExecutionContext = pProcessExecutionContext;
    }
  
    /**
     * Gets the ProcessExecutionContext.
     * @return The ProcessExecutionContext.
     */
    public ProcessExecutionContext getProcessExecutionContext() {
      // Every other method reaches the wrapped context through this getter, so a subclass that
      // overrides it redirects all of the forwarding.
      return mProcessExecutionContext;
    }
  
    /**
     * Get an indication of whether the process instance is an individual process
     * instance (as opposed to a collective process instance).
     *
     * @return  An indication of whether the process instance is an individual
     *          process instance.  True if the process instance is an individual
     *          process instance, False if the process instance is a collective
     *          process instance.
     */
    public boolean isIndividual() {
      return getProcessExecutionContext().isIndividual();
    }
  
    /**
     * Get the process instance currently being executed.
     *
     * @return  The process instance currently being executed.  Returns null in the
     *          case where execution is occuring in a context other than a process
     *          instance (e.g. directly from a servlet as opposed to from an action).
     */
    public RepositoryItem getScenarioInstance() {
      // The scenario instance is the process instance under another name; it is null when
      // execution is not inside a process instance.
      return getProcessExecutionContext().getProcessInstance();
    }
  
    /**
     * Get the profile to which the current process instance applies.  For individual
     * processes, this will be a single profile.  For collective processes, this
     * will be a substituted profile..
     *
     * @return  The profile to which the current process instance applies.
     */
    public RepositoryItem getProfile() {
      // The profile is whatever the process context calls its subject. For a collective instance
      // that is a substituted profile, not a real one.
      return getProcessExecutionContext().getSubject();
    }
  
    /**
     * Get the context-specific message type.
     * @return The context-specific message type.
     */
    public String getMessageType() {
      return getProcessExecutionContext().getMessageType();
    }
  
    /**
     * Get the context-specific message.  A message is available when the
     * process instance is progressing in the context of a received message.
     *
     * @return  The context-specific message.  Returns null in the case where
     *          execution is occuring in a context other than that of a received
     *          message.
     */
    public Object getMessage() {
      return getProcessExecutionContext().getMessage();
    }
  
    /**
     * Get the servlet request.  A request is available when the process instance
     * is progressing in the context of a servlet request.
     *
     * @return  The servlet request.  Returns null in the case where the process
     *          instance is progressing in a context other than that of a servlet
     *          request (such as that from an e-mail or JMS message sending process).
     */
    public DynamoHttpServletRequest getRequest() {
      return getProcessExecutionContext().getRequest();
    }
  
    /**
     * Get the servlet response.  A response is available when the process instance
     * is progressing in the context of a servlet request.
     *
     * @return  The servlet response.  Returns null in the case where the process
     *          instance is progressing in a context other than that of a servlet
     *          response (such as that from an e-mail or JMS message sending process).
     */
    public DynamoHttpServletResponse getResponse() {
      return getProcessExecutionContext().getResponse();
    }
  
    /**
     * Resolve a relative name to a component given the context of the process instance
     * being executed.  Please note that the directory in which the resolution begins
     * is that defined by the process definition, not the directory in which the process
     * instance is executing (i.e. generally the /atg/scenario directory).
     *
     * @param pName  The relative name to be resolved.
     *
     * @return  The resolved object.
     */
    public Object resolveName(String pName) {
      return getProcessExecutionContext().resolveName(pName);
    }
  
    /**
     * Resolve a component name to a component given the context of the process instance
     * being executed.  Please note that the directory in which the resolution begins
     * is that defined by the process definition, not the directory in which the process
     * instance is executing (i.e. generally the /atg/scenario directory).
     *
     * @param pComponentName  The component name object to be resolved.
     *
     * @return  The resolved object.
     */
    public Object resolveName(ComponentName pComponentName) {
      return getProcessExecutionContext().resolveName(pComponentName);
    }
  
    /**
     * Obtains a human-readable representation of this object.
     *
     * @return a String describing this object.
     */
    @Override
    public String toString() {
      // This gives the wrapped context's text, so logs show the same string with or without this
      // wrapper.
      return getProcessExecutionContext().toString();
    }

  /**
   * Gets the site in which this scenario instance is currently running, or null
   * if this action is not running in the context of an individual profile. If this
   * scenario instance is running collectively for a group of profiles then the site
   * returned should be ignored.
   * 
   * @return site - The site in which this scenario instance is currently running,
   * or null if this action is not running in the context of an individual profile. 
   */
    public Site getSite() {
      // Forwarded as is; for collective execution the caller should ignore the returned site.
      return getProcessExecutionContext().getSite();
    }
  }
