package atg.process.statemachine;

import atg.service.dynamo.LangLicense;
import atg.service.scheduler.Schedule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 *  <p><b>Public export.</b></p>
 * 
 * This state waits for one or more events and performs
 * corresponding transitions.
 * <p>
 * Individual event transitions are used when a message is directed
 * to the specific subject designated for the process instance.
 * <p>
 * Global event transitions match messages of specified types
 * without any special consideration to their destination.
 * <p>
 * In both of those cases, at most one transition is registered
 * per event type; registering another one replaces it.
 * <p>
 * Schedule transitions are triggered based on the evaluation of
 * specific schedules registered with this object.
 * 
 * @beaninfo description: A state that represents the process instance
 * is waiting for one or more events to occur.
 *
 */
public class WaitingState extends State {
    //-------------------------------------
    // class members
    //-------------------------------------

    /**
     *  Class version string
     */
    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/process/statemachine/WaitingState.java#2 $$Change: 651448 $";

    /**
     * Resource bundle name
     */
    static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";

    /**
     * Loaded once when the class is initialized, using the licensed default locale rather than any
     * per-request locale.
     */
    private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(
                MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

    //-------------------------------------
    // member variables
    //-------------------------------------

    /** Registered individual event transitions. */
    Map mIndividualEventTransitions;

    /** Registered global event transitions. */
    Map mGlobalEventTransitions;

    /** Registered schedule transitions. */
    Map mScheduleTransitions;

    //-------------------------------------
    // constructors
    //-------------------------------------

    /**
     * Constructs a state with the specified identifier.
     * @param pId process state id - must be unique within the process
     * @param pStateMachine state machine containing this state
     * @beaninfo description: Constructs a WaitingState with specified identifier.
     */
    public WaitingState(String pId, StateMachine pStateMachine)
    {
        // No transition maps are created here; each stays null until its first add.
        super(pId, pStateMachine);
    }

    //-------------------------------------
    // registration
    //-------------------------------------

    /**
     * Adds an individual event transition to this state.  If a transition
     * had previously been added for the specified event type, it is replaced.
     *
     * @param pEventType event type
     * @param pTransition transition to the state caused by the event
     */
    public void addIndividualEventTransition(String pEventType,
                    Transition pTransition)
    {
        // Created on first add, so a null map means nothing of that kind was ever registered.
        // Every reader below checks for null before using it.
        if (mIndividualEventTransitions == null) {
            mIndividualEventTransitions = new HashMap();
        }
        // HashMap.put replaces an earlier transition for the same event type, so at most one
        // transition per type is kept.
        mIndividualEventTransitions.put(pEventType, pTransition);
    }

    /**
     * Adds a global event transition to this state.  If a transition
     * had previously been added for the specified event type, it is replaced.
     *
     * @param pEventType event type
     * @param pTransition transition to the state caused by the event
     */
    public void addGlobalEventTransition(String pEventType,
                    Transition pTransition)
    {
        if (mGlobalEventTransitions == null) {
            mGlobalEventTransitions = new HashMap();
        }
        mGlobalEventTransitions.put(pEventType, pTransition);
    }

    /**
     * Adds a schedule transition to this state.  If a transition
     * had previously been added for the specified schedule, it is replaced.
     *
     * @param pSchedule schedule
     * @param pTransition transition to the state caused by the schedule
     */
    public void addScheduleTransition(Schedule pSchedule,
                    Transition pTransition)
    {
        if (mScheduleTransitions == null) {
            mScheduleTransitions = new HashMap();
        }
        // Keyed by the Schedule's equals and hashCode, so two equal schedules share one entry and
        // the later transition wins.
        mScheduleTransitions.put(pSchedule, pTransition);
    }

    /**
     * Removes an individual event transition previously added
     * with a call to {@link #addIndividualEventTransition
     * addIndividualEventTransition}.
     *
     * @param pEventType event type
     */
    public void removeIndividualEventTransition(String pEventType)
    {
        // Removing before anything was added does nothing.
        if (mIndividualEventTransitions != null)
            mIndividualEventTransitions.remove(pEventType);
    }

    /**
     * Removes a global event transition previously added
     * with a call to {@link #addGlobalEventTransition
     * addGlobalEventTransition}.
     *
     * @param pEventType event type
     */
    public void removeGlobalEventTransition(String pEventType)
    {
        if (mGlobalEventTransitions != null)
            mGlobalEventTransitions.remove(pEventType);
    }

    /**
     * Removes a schedule transition previously added
     * with a call to {@link #addScheduleTransition
     * addScheduleTransition}.
     *
     * @param pSchedule schedule
     */
    public void removeScheduleTransition(Schedule pSchedule)
    {
        if (mScheduleTransitions != null)
            mScheduleTransitions.remove(pSchedule);
    }

    /**
     * Returns the individual event transition for the specified event type.
     * @param pEventType event type
     *
     * @return transition for event type, or null if none
     */
    public Transition getIndividualEventTransition(String pEventType)
    {
        // Returns null both when no individual transition was ever added and when this type has
        // none, so callers cannot tell the two apart.
        if (mIndividualEventTransitions == null) return null;

        return (Transition) mIndividualEventTransitions.get(pEventType);
    }

    /**
     * Returns the global event transition for the specified event type.
     *
     * @param pEventType event type
     * @return transition for event type, or null if none
     */
    public Transition getGlobalEventTransition(String pEventType)
    {
        if (mGlobalEventTransitions == null) return null;

        return (Transition) mGlobalEventTransitions.get(pEventType);
    }

    /**
     * Returns the schedule transition for the specified schedule.
     *
     * @param pSchedule schedule
     * @return corresponding transition, or null if none
     */
    public Transition getScheduleTransition(Schedule pSchedule)
    {
        if (mScheduleTransitions == null) return null;

        return (Transition) mScheduleTransitions.get(pSchedule);
    }

    /**
     * Returns the set of event types corresponding to individual
     * transitions.
     *
     * @return set of event types
     */
    public Set getIndividualEventTypes()
    {
       // Returns null, not an empty set, when nothing was registered. Otherwise this is the map's
       // live key view: removing from it also removes the transition, and adding to it throws
       // UnsupportedOperationException.
       if (mIndividualEventTransitions == null) return null;
       else return mIndividualEventTransitions.keySet();
    }

    /**
     * Returns the set of event types corresponding to global
     * transitions.
     *
     * @return set of event types
     */
    public Set getGlobalEventTypes()
    {
       if (mGlobalEventTransitions == null) return null;
       else return mGlobalEventTransitions.keySet();
    }

    /**
     * Returns the set of schedules corresponding to scheduled
     * transitions.
     *
     * @return set of schedules
     */
    public Set getSchedules()
    {
       if (mScheduleTransitions == null) return null;
       else return mScheduleTransitions.keySet();
    }

    //-------------------------------------
    // toString conversion
    //-------------------------------------

    /**
     * Appends a set of keyed-transitions (event type or schedule -
     * transition) to an stringbuffer.  For use by the toString() method.
     *
     * @param pTransitionEntries set of Map.Entry elements
     * @param pBuffer to hold the representation of the transitions
     * @param pIndent indent to pre-append to each line output
     */
    static void appendTransitions(Set pTransitionEntries,
                    StringBuffer pBuffer, String pIndent)
    {
        Map.Entry entry;
        Transition transition;
        String transitionId;

        // Each entry is written on its own line as newline, indent, two spaces, an optional "(id)
        // ", the key, then the transition's own text. With indent "  ", id "t1" and key
        // "orderPlaced", the line begins "\n    (t1) orderPlaced".
        for (Iterator iter = pTransitionEntries.iterator();
                        iter.hasNext();) {
            entry = (Map.Entry) iter.next();
            pBuffer.append("\n");
            pBuffer.append(pIndent);
            pBuffer.append("  ");
            // Values must be non-null Transitions, because getId is called on every value.
            transition = (Transition) entry.getValue();
            transitionId = transition.getId();
            if (transitionId != null) {
                pBuffer.append('(' + transitionId + ") ");
            }
            pBuffer.append(entry.getKey().toString());
            pBuffer.append(transition.toString());
        }
    }

    //-------------------------------------
    // State implementation
    //-------------------------------------

    /**
     * Returns a list of all the outgoing transitions from this state.
     * 
     * @return a list of all the outgoing transitions from this state.
     */
    public List getTransitions() {
        // A new list is built on each call, so changing it does not change this state. The order
        // is individual, then global, then schedule transitions. Within each group the order
        // follows HashMap iteration and is unspecified. A Transition registered under several keys
        // appears once per key.
        List transitions = new ArrayList();
        
        if (mIndividualEventTransitions != null) {
            transitions.addAll(mIndividualEventTransitions.values());
        }
        if (mGlobalEventTransitions != null) {
            transitions.addAll(mGlobalEventTransitions.values());
        }
        if (mScheduleTransitions != null) {
            transitions.addAll(mScheduleTransitions.values());
        }
        
        return transitions;
    }

    // documented in superclass
    String toString(String pIndent)
    {
        StringBuffer buf = new StringBuffer();

        // The superclass text comes first, followed by the groups in the same order as
        // getTransitions. The groups are not labelled, so a type registered both individually and
        // globally is printed twice.
        buf.append(super.toString(pIndent));

        Set eventEntries;

        if (mIndividualEventTransitions != null) {
            eventEntries = mIndividualEventTransitions.entrySet();
            appendTransitions(eventEntries, buf, pIndent);
        }

        if (mGlobalEventTransitions != null) {
            eventEntries = mGlobalEventTransitions.entrySet();
            appendTransitions(eventEntries, buf, pIndent);
        }

        if (mScheduleTransitions != null) {
            Set scheduleEntries = mScheduleTransitions.entrySet();
            appendTransitions(scheduleEntries, buf, pIndent);
        }

        return buf.toString();
    }
}
