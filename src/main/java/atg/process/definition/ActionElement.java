package atg.process.definition;

import atg.process.action.Action;
import atg.process.action.ActionImpl;
import atg.service.dynamo.LangLicense;

import java.util.Map;
import java.util.ResourceBundle;

/**
 * 
 * An action element for a process.
 *
 */

public class ActionElement extends Element {
  //---------------------------------------------------------------------------
  // constants
  //---------------------------------------------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/definition/ActionElement.java#2 $$Change: 651448 $"; //$NON-NLS-1$

  /**
   * Loaded once at class initialization in the licensed default locale. If the bundle cannot be
   * found, getBundle throws and this class fails to initialize.
   */
  static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";
  private static ResourceBundle sResourceBundle = java.util.ResourceBundle.getBundle(MY_RESOURCE_NAME,
      LangLicense.getLicensedDefault());

  //---------------------------------------------------------------------------


  String mActionName;
  /**
   * The action, the parameter map and the name are held by reference and are shared with any copy.
   */
  Action mAction;
  Map mParameters;
  boolean mTerminal = false;



   /**
   * Construct an action
   */

  public ActionElement (String pActionName, Action pAction, Map pParameters, boolean pTerminal)
  {
    // call super
    
    super ();

    // fill the rest in
    
    setActionName (pActionName);
    // These setters are public and overridable. A subclass override runs before that subclass's
    // own field initializers.
    setAction (pAction);
    setParameters (pParameters);
    setTerminal (pTerminal);
 }

   /**
   * Construct an action with a PDL Id.
   */

  public ActionElement (String pPDLId, String pActionName, Action pAction, Map pParameters, boolean pTerminal)
  {
    // call super
    
    super (pPDLId);
    
    // fill the rest in
    
    setActionName (pActionName);
    setAction (pAction);
    setParameters (pParameters);
    setTerminal (pTerminal);
  }

  // -------------------------------------
  // accessors
  // -------------------------------------

  /**
   * Get the name of the action.
   * @return a <code>String</code> value
   */

  public String getActionName() {
    return mActionName;
  }

  /**
   * Set the name of the action.
   * @param pActionName a <code>String</code> value
   */

  public void setActionName (String pActionName) {
    mActionName = pActionName;
  }

  
  /**
   * Get the action for this action element.
   * @return an atg.process.action.Action
   */

  public Action getAction () {
    return mAction;
  }

  /**
   * Set the action for this ActionElement.
   * @param pAction the new action
   */

  public void setAction (Action pAction) {
    mAction = pAction;
  }

  
  /**
   * Get the parameters for the action.
   * @return a map of parameters
   */

  public Map getParameters() {
    return mParameters;
  }

  /**
   * Set the parameters for the action.
   * @param pParameters a map of parameters
   */

  public void setParameters (Map pParameters) {
    mParameters = pParameters;
  }
  
  
  /**
   * Returns the terminal state of the action.
   * @return boolean
   */

  public boolean isTerminal() {
    return mTerminal;
  }

  /**
   * Marks the action as being terminal (ie: the end of a path)
   * @param pTerminal 
   */

  public void setTerminal (boolean pTerminal) {
    mTerminal = pTerminal;
  }
 
  // -------------------------------------
  // method to copy this element into a new element of the same type
  // -------------------------------------

  /**
   * Create a copy of this element.
   * @return an Element
   */
  
  public Element copy() {
    // The copy shares the action and the parameter map with this element. initFrom then brings
    // over the id, the PDL id and the same attribute map.
    Element copy = new ActionElement ( getActionName(), getAction (), getParameters (), isTerminal ());
    copy.initFrom (this);
    return copy;
  } 

  // -------------------------------------
  /**
   * Return a String representation of this element.
   */

  String toString(String pIndent) {
    StringBuffer buf = new StringBuffer();
    buf.append (pIndent);
    buf.append (getDisplayName());
    buf.append (": action ");
    Action action = getAction();
    // getAction() must not be null here. ActionImpl formats itself using the action name, while
    // any other Action uses its plain toString.
    if (action instanceof ActionImpl) {
      buf.append(((ActionImpl)action).toString (getActionName ()));
    } else {
      buf.append(action.toString());
    }
    return buf.toString();
  }
  
  
}
