package atg.process.statemachine;

import atg.process.filter.Filter;
import atg.service.dynamo.LangLicense;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * This class represents a State transition.  A transition
 * is executed when its guard condition has been satisfied.
 *
 * When a transition is executed, zero or more TransitionActions are
 * invoked. It is the responsibility of the TransitionActions to
 * perform the desired actions at a given state transition.
 *
 * This class is for internal use only.
 *
 */

public class Transition {

    //-------------------------------------
    /**
     * Class version string
     */
    
    public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/process/statemachine/Transition.java#2 $$Change: 651448 $";

    //-------------------------------------

    /**
     * Resource bundle name.
     **/
    static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";

    /**
     * Resource bundle for the licensed default locale.
     **/
    static private ResourceBundle sResourceBundle = 
      ResourceBundle.getBundle(MY_RESOURCE_NAME,
	  LangLicense.getLicensedDefault());
        
    //-------------------------------------
    /**
     * ID of the transition
     */
    String mId = null;

    //-------------------------------------
    /**
     * Guard condition of this transition. The guard condition
     * can be used to customize the behavior of the transition.
     */
    Filter mGuardCondition = Filter.TRUE;
 
    //-------------------------------------
    /**
     * Boolean which determines if the transition can be executed
     * repeatedly.
     */
    boolean mRecurring = false;

    //-------------------------------------
    /**
     * A List of actions to perform when this Transition is executed.
     */
    List mTransitionActions;
    
    //-------------------------------------
    /**
     * The State that this Transition points to.
     */
    State mTargetState;
    
    //-------------------------------------
    /**
     * Creates an unregistered transition with a guard condition
     * of TRUE.
     */
    
    public Transition() {
    }
    
    //-------------------------------------
    /**
     * Creates an unregistered transition with the given guard condition.
     *
     * @param pGuardCondition the guard condition for this transition.
     */
    
    public Transition(Filter pGuardCondition) {
      // The setter turns null into Filter.TRUE.
      setGuardCondition(pGuardCondition);
    }
    
    //-------------------------------------
    /**
     * Creates an unregistered transition with the given recurring condition.
     *
     * @param pRecurring repeat this transition if guard condition
     * holds true
     */
    
    public Transition(boolean pRecurring) {
      setRecurring(pRecurring);
    }
    
    //-------------------------------------
    /**
     * Creates an unregistered transition with the given guard condition.
     *
     * @param pGuardCondition the guard condition for this transition.
     * @param pRecurring repeat this transition if guard condition
     * holds true
     */
    
    public Transition(Filter pGuardCondition, boolean pRecurring) {
      // Chaining reuses the null-to-TRUE normalization of the one-argument constructor before the
      // recurring flag is set.
      this(pGuardCondition);
      setRecurring(pRecurring);
  }

    //-------------------------------------
    /**
     * Returns the ID of the transition.
     */

    public String getId() {
      return mId;
    }

    //-------------------------------------
    /**
     * Sets the ID of the transition.
     */
    
    public void setId(String pId) {
      mId = pId;
    }

    //-------------------------------------
    /**
     * Returns the guard condition associated with this transition.
     */
    
    public Filter getGuardCondition() {
      return mGuardCondition;
    }

    //-------------------------------------
    /**
     * Sets the guard condition for this transition.
     *
     * @param pGuardCondition the guard condition for this transition.
     */
    
    public void setGuardCondition(Filter pGuardCondition) {
      // The guard is never null, so callers need no null check. toString can also omit the default
      // guard by identity.
      mGuardCondition = (pGuardCondition == null) ? Filter.TRUE : pGuardCondition;
    }

    //-------------------------------------
    /**
     * Returns a boolean indicating if this a recurring transition.
     */
    
    public boolean isRecurring() {
      return mRecurring;
    }

    //-------------------------------------
    /**
     * Sets the recurring status for this transition.
     *
     * @param pRecurring boolean indicating if this a recurring transition.
     */
    
    public void setRecurring(boolean pRecurring) {
      mRecurring = pRecurring;
    }

    //-------------------------------------
    /**
     * Adds a TransitionAction to this Transition.
     *
     * @param pTransitionAction the TransitionAction to add.
     */
  
    public void addTransitionAction(TransitionAction pTransitionAction) {
      // The list is created on first add. Until then the accessors treat the transition as having
      // no actions.
      if (mTransitionActions == null) {
        mTransitionActions = new ArrayList();
      }
      mTransitionActions.add(pTransitionAction);
    }

    //-------------------------------------
    /**
     * Removes a TransitionAction from this Transition.
     *
     * @param pTransitionAction the TransitionAction to remove.
     */
  
    public void removeTransitionAction(TransitionAction pTransitionAction) {
      if (mTransitionActions != null) {
        // List.remove(Object) drops only the first equal entry. Removing an absent action, or
        // removing with no list, does nothing.
        mTransitionActions.remove(pTransitionAction);
      }
    }

    //-------------------------------------
    /**
     * Returns the number of TransitionActions on the Transition
     *
     * @return the number of TransitionActions found on the Transition.
     */
  
    public int getNumTransitionActions() {
      if (mTransitionActions == null) {
        return 0;
      } else {
        return mTransitionActions.size();
      }
    }
  
    //-------------------------------------
    /**
     * Returns a TransitionAction by index.
     *
     * @return the TransitionAction found on the Transition.
     */
  
    public TransitionAction getTransitionAction(int pIndex) {
      // With no list, any index returns null. Otherwise an index outside 0..size-1 throws
      // IndexOutOfBoundsException.
      if (mTransitionActions == null) {
        return null;
      } else {
        return(TransitionAction) mTransitionActions.get(pIndex);
      }
    }

    //-------------------------------------
    /**
     * Returns the target State.
     */
    
    public State getTargetState() {
      return mTargetState;
    }

    //-------------------------------------
    /**
     * Set the target State.
     */
    
    public void setTargetState(State pTargetState) {
      mTargetState = pTargetState;
    }

    //-------------------------------------
    /**
     * Returns a printable version of the Transition.
     *
     * @return a String representation of the Transition.
     */
  
    public String toString() {
      // A TRUE guard, recurring flag, target "S2" and one action "act" give " recurring --> S2:
      // act". A non-recurring transition with no actions gives " --> S2:".
      StringBuffer buf = new StringBuffer();
      Filter guardCondition = getGuardCondition();

      // Only the shared Filter.TRUE instance is left out. Another filter prints even if it is
      // always true.
      if(guardCondition != Filter.TRUE){
        buf.append(guardCondition);
      }
      if(isRecurring()){
        buf.append(" recurring");
      }
      buf.append(" --> ");
      State targetState = getTargetState();
      buf.append((targetState == null) ? "null" : targetState.getDisplayName());
      buf.append(":");

      int numActions = getNumTransitionActions();
      
      for(int i=0; i<numActions; i++){
        buf.append(" ");
        buf.append(getTransitionAction(i).toString());
      }
      return buf.toString();      
    }

}
