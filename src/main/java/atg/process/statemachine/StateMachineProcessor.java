package atg.process.statemachine;

import atg.process.ProcessException;
import atg.service.dynamo.LangLicense;

import java.util.List;
import java.util.ResourceBundle;

/**
 * Processes state machine definitions; currently this reassigns the ids of all states and
 * transitions.
 */

public final class StateMachineProcessor {
    //----------------------------------
    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/process/statemachine/StateMachineProcessor.java#2 $$Change: 651448 $";

    //----------------------------------
    // STATIC MEMBERS
    //----------------------------------

    static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";
    private static ResourceBundle sResourceBundle;
    static final int ID_START_INDEX = 1;

    //----------------------------------
    // CONSTRUCTORS
    //----------------------------------

    public StateMachineProcessor() {
        // Loads the shared bundle when the first instance is created. processStateMachine is
        // static and does not need it.
        getResourceBundle();
    }

    //-------------------------------------

    protected synchronized static ResourceBundle getResourceBundle() {
        // Synchronized so that concurrent callers load the bundle only once.
        if (sResourceBundle == null)
            sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());
        return sResourceBundle;
    }

    //----------------------------------
    // PUBLIC METHODS
    //----------------------------------
    /**
     * Processes the given state machine by reassigning the IDs of its states and transitions.
     */

    public static void processStateMachine(StateMachine pStateMachine, int pVersion)
        throws ProcessException {
        reassignIds(pStateMachine);
    }

    //----------------------------------
    // SEMIPRIVATE STATIC METHODS
    //----------------------------------

    /**
     * This method reassigns unique IDs to each state and transition in the state machine. ID's are
     * assigned by iterating through the states, and numbering each state and its transitions. The
     * numbers start at 1 and are each assigned in order of iteration.
     * 
     */

    static void reassignIds(StateMachine pStateMachine) {
        // State IDs run from 1 across the whole machine.
        int stateIdIndex = 1;
        List states = pStateMachine.getStates();
        int numStates = states.size();

        // Iterate through every state and assign the correct id
        for (int i = 0; i < numStates; i++) {
            State state = (State) states.get(i);
            // setId goes through updateStateId, so the machine's ID map is rekeyed as each state
            // is renamed. The name map is not touched.
            state.setId((new Integer(stateIdIndex)).toString());
            stateIdIndex++; // Now set the index for the state's transitions

            // Transition IDs restart at 1 for each state. For example, with states A (two
            // transitions) and B (one), A gets "1" with transitions "1" and "2", and B gets "2"
            // with transition "1".
            int transitionIdIndex = 1;
            List transitions = state.getTransitions();
            int numTransitions = transitions.size();
            for (int j = 0; j < numTransitions; j++) {
                Transition transition = (Transition) transitions.get(j);
                transition.setId((new Integer(transitionIdIndex)).toString());
                transitionIdIndex++;
            }
        }
    }
}
