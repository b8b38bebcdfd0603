package atg.ui.process.expression;

import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicPropertyDescriptor;
import atg.repository.RepositoryItem;
import atg.ui.expreditor.ExpressionValidationException;
import atg.ui.expreditor.SequenceExpression;
import atg.ui.expreditor.TerminalSet;
import atg.ui.expreditor.ValidateableExpression;
import atg.ui.process.common.ProcessResources;

import java.beans.IntrospectionException;

/**
 * ContentConditionExpression
 */
public class ContentConditionExpression extends SequenceExpression implements
		ValidateableExpression {
	/**
	 * Class version string
	 */
	public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/expression/ContentConditionExpression.java#2 $$Change: 651448 $";

	/**
	 * This overridden method checks to see that the process supports content
	 * item, if content item processing is needed
	 * 
	 * @return a TerminalSet.
	 */
	public TerminalSet getLeadingTerminals() {
		// Only the presence of the "checkForContentItem" attribute matters; its value is never
		// read.
		if (getConstruct().getAttribute("checkForContentItem") != null) {
			if (!isContentItemInScope()) {
				// An empty terminal set keeps this condition out of the offered choices while no
				// content item is in scope.
				return new TerminalSet();
			}
		}
		return super.getLeadingTerminals();
	}

	/**
	 * validate
	 */
	public void validate() throws ExpressionValidationException {
		// Uses the same test as getLeadingTerminals, so a condition that is offered also
		// validates.
		if (getConstruct().getAttribute("checkForContentItem") != null) {
			if (!isContentItemInScope()) {
				throw new ExpressionValidationException(
						ProcessResources.getString("repositoryItemNotInScope"));
			}
		}
	}

	// True if the event in scope has an "item" property holding a repository item
	private boolean isContentItemInScope() {
		// Assumes the context is a ProcessExpressionContext; any other context throws
		// ClassCastException.
		ProcessExpressionContext ctx = (ProcessExpressionContext) getContext();
		try {
			DynamicBeanInfo info = ctx.getEventBeanInfo();
			if (info == null) {
				return false;
			}

			DynamicPropertyDescriptor dpd = info
					.getPropertyDescriptor("item");
			if (dpd == null) {
				return false;
			}

			// The "item" property may be declared as RepositoryItem or any subtype of it.
			return RepositoryItem.class.isAssignableFrom(dpd
					.getPropertyType());
		} catch (IntrospectionException exc) {
		}
		// An introspection failure counts as no content item in scope.
		return false;
	}
}
