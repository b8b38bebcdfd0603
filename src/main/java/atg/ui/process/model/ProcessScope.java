package atg.ui.process.model;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * ProcessScope is used to identify the context in which an action may validate.  It contains the variable scope as well as
 * events.
 */

public class ProcessScope extends atg.ui.seqeditor.model.TraversalInfo {
	public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/model/ProcessScope.java#2 $$Change: 651448 $";
	
	/**
	 * Execution constants
	 */
	public static final int EXECUTION_COLLECTIVE = 3;
	public static final int EXECUTION_GLOBAL = 4;
	public static final int EXECUTION_INDIVIDUAL = 5;

	////
	// Combined execution state of two parallel scopes, indexed by the state of
	// each scope.
	static final int[][] EXECUTION_COMBINATIONS = {
		{ 0, 0, 0, 0, 0, 0},
		{ 0, 2, 2, 4, 4, 5},
		{ 0, 2, 2, 3, 4, 5},
		{ 0, 4, 3, 3, 4, 4},	
		{ 0, 4, 4, 4, 4, 4},	
	  { 0, 5, 5, 4, 4, 5},	
	};	
	
	private VariableScope mVariableScope = new VariableScope();
	private EventScope mEventScope = new EventScope();
	private boolean mHasNonRecurringIndividualWait;
	private Hashtable mLabeledNodes;
	private List mPlaceholders;
	
	/**
	 * A new scope starts in the individual execution state.
	 */
	public ProcessScope() {
		setStatus(EXECUTION_INDIVIDUAL);
	}
	
	/**
	 * Returns the current variable scope at this place in the process tree
	 */
	public VariableScope getVariableScope() {
		return mVariableScope;
	}
	
	/**
	 * Sets the current variable scope at this place in the process tree
	 */
	public void setVariableScope(VariableScope pVariableScope) {
		mVariableScope = pVariableScope;
	}
	
	/**
	 * Returns the current event scope at this place in the process tree
	 */
	public EventScope getEventScope() {
		return mEventScope;
	}
	
	/**
	 * Sets the current event scope at this place in the process tree
	 */
	public void setEventScope(EventScope pEventScope) {
		mEventScope = pEventScope;
	}
	
	/**
	 * Returns whether this scope includes a non-recurring individual wait node
	 */
	public boolean hasNonRecurringIndividualWait() {
		return mHasNonRecurringIndividualWait;
	}
	
	/**
	 * Sets whether this scope includes a non-recurring individual wait node
	 */
	public void setNonRecurringIndividualWait(boolean pFlag) {
		mHasNonRecurringIndividualWait = pFlag;
	}
	
	/**
	 * Returns whether the execution state is collective or global
	 */
	public static boolean isPlural(int pExecution) {
		// Only collective (3) and global (4) count as plural.
		return pExecution == EXECUTION_COLLECTIVE || pExecution == EXECUTION_GLOBAL;
	}
	
	public java.util.Hashtable getLabeledNodes() {
		return mLabeledNodes;
	}
	
	public void setLabeledNodes(java.util.Hashtable pLabeledNodes) {
		mLabeledNodes = pLabeledNodes;
	}
	
	/**
	 * Returns the list of placeholders to be used for replacement of variables in expressions
	 */
	public List getPlaceholders() {
		// Created lazily and returned as one shared list, so entries added by callers accumulate
		// in this scope.
		if (mPlaceholders == null)
			mPlaceholders = new ArrayList();
		
		return mPlaceholders;
	}
	
	/**
	 * Merges the state of a parallel scope into this one
	 */
	public void merge(atg.ui.seqeditor.model.TraversalInfo pInfo) {
		// Traversal info of any other type is ignored and leaves this scope unchanged.
		if (!(pInfo instanceof ProcessScope))
			return;
		
		ProcessScope scope = (ProcessScope)pInfo;
		// Variables and events become the union of both parallel paths.
		mVariableScope = mVariableScope.withParallelScope(scope.getVariableScope());
		mEventScope = mEventScope.withParallelScope(scope.getEventScope());

		// Both states must lie in 0..5 or the lookup throws. Collective (3) with individual (5)
		// reads row 3, column 5 and gives 4 (global). Individual with individual stays 5.
		setStatus(EXECUTION_COMBINATIONS[this.getStatus()][scope.getStatus()]);
		
		// The flag is sticky: once either path has such a wait, the merged scope keeps it.
		if (scope.hasNonRecurringIndividualWait())
			setNonRecurringIndividualWait(true);
	}
}
