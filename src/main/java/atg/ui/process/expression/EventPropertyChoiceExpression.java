/*
 * An event property choice whose properties come from the context's event bean info. Setting the
 * context registers this object as a listener on it, and the context fires "eventScope" whenever
 * setLocalEventScope runs, so picking a different event elsewhere in the editor refreshes the
 * property list.
 */
package atg.ui.process.expression;

import atg.beans.DynamicBeanInfo;
import atg.ui.expreditor.ExpressionContext;
import atg.ui.expreditor.PropertyChoiceExpression;

import java.beans.IntrospectionException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * EventPropertyChoiceExpression
 */
public class EventPropertyChoiceExpression extends PropertyChoiceExpression
		implements PropertyChangeListener {
	/**
	 * Class version string
	 */
	public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/expression/EventPropertyChoiceExpression.java#2 $$Change: 651448 $";

	// ---------------------------------------
	public void setContext(ExpressionContext pCtx) {
		super.setContext(pCtx);
		ProcessExpressionContext ctx = (ProcessExpressionContext) pCtx;
		ctx.addPropertyChangeListener(this);
	}

	// ---------------------------------------
	/**
	 * Returns the choice bean info
	 * 
	 * @return the DynamicBeanInfo.
	 * @exception IntrospectionException
	 * @exception atg.security.SecurityException
	 */
	public DynamicBeanInfo getChoiceBeanInfo()
			throws IntrospectionException, atg.security.SecurityException {
		return ((ProcessExpressionContext) getContext()).getEventBeanInfo();
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Refreshes on any property change the context fires, not only "eventScope".
		refresh();
	}
}
