package atg.markers.bp;

import atg.markers.MarkerException;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.RepositoryItem;

/**
 *
 * This service provides access to the core business process functionality,
 * with methods that allow a calling object to add and remove business
 * process stages and to test for them.
 *
 *
 */
public class BusinessProcessServices
  extends GenericService
  implements BusinessProcessConstants
{
  //-------------------------------------
  /**
   * Class version string
   */
  public static String  CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/markers/bp/BusinessProcessServices.java#2 $$Change: 651448 $";

  /**
   * This must be set before any stage method is called, because each method calls straight through
   * it.
   */
  protected BusinessProcessManager mBusinessProcessManager;

  /**
   * Defines the marker manager which is manipulated by this instance of the
   * service
   */
  public BusinessProcessManager getBusinessProcessManager(){
    return mBusinessProcessManager;
  }

  /**
   * @see getBusinessProcessManager
   */
  public void setBusinessProcessManager(BusinessProcessManager pBusinessProcessManager){
    mBusinessProcessManager = pBusinessProcessManager;
  }

  /**
   * Startservice
   */
  @Override
  public void doStartService ()
    throws ServiceException
  {
    // business process manager
    if (getBusinessProcessManager() == null) {
    }

  }


  /**
   * Add a business process marker with the specified name.
   * Returns true if the marker was added; otherwise returns false.
   */
  public boolean addBusinessProcessStage (
    String pBusinessProcessName,
    String pBusinessProcessStage)
    throws BusinessProcessException,
           MarkerException
  {
    // Whether a marker is created is decided entirely by the manager.
    RepositoryItem marker =
      getBusinessProcessManager().addBusinessProcessStage(pBusinessProcessName,
      pBusinessProcessStage);
    // A non-null marker item means the stage was added; null is reported as false.
    if (marker != null) {
      return true;
    }
    return false;
  } // end method addBusinessProcessStage

  /**
   * Removes a business process marker from the current item.
   */
  public int removeBusinessProcessStage (
    String pBusinessProcessName,
    String pBusinessProcessStage)
    throws BusinessProcessException,
           MarkerException
  {
    // The manager's removal count is returned unchanged.
    int removed =
    getBusinessProcessManager().removeBusinessProcessStage(pBusinessProcessName,
      pBusinessProcessStage);
    return removed;
  } // end method removeBusinessProcessStage

  /**
   * Determines if a marker of the specified name and value exists.
   */
  public boolean hasBusinessProcessStage(
    String pBusinessProcessName,
    String pBusinessProcessStage)
    throws BusinessProcessException,
           MarkerException
  {
    // The answer is the manager's result, passed through without change.
    boolean hasMarker = 
    getBusinessProcessManager().hasBusinessProcessStage(pBusinessProcessName,
      pBusinessProcessStage);
    return hasMarker;
  } // end method hasBusinessProcessStage


  /**
   * Determines if the most recent stage of the business process having the specified
   * process name and stage is the one specified.
   *
   */
  public boolean matchMostRecentBusinessProcessStage(
    String pBusinessProcessName,
    String pBusinessProcessStage)
    throws BusinessProcessException,
           MarkerException
  {
    // True only when the manager returns a matching marker item; a null result means no match.
    RepositoryItem marker =
    getBusinessProcessManager().matchMostRecentBusinessProcessStage(pBusinessProcessName,
      pBusinessProcessStage);
    if (marker != null) {
      return true;
    }
    return false;
  } // end method matchMostRecentBusinessProcessStage

}
