package atg.scenario.filter;

import atg.core.util.ResourceUtils;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.expression.Expression;
import atg.process.filter.ExpressionFilter;
import atg.process.filter.Filter;
import atg.scenario.targeting.Slot;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 * The SlotItemCountFilter evaluates true if the number of items
 * in the slot bears a certain relationship to an integer
 * specified as an argument to the filter.  The
 * relationship is described by a comparison operator which is
 * specified by an argument to the filter.  Valid operators are
 * <ul>
 * <li>eq   equal to
 * <li>gt   greater than
 * <li>lt   less than
 * <li>ge   greater than or equal to
 * <li>le   less than or equal to
 * </ul>
 */
public class SlotItemCountFilter extends ExpressionFilter
{
  public static String CLASS_VERSION
    = "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/filter/SlotItemCountFilter.java#2 $$Change: 651448 $";
    
  //-------------------------------------
  /**
   * Constant for scenario resource bundle name
   *
   */
  static final String MY_RESOURCE_NAME = "atg.scenario.ScenarioResources";

  //-------------------------------------
  /**
   * The resource bundle for this class
   */
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle
    (MY_RESOURCE_NAME, LangLicense.getLicensedDefault ());

  //----------------------------------------
  /**
   * Valid slot item count comparison operators
   */
  private static String[] VALID_OPERATORS = {
    "eq",   // equal to
    "gt",   // greater than
    "lt",   // less than
    "ge",   // greater than or equal to
    "le",   // less than or equal to
  };


  //-------------------------------------
  /**
   * Comparison operator
   */
  String mOperator = null;

  //-------------------------------------
  /**
   * The integer value to compare
   */
  int mThreshold = 0;

  //-------------------------------------
  /**
   * The slot operand expression
   */
  Expression mSlotOperand = null;

  //-------------------------------------
  /** 
   * Initializes this filter
   *
   */
  public void initialize (String pOperator,
			  Expression[] pOperands) throws ProcessException {
    
    super.initialize (pOperator, pOperands);

    //----------------------------------------
    // Validate operands

    if (pOperands == null) {
      throw new ProcessException
	    (ResourceUtils.getMsgResource ("slotItemCountFilterNoOperands", 
					  MY_RESOURCE_NAME, sResourceBundle));
    }
    // There must be exactly three arguments (the slot, the operator, and the threshold)
    if (pOperands.length != 3) {
      // Operand order is fixed: the slot, then the operator, then the threshold.
      throw new ProcessException
	    (
	      ResourceUtils.getMsgResource ("slotItemCountFilterInvalidOperandCount", 
					  MY_RESOURCE_NAME, sResourceBundle,
                                  new Integer (pOperands.length), new Integer (3)));
    }

    // Validate the operator
    if (!pOperands[1].canGetValue (null)) {
      // The operator and threshold must be constants; only the slot operand is evaluated per
      // context.
      throw new ProcessException
        (ResourceUtils.getMsgResource ("slotItemCountFilterNonConstantOperator", 
					  MY_RESOURCE_NAME, sResourceBundle, pOperands[1]));
    }
    Object operator = pOperands[1].getValue (null);
    if (!(operator instanceof String)) {
      // The operator must be a String, for example "ge", not some other constant type.
      throw new ProcessException
        (ResourceUtils.getMsgResource ("slotItemCountFilterNonStringOperator", 
					  MY_RESOURCE_NAME, sResourceBundle, (operator == null ? "null" : operator.getClass ().getName ())));
    }
    // Operator names are matched case-sensitively against VALID_OPERATORS, so "GE" is rejected.
    if (!isValidOperator ((String) operator)) {
      throw new ProcessException
        (ResourceUtils.getMsgResource ("slotItemCountFilterInvalidOperator", 
                                       MY_RESOURCE_NAME, sResourceBundle, operator, operatorString ()));
    }

    // Validate the threshold
    if (!pOperands[2].canGetValue (null)) {
      throw new ProcessException
        (ResourceUtils.getMsgResource ("slotItemCountFilterNonConstantThreshold", 
                                       MY_RESOURCE_NAME, sResourceBundle, pOperands[2]));
    }
    Object threshold = pOperands[2].getValue (null);
    // Only an Integer threshold is accepted; a Long or the string "5" fails here.
    if (!(threshold instanceof Integer)) {
      throw new ProcessException
        (ResourceUtils.getMsgResource ("slotItemCountFilterNonIntThreshold", 
                                       MY_RESOURCE_NAME, sResourceBundle, (threshold == null ? "null" : threshold.getClass ().getName ())));
    }

    // Set the fields
    mSlotOperand = pOperands[0];
    mOperator = (String) operator;
    mThreshold = ((Integer) threshold).intValue ();
 }


