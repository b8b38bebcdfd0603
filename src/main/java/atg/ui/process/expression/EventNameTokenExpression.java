package atg.ui.process.expression;

import atg.dms.registry.MessageType;
import atg.ui.expreditor.ExpressionChangeEvent;
import atg.ui.expreditor.ExpressionValidationException;
import atg.ui.expreditor.TokenExpression;
import atg.ui.expreditor.ValidateableExpression;
import atg.ui.process.common.ProcessResources;

/**
 * EventNameTokenExpression
 */
public class EventNameTokenExpression extends TokenExpression implements
		ValidateableExpression {
	/**
	 * Class version string
	 */
	public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/expression/EventNameTokenExpression.java#2 $$Change: 651448 $";

	/**
	 * Stays empty until validate succeeds, or holds the "no event" text after a failed check.
	 */
	String mEventName = "";

	// --------------------------------------------
	public void initialize() {
		super.initialize();
		try {
			// Run at initialization only to set the display text; a failure leaves the placeholder
			// or empty text.
			validate();
		} catch (ExpressionValidationException exc) {
		}
	}

	// --------------------------------------------
	/**
	 * getText
	 * 
	 * @return the display name of the event in scope.
	 */
	public String getText() {
		return mEventName;
	}

	// ---------------------------------------------
	/**
	 * validate
	 * 
	 * @exception ExpressionValidationException
	 */
	public void validate() throws ExpressionValidationException {
		ProcessExpressionContext ctx = (ProcessExpressionContext) getContext();
		// The local scope, as for the event property choices: the event chosen in this expression,
		// else the process-level event.
		String eventType = ctx.getLocalEventScope().getEventType();
		if (eventType == null) {
			// The text is set before throwing so the token shows a placeholder instead of a stale
			// name.
			mEventName = ProcessResources.getString("noEventAvailable");

			throw new ExpressionValidationException(
					ProcessResources.getString("noEventInScope"));
		}
		MessageType messageType = ctx.getProjectModel().getMessagingClient()
				.getMessageType(eventType);
		// With no message type, the previously shown name is kept.
		if (messageType == null) {
			throw new ExpressionValidationException(
					ProcessResources.getString("noMessageTypeInfo"));
		}

		mEventName = messageType.getDisplayName();

		// Fire a change event to notify listeners that our text has probably
		// changed
		fireExpressionChanged(new ExpressionChangeEvent(this, this, 1));
	}
}
