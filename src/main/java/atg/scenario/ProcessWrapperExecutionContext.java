/*
 * Adapts a scenario execution context to the process execution context interface. Each method
 * forwards to the stored scenario context and returns its answer unchanged. The process instance
 * is taken from the scenario instance, and the subject is taken from the profile. The conversion
 * factory builds this wrapper from a non-null context and reads the stored context back through
 * its getter, so converting back returns the original object.
 */
package atg.scenario;

import atg.multisite.Site;
import atg.nucleus.naming.ComponentName;
import atg.process.ProcessExecutionContext;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

/**
 * A class to wrap a ScenarioExecutionContext as a ProcessExecutionContext
 **/

public class ProcessWrapperExecutionContext
  implements ProcessExecutionContext
{
  //-------------------------------------
  // Class version string
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/ProcessWrapperExecutionContext.java#2 $$Change: 651448 $"; //$NON-NLS-1$

  //-------------------------------------
  // Variables
  //-------------------------------------
  ScenarioExecutionContext mScenarioExecutionContext;
  
  //-------------------------------------
  // Constructors
  // -------------------------------------
  public ProcessWrapperExecutionContext(ScenarioExecutionContext pScenarioExecutionContext)
  {
    // The reference is stored as given and shared with the caller, so changes to that context show
    // through this wrapper.
    mScenarioExecutionContext =  pScenarioExecutionContext;
  }
  
  /**
   * Returns the ScenarioExecutionContext that has been wrapped.
   */
  public ScenarioExecutionContext getScenarioExecutionContext() {
    // The conversion factory calls this to unwrap, instead of wrapping this object again.
    return mScenarioExecutionContext;
  }  

  public boolean isIndividual() {
    return getScenarioExecutionContext().isIndividual();
  }

  public RepositoryItem getProcessInstance() {
    // A process instance here is the scenario instance.
    return getScenarioExecutionContext().getScenarioInstance();
  }

  public RepositoryItem getSubject() {
    // The subject is the scenario's profile item.
    return getScenarioExecutionContext().getProfile();
  }

  public String getMessageType() {
    return getScenarioExecutionContext().getMessageType();
  }

  public Object getMessage() {
    return getScenarioExecutionContext().getMessage();
  }

  public DynamoHttpServletRequest getRequest() {
    return getScenarioExecutionContext().getRequest();
  }

  public DynamoHttpServletResponse getResponse() {
    return getScenarioExecutionContext().getResponse();
  }

  public Object resolveName(String pName) {
    // Component name lookups go to the wrapped context, since the scenario context is itself a
    // name resolver.
    return getScenarioExecutionContext().resolveName(pName);
  }

  public Object resolveName(ComponentName pComponentName) {
    return getScenarioExecutionContext().resolveName(pComponentName);
  }

  public Site getSite() {
    return getScenarioExecutionContext().getSite();
  }

  /**
   * Returns the string form of the wrapped ScenarioExecutionContext.
   *
   * @see Object#toString
   */
  @Override
  public String toString() {
    // The wrapper prints the same text as the context it wraps.
    return getScenarioExecutionContext().toString();
  }
}
