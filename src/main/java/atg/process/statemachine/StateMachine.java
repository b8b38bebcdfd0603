package atg.process.statemachine;

import atg.service.dynamo.LangLicense;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * A StateMachine is a named collection of states, one of which may be its initial state.
 */

public class StateMachine {
    //----------------------------------
    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/process/statemachine/StateMachine.java#2 $$Change: 651448 $";

    static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";
    private static ResourceBundle sResourceBundle =
        ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

    //----------------------------------
    // MEMBER VARIABLES
    //----------------------------------

    String mName;
    InitialState mInitialState;
    /**
     * Every state appears in the list and is keyed in both maps by its ID and name at the time it
     * was added.
     */
    List mStates = new ArrayList();
    Map mStateIdMap = new HashMap();
    Map mStateNameMap = new HashMap();

    //----------------------------------
    // CONSTRUCTORS
    //----------------------------------
    /**
     * Initializes a new State Machine with the given name.
     */

    public StateMachine(String pName) {
        setName(pName);
    }

    //----------------------------------
    // PUBLIC METHODS
    //----------------------------------

    /**
     * The name the state machine
     */

    public String getName() {
        return mName;
    }

    //----------------------------------

    /**
     * Sets the name of the state machine.
     */

    public void setName(String pName) {
        mName = pName;
    }

    //----------------------------------

    /**
     * This is the initial state of the state machine.
     */

    public InitialState getInitialState() {
        return mInitialState;
    }

    //----------------------------------

    /**
     * Sets the initial state of the state machine.
     */

    public void setInitialState(InitialState pInitialState) {
        mInitialState = pInitialState;
    }

    //----------------------------------

    /**
     * Returns the state within this state Machine with the given id, or null if no state with the
     * given ID exists.
     */

    public State getState(String pStateId) {
        return (State) mStateIdMap.get(pStateId);
    }

    //----------------------------------

    /**
     * Add a state to this state machine.
     */

    void addState(State pState) {
        mStates.add(pState);
        // A duplicate ID or name replaces the earlier map entry, but the list keeps both states.
        mStateIdMap.put(pState.getId(), pState);
        mStateNameMap.put(pState.getName(), pState);
    }

    //----------------------------------

    /**
     * Update the id of the given state. This is necessary because the id of a state can change over
     * time.
     */

    void updateStateId(State pState, String pOldStateId) {
        String newStateId = pState.getId();
        State oldState = getState(pOldStateId);
        // The old key is removed only when the state under it now carries the new ID, meaning it
        // is the state being renamed. An entry that another state holds under the old ID stays.
        if (oldState.getId().equals(newStateId)) mStateIdMap.remove(pOldStateId);

        mStateIdMap.put(newStateId, pState);
    }

    //----------------------------------

    /**
     * Returns the list of states within this state machine. This list must be kept in sync with the
     * state id map.
     */

    public List getStates() {
        // These are the live collections. Changing them directly skips addState and updateStateId,
        // which keep them in step.
        return mStates;
    }

    //----------------------------------

    /**
     * Returns the id map of states within the state machine. This map must be kept in sync with
     * the state list.
     */

    public Map getStateIdMap() {
        return mStateIdMap;
    }

    //----------------------------------

    /**
     * Returns the name map of states within the state machine. This map must be kept in sync with
     * the state list.
     */

    public Map getStateNameMap() {
        return mStateNameMap;
    }

    //----------------------------------
    // PUBLIC OVERRIDE METHODS
    //----------------------------------
    /**
     * Returns a formatted string with all the information the state machine.
     */

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("StateMachine ");
        buf.append(getName());
        buf.append(":");
        List states = getStates();
        int numStates = states.size();
        for (int i = 0; i < numStates; i++) {
            State state = (State) states.get(i);
            buf.append("\n");
            // States print in the order they were added, each indented by two spaces.
            buf.append(state.toString("  "));
        }

        return buf.toString();
    }
}
