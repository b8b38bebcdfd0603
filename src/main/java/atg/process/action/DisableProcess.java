package atg.process.action;

import atg.core.util.ResourceUtils;
import atg.process.ProcessConstants;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.ProcessUtils;
import atg.process.dms.ProcessMessageSource;
import atg.repository.RepositoryItem;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 * Disables the current process by firing a disable process message.
 */
public class DisableProcess extends ActionImpl 
                            implements ActionConstants, ProcessConstants {
  
  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/process/action/DisableProcess.java#2 $$Change: 651448 $";

  static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME,
      LangLicense.getLicensedDefault());
  
  /**
   * configure sets this; executeAction needs it set before it runs.
   */
  ProcessMessageSource mProcessMessageSource;
  
  /**
   * Gets the configuration object as an instance of the DisableProcessConfiguration.
   * @param pConfiguration the configuration object for the action, which should be
   * an instance of a DisableProcessConfiguration
   */
  public void configure (Object pConfiguration) throws ProcessException {
    // A configuration of any other type throws ClassCastException.
    DisableProcessConfiguration config = 
      (DisableProcessConfiguration)pConfiguration;
    mProcessMessageSource = config.getProcessMessageSource();
    if (mProcessMessageSource == null) {
      Object args[] = { getActionName() };
      throw new ProcessException(ResourceUtils.getMsgResource("disableProcessNoProcessMessageSource",
                                                              MY_RESOURCE_NAME,
                                                              sResourceBundle,
                                                              args));
    }
  }
  
  /**
   * Fires a disable process message for the process of the given context's
   * process instance.
   */
  protected void executeAction (ProcessExecutionContext pContext) throws ProcessException {
    RepositoryItem instance = pContext.getProcessInstance();
    // The process name is read from the process instance item's processName property.
    String processName = (String)ProcessUtils.getNonNullPropertyValue(instance,"processName",String.class);
    mProcessMessageSource.fireDisableProcessMessage(processName);
  }
  
  /**
   * This overrides the default implementation for
   * {@link ActionImpl#execute(ProcessExecutionContext[])}.  Since all the
   * contexts share the same process, the action is executed only once, for
   * the first context; if it fails, all contexts are reported as failed.
   */
  public void execute (ProcessExecutionContext[] pContexts) throws ActionException {
    try {
      // Only the first context is executed; the rest aren't. An empty array throws
      // ArrayIndexOutOfBoundsException. The single-context execute is inherited, so each call
      // there fires its own message.
      executeAction(pContexts[0]);
    }
    catch (ProcessException e) {
      // On failure every context is reported, not just the first. For example, four contexts give
      // four infos, and the exception keeps ERROR_RESPONSE_DEFAULT.
      FailedActionInfo[] infos = new FailedActionInfo[pContexts.length];
      for (int i=0; i<infos.length; i++) {
        infos[i] = new FailedActionInfo(pContexts[i]);
      }
      throw new ActionException(infos);
    }
  }
  
  /**
   * @return the name associated with this action: disableProcess
   */
  public String getActionName () {
    return "disableProcess";
  }    
}
