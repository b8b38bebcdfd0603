package atg.process.statemachine;

import atg.service.dynamo.LangLicense;
import atg.service.scheduler.Schedule;

import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * This represents the initial state in a state machine. The state machine is launched by the
 * first of this state's schedules.
 */

public class InitialState extends WaitingState {
    //-------------------------------------
    /**
     * Class version string
     */

    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/process/statemachine/InitialState.java#2 $$Change: 651448 $";

    static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";
    private static ResourceBundle sResourceBundle =
        ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

    //----------------------------------
    // CONSTRUCTORS
    //----------------------------------
    /**
     * Initializes a new InitialState with the given id and within the given StateMachine. Also sets
     * the initial state within the StateMachine.
     */

    public InitialState(String pId, StateMachine pStateMachine) {
        super(pId, pStateMachine);
        // super has already added this state to the machine, so it is registered before it becomes
        // the initial state. Each new InitialState replaces the machine's previous initial state.
        pStateMachine.setInitialState(this);
    }

    //----------------------------------
    // PUBLIC METHODS
    //----------------------------------

    /**
     * Returns the schedule that should launch the state machine.
     */

    public Schedule getSchedule() {
        // Handles both a null set and an empty one by returning null.
        Set myScheds = getSchedules();
        if (myScheds == null) return null;

        Iterator iter = myScheds.iterator();
        // "First" means first in the set's iteration order. Which schedule that is depends on the
        // Set implementation.
        if (iter.hasNext()) return (Schedule) iter.next();
        return null;
    }

    //----------------------------------

    /**
     * Returns the transition associated with the schedule which launches the state machine.
     */

    public Transition getTransition() {
        Schedule sched = getSchedule();
        // With no schedule there is no launching transition, so this returns null instead of
        // passing null on.
        if (sched == null) return null;
        return getScheduleTransition(sched);
    }
}