  //-------------------------------------
  /**
   * Compares the slot's entry count to the threshold using the operator
   *
   */
  protected Filter evaluate (ProcessExecutionContext pContext)
      throws ProcessException {

    // Evaluate the slot operand and validate its type
    Object slotOpValue = mSlotOperand.getValue (pContext);
    // The slot operand may vary per context, so its type can only be checked at evaluation time.
    if (!(slotOpValue instanceof Slot)) {
      Object[] args = {new Integer (1), (slotOpValue == null ? "null" : slotOpValue.getClass ().getName ()), Slot.class.getName ()};
      throw new ProcessException (ResourceUtils.getMsgResource ("slotItemCountFilterInvalidOperandType",
								MY_RESOURCE_NAME,
								sResourceBundle,
								args));
    }
    Slot slot = (Slot) slotOpValue;
    int entryCount = slot.getEntryCount ();

    // Evaluate the filter
    if (mOperator.equals ("eq")) {
      if (entryCount == mThreshold) {
	return Filter.TRUE;
      }
    } else if (mOperator.equals ("gt")) {
      if (entryCount > mThreshold) {
	return Filter.TRUE;
      }
    } else if (mOperator.equals ("lt")) {
      if (entryCount < mThreshold) {
	return Filter.TRUE;
      }
    } else if (mOperator.equals ("ge")) {
      if (entryCount >= mThreshold) {
	return Filter.TRUE;
      }
    } else if (mOperator.equals ("le")) {
      if (entryCount <= mThreshold) {
	return Filter.TRUE;
      }
    }
    return Filter.FALSE;
  }

  //-------------------------------------
  /**
   * Checks equality with another SlotItemCountFilter.  Two such filters
   * are equal if their operators, thresholds, and slot operand expressions 
   * are equal.
   */
  public boolean equals (Object pOther) {
    if (pOther == this) {
      return true;
    }
    if (!(pOther instanceof SlotItemCountFilter)) {
      return false;
    }
    SlotItemCountFilter other = (SlotItemCountFilter) pOther;
    // Each field is compared null-safely, so two uninitialized filters compare equal.
    return (mSlotOperand == null ? other.mSlotOperand == null : mSlotOperand.equals
	    (other.mSlotOperand))
      && (mOperator == null ? other.mOperator == null : mOperator.equals (other.mOperator))
      && mThreshold == other.mThreshold;
  }
  

  //-------------------------------------
  /**
   * Returns a hash code
   */
  public int hashCode () {
    // Equal fields give equal hashes, which keeps hashCode consistent with equals. For example,
    // slot hash 10 and operator hash 5 give 31 + 10 + 5 = 46, and threshold 3 makes it 138. A zero
    // threshold leaves the sum unmultiplied. Large products wrap in int arithmetic.
    int hash = 31;
    if (mSlotOperand != null) {
      hash += mSlotOperand.hashCode ();
    }
    if (mOperator != null) {
      hash += mOperator.hashCode ();
    }
    if (mThreshold != 0) {
      hash *= mThreshold;
    }
    return hash;
  }

  //-------------------------------------
  /**
   * Returns true if the supplied operator is valid
   */
  private static boolean isValidOperator (String pOperator) {
    if (pOperator == null) {
      return false;
    }
    for (int i = 0; i < VALID_OPERATORS.length; i++) {
      if (VALID_OPERATORS[i].equals (pOperator)) {
	return true;
      }
    }
    return false;
  }

  //-------------------------------------
  /**
   * Returns a string describing all valid operations
   */
  private static String operatorString () {
    // Builds the list of valid operators for the invalid-operator message, e.g. "eq, gt, lt, ge,
    // le".
    StringBuffer sb = new StringBuffer ();
    for (int i = 0; i < VALID_OPERATORS.length; i++) {
      if (i != 0) {
	sb.append (", ");
      }
      sb.append (VALID_OPERATORS[i]);
    }
    return sb.toString ();
  }

} // SlotItemCountFilter
