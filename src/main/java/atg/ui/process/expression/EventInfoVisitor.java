/*
 * Walks an expression tree and folds the event information its nodes carry into an EventScope.
 * Each visited terminal, choice or sequence node is checked: a repository choice sets the item
 * repository, an item descriptor choice sets the item type, and any other node whose construct has
 * an "eventType" attribute replaces the whole scope. Choice and sequence visits then go on through
 * the superclass; terminal visits just return true.
 */
package atg.ui.process.expression;

import atg.ui.expreditor.ChoiceExpression;
import atg.ui.expreditor.DefaultExpressionVisitor;
import atg.ui.expreditor.Expression;
import atg.ui.expreditor.SequenceExpression;
import atg.ui.expreditor.TerminalExpression;
import atg.ui.expreditor.targeting.ItemDescriptorChoiceExpression;
import atg.ui.process.model.EventScope;

/**
 * EventInfoVisitor collects the event type, event context and content item
 * repository and type from the visited expressions into an event scope.
 * 
 */
public class EventInfoVisitor extends DefaultExpressionVisitor {
	public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/expression/EventInfoVisitor.java#2 $$Change: 651448 $";

	/**
	 * The scope built so far; each match assigns a new value here, and callers read the final one
	 * through getEventScope after accept returns.
	 */
	private EventScope mScope;

	public EventInfoVisitor(EventScope pScope) {
		super();
		mScope = pScope;
	}

	// ------------------------------------
	public EventScope getEventScope() {
		return mScope;
	}

	// ------------------------------------
	public boolean visit(TerminalExpression pExpression, Object pParam) {
		checkForEventInfo(pExpression);
		return true;
	}

	// ------------------------------------
	public boolean visit(ChoiceExpression pExpression, Object pParam) {
		checkForEventInfo(pExpression);
		return super.visit(pExpression, pParam);
	}

	// ------------------------------------
	public boolean visit(SequenceExpression pExpression, Object pParam) {
		checkForEventInfo(pExpression);
		return super.visit(pExpression, pParam);
	}

	// ------------------------------
	// HELPERS
	// ------------------------------

	private void checkForEventInfo(Expression pExpression) {
		// See if this expression carries repository, item type or event info
		if (pExpression instanceof RepositoryChoiceExpression) {
			mScope = mScope.withItemRepository(((RepositoryChoiceExpression) pExpression).getRepositoryName());
		} else if (pExpression instanceof ItemDescriptorChoiceExpression) {
			mScope = mScope.withItemType(((ItemDescriptorChoiceExpression) pExpression).getItemDescriptorName());
		} else {
			String eventType = (String) pExpression.getConstruct().getAttribute("eventType");
			String eventContext = (String) pExpression.getConstruct().getAttribute("eventContext");
			// The new scope is built from the event type and the context flag alone, so a
			// repository or item type found at an earlier visited node is not carried over. The
			// flag is true only for "session" or "request"; "global" or a missing eventContext
			// gives false.
			if (eventType != null) {
				// set the event scope
				mScope = new EventScope(eventType, "session".equals(eventContext) || "request".equals(eventContext));
			}
		}
	}
}
