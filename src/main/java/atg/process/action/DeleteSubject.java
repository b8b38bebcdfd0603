package atg.process.action;

import atg.core.util.ResourceUtils;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.repository.MutableRepository;
import atg.repository.RepositoryException;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 * Removes the subject of a process instance from the configured subject
 * repository, then reports the process instance as deleted.
 */
public class DeleteSubject extends ActionImpl
                           implements  ActionConstants
{
  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/process/action/DeleteSubject.java#2 $$Change: 651448 $";

  static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME,
      LangLicense.getLicensedDefault());

  /**
   * The repository to use when removing the subject
   */
  MutableRepository mSubjectRepository;

  /**
   * The repository item descriptor to use when removing the subject
   */
  String mSubjectType;

  /**
   * Gets the configuration object as an instance of the DeleteSubjectConfiguration.
   * @param pConfiguration the configuration object for the action, which should be
   * an instance of a DeleteSubjectConfiguration
   */
  public void configure (Object pConfiguration) throws ProcessException {
    // A configuration of any other type throws ClassCastException, and a null configuration fails
    // on the next line.
    DeleteSubjectConfiguration config = (DeleteSubjectConfiguration)pConfiguration;

    // Each field is assigned before it is checked. A configure that fails on the subject type
    // still leaves the new repository in place.
    mSubjectRepository = config.getSubjectRepository();
    if (mSubjectRepository == null) {
      Object args[] = { getActionName() };
      throw new ProcessException(ResourceUtils.getMsgResource("deleteSubjectNoSubjectRepository",
                                                              MY_RESOURCE_NAME,
                                                              sResourceBundle,
                                                              args));
    }

    mSubjectType = config.getSubjectType();
    if (mSubjectType == null) {
      Object args[] = { getActionName() };
      throw new ProcessException(ResourceUtils.getMsgResource("deleteSubjectNoSubjectType",
                                                              MY_RESOURCE_NAME,
                                                              sResourceBundle,
                                                              args));
    }
  }

  /**
   * Removes the subject associated with the indicated context.
   */
  protected void executeAction (ProcessExecutionContext pContext) throws ProcessException {
    // configure must have run first so that the repository and subject type are set.
    String subjectId = pContext.getSubject().getRepositoryId();
    try {
      mSubjectRepository.removeItem(subjectId, mSubjectType);
    }
    catch (RepositoryException e) {
      // Wrapping in ProcessException lets ActionImpl.execute turn this failure into an
      // ActionException with a FailedActionInfo.
      throw new ProcessException(e.toString(),e);
    }
  }

  /**
   * This overrides the default implementation for {@link ActionImpl}, which catches
   * the ProcessException and builds an ActionException.  This one then throws an
   * ActionException with the error response ActionConstants.ERROR_RESPONSE_INSTANCE_DELETED.
   */
  public void execute (ProcessExecutionContext pContext) throws ActionException {
    // If deletion fails, super.execute throws and the lines below are skipped. On success an
    // ActionException is thrown anyway, so this method never returns normally.
    super.execute(pContext);
  
    //Throw an action exception that indicates the process instance has been deleted.

    throw new ActionException(new FailedActionInfo(pContext), ERROR_RESPONSE_INSTANCE_DELETED);
  }

  /**
   * This overrides the default implementation for
   * {@link ActionImpl}, which catches the ProcessException and builds an
   * ActionException.  This one then throws an ActionException with the error
   * response ActionConstants.ERROR_RESPONSE_INSTANCE_DELETED.
   */
  public void execute (ProcessExecutionContext[] pContexts) throws ActionException {
    // If any context fails, the exception from super propagates with only the failed contexts and
    // the default response, and the loop below doesn't run.
    super.execute(pContexts);
    
    // Throw an action exception that indicates the process instances have
    // been deleted.
    FailedActionInfo[] infos = new FailedActionInfo[pContexts.length];
    // One info per context, all flagged as deleted; for example, three contexts give three infos.
    for (int i=0; i<infos.length; i++) {
      infos[i] = new FailedActionInfo(pContexts[i]);
    }
    throw new ActionException(infos, ERROR_RESPONSE_INSTANCE_DELETED);
  }
  
  /**
   * @return the name associated with this action: deleteSubject
   */
  public String getActionName () {
    return "deleteSubject";
  }
}
