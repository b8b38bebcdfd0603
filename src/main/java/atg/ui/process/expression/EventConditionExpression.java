package atg.ui.process.expression;

import atg.ui.expreditor.ExpressionValidationException;
import atg.ui.expreditor.SequenceExpression;
import atg.ui.expreditor.TerminalSet;
import atg.ui.expreditor.ValidateableExpression;
import atg.ui.expreditor.dom.DocumentBuilder;
import atg.ui.expreditor.dom.DocumentParser;
import atg.ui.expreditor.dom.NodeTemplate;
import atg.ui.process.common.ProcessResources;

import org.w3c.dom.Node;

/**
 * EventConditionExpression
 */
public class EventConditionExpression extends SequenceExpression
		implements ValidateableExpression, NodeTemplate {
	/**
	 * Class version string
	 */
	public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/expression/EventConditionExpression.java#2 $$Change: 651448 $";

	/**
	 * Null when the construct names no event; then any event in scope is accepted.
	 */
	String mEventName = null;

	/**
	 * Initializes the expression and reads the name of the event to check for
	 */
	public void initialize() {
		super.initialize();
		mEventName = (String) getConstruct().getAttribute("checkedEventName");
	}

	/**
	 * This overridden method checks to see that an event, and the checked
	 * event if one is given, is in scope
	 *
	 * @return a TerminalSet.
	 */
	public TerminalSet getLeadingTerminals() {
		ProcessExpressionContext ctx = (ProcessExpressionContext) getContext();
		String eventType = ctx.getEventScope().getEventType();
		// Hidden when there is no event in scope or it differs from the checked event; the same
		// rule as validate.
		if (eventType == null || (mEventName != null && !mEventName.equals(eventType))) {
			return new TerminalSet();
		}
		return super.getLeadingTerminals();
	}

	/**
	 * @exception ExpressionValidationException
	 */
	public void validate() throws ExpressionValidationException {
		ProcessExpressionContext ctx = (ProcessExpressionContext) getContext();
		String eventType = ctx.getEventScope().getEventType();
		// Distinct messages tell "no event at all" apart from "a different event".
		if (eventType == null) {
			throw new ExpressionValidationException(
					ProcessResources.getString("noEventInScope"));
		} else if (mEventName != null && !mEventName.equals(eventType)) {
			throw new ExpressionValidationException(
					ProcessResources.getString("eventNotInScope"));
		}
	}

	// ---------------------------------------------
	public Node buildNode(Node pNode, DocumentBuilder pBuilder) {
		// The node is written unchanged.
		return pNode;
	}

	// ---------------------------------------------
	public Node parseNode(Node pNode, DocumentParser pParser) {
		// Validate the condition before returning the node
		try {
			// A condition that fails validation on parse yields null in place of the node.
			validate();

			return pNode;
		} catch (ExpressionValidationException e) {
			return null;
		}
	}
}
