package atg.process.statemachine;

import atg.process.action.Action;
import atg.process.action.ActionImpl;
import atg.process.filter.Filter;
import atg.service.dynamo.LangLicense;

import java.util.Map;
import java.util.ResourceBundle;

/**
 * This class represents a TransitionAction to be performed when a corresponding
 * Transition is fired. It holds the Action to execute, the ID of the element it
 * belongs to, the name to record for it, a parameters Map and a filter.
 */

public class TransitionAction {
  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/statemachine/TransitionAction.java#2 $$Change: 651448 $";

  /**
   * Resource bundle name.
   **/
  
  static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";
  
  /**
   * Resource bundle for the licensed default locale, loaded lazily.
   **/
  static private ResourceBundle sResourceBundle = null;
  
/**
 * Loads the resource bundle on first use and returns it.
 */
protected static synchronized ResourceBundle getResourceBundle() {
	// synchronized makes concurrent first calls load the bundle once. Later calls return the
	// cached instance.
	if(sResourceBundle == null) {
	  sResourceBundle = 
	    ResourceBundle.getBundle(MY_RESOURCE_NAME,
	      LangLicense.getLicensedDefault());
	}
	return sResourceBundle;
}
      
    //-------------------------------------
    /**
     * The ID of the Element associated with this TransitionAction.
     */
    String mElementId;

    //-------------------------------------
    /**
     * The name to record against an event for this Action.
     */
    String mActionName;

    //-------------------------------------
    /**
     * The Action associated with this TransitionAction.
     */
    Action mAction;
 
    //-------------------------------------
    /**
     * Parameters that customize the action's behaviour.
     */
    Map mParameters;

    //-------------------------------------
    /**
     * Filter associated with this action.
     */
    Filter mFilter = Filter.TRUE;
    
    //-------------------------------------
    /**
     * Creates a TransitionAction. 
     *
     * @param pElementId the ID of the element that the action is
     *        associated with.
     * @param pActionName the name to use when recording against an event
     *        for this Action.
     * @param pAction the Action to execute.
     * @param pParameters a Map containing the parameter values.
     */
    
    public TransitionAction(String pElementId, String pActionName,
      Action pAction, Map pParameters) {
      setElementId(pElementId);
      setActionName(pActionName);
      setAction(pAction);
      setParameters(pParameters);
      // Loading at construction makes a missing bundle surface as a MissingResourceException when
      // the action is created.
      getResourceBundle();
    }

    //-------------------------------------
    /**
     * Creates a TransitionAction. 
     *
     * @param pElementId the ID of the element that the action is
     *        associated with.
     * @param pActionName the name to use when recording against an event
     *        for this Action.
     * @param pAction the Action to execute.
     * @param pParameters a Map containing the parameter values.
     * @param pFilter the filter of this action. May be null (meaning "true").
     */
    
    public TransitionAction(String pElementId, String pActionName,
      Action pAction, Map pParameters,
      Filter pFilter){
      // The chained constructor leaves the filter at Filter.TRUE, and the next line replaces it.
      // The repeated bundle call only returns the cached instance.
      this(pElementId, pActionName, pAction, pParameters);
      setFilter(pFilter);
      getResourceBundle();
    }

    //-------------------------------------
    /**
     * Get the ID of the Element associated with this TransitionAction.
     */

    public String getElementId() {
      return mElementId;
    }

    //-------------------------------------
    /**
     * Set the ID of the Element associated with this TransitionAction.
     */
    
    public void setElementId(String pElementId) {
      mElementId = pElementId;
    }

    //-------------------------------------
    /**
     * Get the name to record against an event for this Action.
     */

    public String getActionName() {
      return mActionName;
    }

    //-------------------------------------
    /**
     * Set the name to record against an event for this Action.
     */
    
    public void setActionName(String pActionName) {
      mActionName = pActionName;
    }

    //-------------------------------------
    /**
     * Get the Action to execute.
     */

    public Action getAction() {
      return mAction;
    }

    //-------------------------------------
    /**
     * Set the Action to execute.
     */
    
    public void setAction(Action pAction) {
      mAction = pAction;
    }

    //-------------------------------------
    /**
     * Get the parameter Map to use during execution.
     */

    public Map getParameters() {
      return mParameters;
    }

    //-------------------------------------
    /**
     * Set the parameter Map to use during execution.
     */
    
    public void setParameters(Map pParameters) {
      mParameters = pParameters;
    }
    
    //-------------------------------------
    /**
     * Returns the Filter of this action.
     */
    
    public Filter getFilter() {
      return mFilter;
    }

    //-------------------------------------
    /**
     * Sets the Filter of this action; null means TRUE.
     */
    
    public void setFilter(Filter pFilter) {
      // Keeping the filter non-null lets toString and callers use it without a null check and skip
      // the default by identity.
      mFilter = (pFilter == null) ? Filter.TRUE : pFilter;
    }    

    //-------------------------------------
    /**
     * Returns a printable version of the Action.
     *
     * @return A printable version of the Action.
     */
  
    public String toString() {
      StringBuffer buf = new StringBuffer();
      Action action = getAction();
      // An ActionImpl is printed with the recorded action name. Other actions use their own
      // toString.
      if(action instanceof ActionImpl) {
        buf.append(((ActionImpl)action).toString(getActionName()));
      } else {
        buf.append(action.toString());
      }
      Filter filter = getFilter();
      // Only the shared Filter.TRUE instance is omitted. Other filter text is appended right after
      // the action, with no separator.
      if(filter != Filter.TRUE){
        buf.append(filter);
      }
      return(buf.toString());
    }
}
