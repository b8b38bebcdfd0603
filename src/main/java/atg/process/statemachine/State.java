package atg.process.statemachine;

import atg.service.dynamo.LangLicense;

import java.util.List;
import java.util.ResourceBundle;

/**
 * A State represents a single point within a state machine. Each state has an id, a name and
 * belongs to exactly one state machine.
 */

public abstract class State {
    //----------------------------------
    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/process/statemachine/State.java#2 $$Change: 651448 $";

    static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";
    private static ResourceBundle sResourceBundle =
        ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

    //----------------------------------
    // MEMBER VARIABLES
    //----------------------------------

    String mId;
    String mName;
    StateMachine mStateMachine;

    //----------------------------------
    // CONSTRUCTORS
    //----------------------------------
    /**
     * Initializes a new State with the given id, which is also used as its name, and adds it to
     * the given state machine.
     */

    public State(String pId, StateMachine pStateMachine) {
        // The name and ID must be set before addState, because addState keys both machine maps by
        // getName() and getId(). The state machine must not be null.
        setName(pId);
        mId = pId;
        mStateMachine = pStateMachine;
        mStateMachine.addState(this);
    }

    //----------------------------------
    // PUBLIC METHODS
    //----------------------------------

    /**
     * The State id
     */

    public String getId() {
        return mId;
    }

    //----------------------------------

    /**
     * Sets the id of the state
     */

    public void setId(String pId) {
        String oldId = mId;
        mId = pId;

        // Only the machine's ID map is updated here. The name map and the state list are left as
        // they are.
        mStateMachine.updateStateId(this, oldId);

    }

    //----------------------------------

    /**
     * User-friendly name for the state
     */

    public String getName() {
        return mName;
    }

    //----------------------------------

    /**
     * Sets the name of the state
     */

    public void setName(String pName) {
        // Changing the name later does not rekey the machine's name map.
        mName = pName;
    }

    //----------------------------------

    /**
     * The state machine which contains this state
     */

    public StateMachine getStateMachine() {
        return mStateMachine;
    }

    //----------------------------------

    /**
     * The transitions going out of this state
     */

    public abstract List getTransitions();

    //----------------------------------

    /**
     * Returns the id of the state followed by its name in brackets.
     */

    public String getDisplayName() {
        // For example, ID "2" with name "start" gives "2[start]".
        return getId() + '['+getName()+']';
    }

    //----------------------------------
    // PUBLIC OVERRIDE METHODS
    //----------------------------------

    /**
     * Returns a formatted string with all the information about the state
     */

    public String toString() {
        return toString("");
    }

    //----------------------------------
    // SEMIPRIVATE METHODS
    //----------------------------------

    String toString(String pIndent) {
        return pIndent + getDisplayName();
    }
}
