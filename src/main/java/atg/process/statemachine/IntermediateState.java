package atg.process.statemachine;

import atg.process.filter.Filter;
import atg.service.dynamo.LangLicense;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * An IntermediateState is a state in a state machine which holds a list of outgoing transitions.
 */

public class IntermediateState extends State {
    //-------------------------------------
    /**
     * Class version string
     */

    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/process/statemachine/IntermediateState.java#2 $$Change: 651448 $";

    static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";
    private static ResourceBundle sResourceBundle =
        ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

    //----------------------------------
    // MEMBER VARIABLES
    //----------------------------------

    List mTransitions;

    //----------------------------------
    // CONSTRUCTORS
    //----------------------------------
    /**
     * Initializes a new IntermediateState with the given id within the given state machine.
     */

    public IntermediateState(String pId, StateMachine pStateMachine) {
        super(pId, pStateMachine);
    }

    //----------------------------------
    // PUBLIC METHODS
    //----------------------------------

    /**
     * Adds the transition to the list of possible transitions from this state.
     */

    public void addTransition(Transition pTransition) {
        // The list is created on first use. Duplicates are allowed, and order of addition is kept.
        if (mTransitions == null) mTransitions = new ArrayList();
        mTransitions.add(pTransition);
    }

    //----------------------------------

    /**
     * Removes the transition from the list of possible transitions from this state . If the
     * transition is not in the list, no action is taken.
     */

    public void removeTransition(Transition pTransition) {
        // List.remove drops only the first equal entry, so a transition added twice stays once.
        if (mTransitions != null) mTransitions.remove(pTransition);
    }

    //----------------------------------

    /**
     * Returns the number of transitions associated with this state.
     */

    public int getNumTransitions() {
        // 0 when no transition was ever added, with no list created.
        if (mTransitions == null) return 0;
        return mTransitions.size();
    }

    //----------------------------------

    /**
     * Returns the transition at the given index.
     */

    public Transition getTransition(int pIndex) {
        // Null only when the list was never created. Once it exists, a bad index throws
        // IndexOutOfBoundsException.
        if (mTransitions == null) return null;
        return (Transition) mTransitions.get(pIndex);
    }

    //----------------------------------

    /**
     * Returns an array containing the guard conditions of all the transitions from this state.
     */

    public Filter[] getGuardConditions() {
        int numTransitions = getNumTransitions();
        // One slot per transition, in list order, so guardConditions[i] belongs to
        // getTransition(i). With no transitions the result is an empty array, not null.
        Filter[] guardConditions = new Filter[numTransitions];
        for (int i = 0; i < numTransitions; i++) {
            Transition transition = getTransition(i);
            Filter guardCondition = transition.getGuardCondition();
            guardConditions[i] = guardCondition;
        }
        return guardConditions;
    }

    //----------------------------------
    // OVERRIDEN METHODS
    //----------------------------------
    /**
     * The transitions going out of this state
     */

    public List getTransitions() {
        // Creates the list so that callers always get a mutable list. This is the live list, so
        // changes made through it affect getNumTransitions and getTransition.
        if (mTransitions == null) mTransitions = new ArrayList();
        return mTransitions;
    }

    //----------------------------------
    // SEMIPRIVATE METHODS
    //----------------------------------

    String toString(String pIndent) {
        StringBuffer buf = new StringBuffer();
        buf.append(super.toString(pIndent));

        int numTransitions = getNumTransitions();
        for (int i = 0; i < numTransitions; i++) {
            buf.append("\n");
            buf.append(pIndent);
            buf.append("  ");
            Transition transition = getTransition(i);

            String transitionId = transition.getId();
            if (transitionId != null) buf.append('(' + transitionId + ") ");

            // A lone transition whose guard is Filter.TRUE gets that filter printed before it.
            if (numTransitions == 1 && transition.getGuardCondition() == Filter.TRUE) buf.append(Filter.TRUE);
            buf.append(transition.toString());
        }

        return buf.toString();
    }
}
