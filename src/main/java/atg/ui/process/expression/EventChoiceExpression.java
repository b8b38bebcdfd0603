/*
 * Keeps the process context's local event scope in step with the selected alternative. After
 * initialization and after every choice-index change, an EventInfoVisitor walks the current choice
 * into a fresh EventScope and the result is handed to the context. getEventType runs the same walk
 * but only reads the event type, leaving the context alone.
 */
package atg.ui.process.expression;

import atg.ui.expreditor.ChoiceExpression;
import atg.ui.process.model.EventScope;

/**
 * EventChoiceExpression
 *
 */
public class EventChoiceExpression extends ChoiceExpression
{
	/**
	 * Class version string
	 */
	public static String CLASS_VERSION =
		"$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/expression/EventChoiceExpression.java#2 $$Change: 651448 $";


	//---------------------------------------------------
	/**
	 * Initializes the event type
	 */
	public void initialize()
	{
		super.initialize();
		updateEventType();
	}

	//---------------------------------------------------
	/**
	 * Update the event type whenever the choice changes
	 */
	public void setChoiceIndex(int i)
	{
		super.setChoiceIndex(i);
		updateEventType();
	}

	//---------------------------------------------------
	/**
	 * Update event type.
	 */
	private void updateEventType()
	{
		// Update event type
		if (getCurrentChoice() == null) {
			// With no current choice the scope set earlier stays in the context.
			return;
		}

		// Starting from an empty scope means the result reflects only this choice;
		// setLocalEventScope then fires "eventScope", which makes each
		// EventPropertyChoiceExpression listening on the context refresh its property list.
		EventInfoVisitor eiv = new EventInfoVisitor(new EventScope());
		getCurrentChoice().accept(eiv, null);
		((ProcessExpressionContext) getContext()).setLocalEventScope(eiv.getEventScope());
	}

	//---------------------------------------------------
	/**
	 * Return the event type
	 */
	public String getEventType()
	{
		if (getCurrentChoice() == null) {
			return null;
		}

		EventInfoVisitor eiv = new EventInfoVisitor(new EventScope());
		getCurrentChoice().accept(eiv, null);
		return eiv.getEventScope().getEventType();
	}
}
