package atg.ui.process.expression;

import atg.ui.expreditor.AttributeFinder;
import atg.ui.expreditor.ClassType;
import atg.ui.expreditor.Expression;
import atg.ui.expreditor.ExpressionChangeEvent;
import atg.ui.expreditor.ExpressionType;
import atg.ui.expreditor.SequenceExpression;
import atg.ui.expreditor.dynamo.DynamoExpressionConstants;

/**
 * This class is the Change Expression object. It keeps the type of the right
 * hand operand in line with the left hand operand and the change operator.
 * 
 */
public class ChangeExpression extends SequenceExpression implements
		DynamoExpressionConstants {
	/**
	 * Class version string
	 */
	public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/expression/ChangeExpression.java#2 $$Change: 651448 $";

	//-------------------------------------
	/**
	 * Initializes the expression and the type of the right hand operand
	 */
	public void initialize() {
		super.initialize();
		updateRightOperands();
	}

	//-------------------------------------
	/**
	 * Updates the type of the right hand operand based on the left hand operand
	 */
	private void updateRightOperands() {
		// The right operand starts from the left operand's type; an operator, when present, may
		// change it before it is applied.
		ExpressionType type = getElement("change-lvalue").getType();

		Expression operator = getElement("change-operator");
		if (operator != null) {
			type = operator.coerceType(type);
			// If the operator cannot coerce the left type, the right operand keeps its current
			// type rather than being coerced to null.
			if (type == null) {
				return;
			}

			String operatorType = (String) AttributeFinder.findAttribute(
					this.getElement("change-operator"), "operatorType");

			// If this is an array-component operator, set the type to the
			// component type
			if (type instanceof ClassType && operatorType != null) {
				ClassType ct = (ClassType) type;
				@SuppressWarnings({ "unused", "rawtypes" })
				Class constructClass = ct.getTypeClass();

				// Only a multi-valued class type with an "array-component" operator switches to
				// the component type, so the right operand takes one element rather than the whole
				// collection.
				if (ct.isMultiValued() && "array-component".equals(operatorType)) {
					type = ct.getComponentType();
				}
			}
		}

		getElement("change-rvalue").coerceType(type);
	}

	//-------------------------------------
	/**
	 * Invokes if the change expression changes
	 * 
	 * @param evt
	 *            change event object.
	 */
	public void expressionChanged(ExpressionChangeEvent evt) {
		// Only changes to the left operand or the operator retype the right operand, and this
		// happens before the event is passed to the superclass.
		if (evt.getExpression() == getElement("change-lvalue") || evt.getExpression() == getElement("change-operator")) {
			updateRightOperands();
		}
		super.expressionChanged(evt);
	}
}
