package atg.workflow.process.action;

import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.action.ActionException;
import atg.process.action.ActionImpl;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 * The declareAsset action. Executing it does nothing.
 */
public class DeclareAsset extends ActionImpl
{
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/process/action/DeclareAsset.java#2 $$Change: 651448 $";

  /**
   * The name of the resource bundle for this package.
   */
  static final String MY_RESOURCE_NAME = "atg.workflow.process.WorkflowProcessResources";
  
  /**
   * A missing bundle fails initialization of this class, even though executing the action does
   * nothing.
   */
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(
      MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  //-------------------------------------
  /**
   * Does nothing.
   */
  protected void executeAction(ProcessExecutionContext pContext)
    throws ProcessException
  {
  } // executeAction()

  //-------------------------------------
  /**
   * Does nothing.
   */
  public void execute(ProcessExecutionContext pContext)
    throws ActionException
  {
  } // execute()

  //-------------------------------------
  /**
   * Does nothing.
   */
  public void execute(ProcessExecutionContext[] pContexts)
    throws ActionException
  {
  } // execute()

  //-------------------------------------
  public String getActionName()
  {
    // This matches the declareAsset element type value in WorkflowDefinitionConstants.
    return "declareAsset";
  }
} // DeclareAsset
