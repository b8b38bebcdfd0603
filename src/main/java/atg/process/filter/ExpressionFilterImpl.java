/*
 * Represents a condition made of one, two or three operand expressions and an integer operator
 * code, and offers three ways to use it: evaluate it against a ProcessExecutionContext, turn it
 * into a repository Query, or simplify it when another filter is known to be true or false. The
 * operator is held twice, as the inherited mOperator name and the mOperatorCode integer;
 * setOperatorCode and setOperator each update both, and every other method switches on the code.
 * evaluate folds whichever operands can be computed into constants and returns Filter.TRUE,
 * Filter.FALSE, a smaller filter, or this. assumeTrue and assumeFalse first try the superclass's
 * generic simplification, then compare constants tested against a shared property expression. The
 * static helpers (equals, lessThan, greaterThan, contains, startsWith, endsWith, includes,
 * includesAll, includesAny, isBetween) define how values compare, and the string helpers are
 * reused by the simplification tables.
 */
package atg.process.filter;

import atg.core.util.ResourceUtils;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.expression.ConstantExpression;
import atg.process.expression.Expression;
import atg.process.expression.PropertyExpression;
import atg.process.expression.QueryableExpression;
import atg.process.expression.SubjectPropertyExpression;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.service.dynamo.LangLicense;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * A filter that compares expressions using one of the operators defined below.
 * Each operator has a name (the <code>OP_*</code> constants) and a code.
 * <p>
 * One-operand operators test a value for null, true or false.  Two-operand
 * operators compare values, match strings (contains, starts with, ends with,
 * optionally ignoring case, in either direction) or test inclusion in an
 * array, a Collection or the values of a Map.  The three-operand operators
 * test whether the first operand lies between the other two, inclusive.
 * <p>
 * If all operands are QueryableExpressions the filter can be converted
 * into a repository query.
 */
public class ExpressionFilterImpl extends ExpressionFilter
{
  public static String CLASS_VERSION =
  "$Id: //product/DSS/version/10.0.3/Java/atg/process/filter/ExpressionFilterImpl.java#2 $$Change: 651448 $";

  
  //-------------------------------------
  /**
   * the resource bundle resource name.
   */
  final static String MY_RESOURCE_NAME = "atg.process.ProcessResources";

  /**
   * The bundle is looked up once, when the class is initialized, for the locale returned by
   * LangLicense.getLicensedDefault(). Every ProcessException in this class formats its text from
   * this bundle through ResourceUtils.getMsgResource, using a message key and an argument array.
   * If the bundle named by MY_RESOURCE_NAME cannot be found, ResourceBundle.getBundle throws
   * MissingResourceException and class initialization fails, so no method here can run.
   */
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());
  //-------------------------------------
  
  /**
   * Operator names.
   */
  public final static String OP_IS_NULL = "isNull";
  /**
   * Each name is the string setOperator accepts and setOperatorCode writes, and each maps to
   * exactly one code in the next block. Most operators come in a plain form and a NOT_ form. The
   * string operators also have a reversed form (isContainedBy, isAtStartOf, isAtEndOf) that swaps
   * the roles of the two operands: contains(a, b) and isContainedBy(b, a) test the same thing.
   * Renaming a string here changes which stored operator strings setOperator recognizes.
   */
  public final static String OP_IS_NOT_NULL = "isNotNull";
  public final static String OP_IS_TRUE = "isTrue";
  public final static String OP_IS_FALSE = "isFalse";
  public final static String OP_EQ = "eq";
  public final static String OP_NE = "ne";
  public final static String OP_LT = "lt";
  public final static String OP_LE = "le";
  public final static String OP_GT = "gt";
  public final static String OP_GE = "ge";
  public final static String OP_CONTAINS = "contains";
  public final static String OP_NOT_CONTAINS = "notContains";
  public final static String OP_CONTAINS_IGNORE_CASE = "containsIgnoreCase";
  public final static String OP_NOT_CONTAINS_IGNORE_CASE = "notContainsIgnoreCase";
  public final static String OP_IS_CONTAINED_BY = "isContainedBy";
  public final static String OP_IS_NOT_CONTAINED_BY = "isNotContainedBy";
  public final static String OP_IS_CONTAINED_BY_IGNORE_CASE = "isContainedByIgnoreCase";
  public final static String OP_IS_NOT_CONTAINED_BY_IGNORE_CASE = "isNotContainedByIgnoreCase";
  public final static String OP_STARTS_WITH = "startsWith";
  public final static String OP_NOT_STARTS_WITH = "notStartsWith";
  public final static String OP_STARTS_WITH_IGNORE_CASE = "startsWithIgnoreCase";
  public final static String OP_NOT_STARTS_WITH_IGNORE_CASE = "notStartsWithIgnoreCase";
  public final static String OP_IS_AT_START_OF = "isAtStartOf";
  public final static String OP_IS_NOT_AT_START_OF = "isNotAtStartOf";
  public final static String OP_IS_AT_START_OF_IGNORE_CASE = "isAtStartOfIgnoreCase";
  public final static String OP_IS_NOT_AT_START_OF_IGNORE_CASE = "isNotAtStartOfIgnoreCase";
  public final static String OP_ENDS_WITH = "endsWith";
  public final static String OP_NOT_ENDS_WITH = "notEndsWith";
  public final static String OP_ENDS_WITH_IGNORE_CASE = "endsWithIgnoreCase";
  public final static String OP_NOT_ENDS_WITH_IGNORE_CASE = "notEndsWithIgnoreCase";
  public final static String OP_IS_AT_END_OF = "isAtEndOf";
  public final static String OP_IS_NOT_AT_END_OF = "isNotAtEndOf";
  public final static String OP_IS_AT_END_OF_IGNORE_CASE = "isAtEndOfIgnoreCase";
  public final static String OP_IS_NOT_AT_END_OF_IGNORE_CASE = "isNotAtEndOfIgnoreCase";
  public final static String OP_INCLUDES = "includes";
  public final static String OP_NOT_INCLUDES = "notIncludes";
  public final static String OP_INCLUDES_ALL = "includesAll";
  public final static String OP_NOT_INCLUDES_ALL = "notIncludesAll";
  public final static String OP_INCLUDES_ANY = "includesAny";
  public final static String OP_NOT_INCLUDES_ANY = "notIncludesAny";
  public final static String OP_IS_ONE_OF = "isOneOf";
  public final static String OP_IS_NOT_ONE_OF = "isNotOneOf";
  public final static String OP_IS_BETWEEN = "isBetween";
  public final static String OP_IS_NOT_BETWEEN = "isNotBetween";
  /**
   * setOperatorCode stores this name for any code outside 1 to 44, including the UNKNOWN code that
   * negateOperator and flipOperator return for codes they do not map.
   */
  public final static String OP_UNKNOWN = "UNKNOWN";
  
  /**
   * Operator codes corresponding to the operator names above.
   */
  public final static int IS_NULL = 1;
  /**
   * The codes run from 1 to 44 with no gaps, in the same order as the names above. Code 0 belongs
   * to no operator, and it is also the value of mOperatorCode before any setter runs. In most
   * families the NOT_ form is the next even number, for example CONTAINS 11 and NOT_CONTAINS 12.
   * The complement used for negation is defined by negateOperator, not by arithmetic: LT 7 negates
   * to GE 10, and LE 8 negates to GT 9.
   */
  public final static int IS_NOT_NULL = 2;
  public final static int IS_TRUE = 3;
  public final static int IS_FALSE = 4;
  public final static int EQ = 5;
  public final static int NE = 6;
  public final static int LT = 7;
  public final static int LE = 8;
  public final static int GT = 9;
  public final static int GE = 10;
  public final static int CONTAINS = 11;
  public final static int NOT_CONTAINS = 12;
  public final static int CONTAINS_IGNORE_CASE = 13;
  public final static int NOT_CONTAINS_IGNORE_CASE = 14;
  public final static int IS_CONTAINED_BY = 15;
  public final static int IS_NOT_CONTAINED_BY = 16;
  public final static int IS_CONTAINED_BY_IGNORE_CASE = 17;
  public final static int IS_NOT_CONTAINED_BY_IGNORE_CASE = 18;
  public final static int STARTS_WITH = 19;
  public final static int NOT_STARTS_WITH = 20;
  public final static int STARTS_WITH_IGNORE_CASE = 21;
  public final static int NOT_STARTS_WITH_IGNORE_CASE = 22;
  public final static int IS_AT_START_OF = 23;
  public final static int IS_NOT_AT_START_OF = 24;
  public final static int IS_AT_START_OF_IGNORE_CASE = 25;
  public final static int IS_NOT_AT_START_OF_IGNORE_CASE = 26;
  public final static int ENDS_WITH = 27;
  public final static int NOT_ENDS_WITH = 28;
  public final static int ENDS_WITH_IGNORE_CASE = 29;
  public final static int NOT_ENDS_WITH_IGNORE_CASE = 30;
  public final static int IS_AT_END_OF = 31;
  public final static int IS_NOT_AT_END_OF = 32;
  public final static int IS_AT_END_OF_IGNORE_CASE = 33;
  public final static int IS_NOT_AT_END_OF_IGNORE_CASE = 34;
  public final static int INCLUDES = 35;
  public final static int NOT_INCLUDES = 36;
  public final static int INCLUDES_ALL = 37;
  public final static int NOT_INCLUDES_ALL = 38;
  public final static int INCLUDES_ANY = 39;
  public final static int NOT_INCLUDES_ANY = 40;
  public final static int IS_ONE_OF = 41;
  public final static int IS_NOT_ONE_OF = 42;
  public final static int IS_BETWEEN = 43;
  public final static int IS_NOT_BETWEEN = 44;
  /**
   * setOperator stores this code when the string matches no known name, and negateOperator and
   * flipOperator return it for codes they do not map. Because -1 matches no case label, evaluate
   * and createQuery throw a ProcessException for it, and the simplification helpers return null.
   */
  public final static int UNKNOWN = -1;
  
  /**
   * The integer counterpart of the inherited operator name; every switch in this class reads it
   * through getOperatorCode. After the no-argument constructor it stays 0 until setOperatorCode or
   * setOperator runs. Code 0 matches no operator, so evaluating or querying such a filter ends in
   * a ProcessException.
   */
  int mOperatorCode;

  /**
   * Constructor.
   */
  public ExpressionFilterImpl()
  {
  }

  /**
   * Constructor; sets operator and operands.
   */
  public ExpressionFilterImpl(int pOperatorCode, Expression[] pOperands)
  {
    // The code is set before the operands, and through setOperatorCode rather than setOperator, so
    // mOperator gets the matching OP_ name without going through the superclass setter. evaluate,
    // negate and the simplification helpers build every derived filter through this constructor.
    setOperatorCode(pOperatorCode);
    setOperands(pOperands);
  }

  /**
   * Return the operator code for this filter's operator.
   */
  public int getOperatorCode()
  {
    return mOperatorCode;
  }
  
  /**
   * Set the operator code, and the matching operator name.
   */
  public void setOperatorCode(int pOperatorCode)
  {
    // Stores the code, then writes the matching name directly into the inherited mOperator field
    // so the name and the code stay in step. Any code outside 1 to 44, including UNKNOWN, is kept
    // as given and the name becomes OP_UNKNOWN; setOperatorCode(99) gives code 99 with name
    // "UNKNOWN". Adding an operator means adding a case here, in setOperator, in the evaluate and
    // createQuery switches, and in negateOperator and flipOperator where it applies.
    mOperatorCode = pOperatorCode;
    switch (pOperatorCode) {
    case IS_NULL :
      mOperator = OP_IS_NULL;
      break;
    case IS_NOT_NULL :
      mOperator = OP_IS_NOT_NULL;
      break;
    case IS_TRUE :
      mOperator = OP_IS_TRUE;
      break;
    case IS_FALSE :
      mOperator = OP_IS_FALSE;
      break;
    case EQ :
      mOperator = OP_EQ;
      break;
    case NE :
      mOperator = OP_NE;
      break;
    case LT :
      mOperator = OP_LT;
      break;
    case LE :
      mOperator = OP_LE;
      break;
    case GT :
      mOperator = OP_GT;
      break;
    case GE :
      mOperator = OP_GE;
      break;
    case CONTAINS :
      mOperator = OP_CONTAINS;
      break;
    case NOT_CONTAINS :
      mOperator = OP_NOT_CONTAINS;
      break;
    case CONTAINS_IGNORE_CASE:
      mOperator = OP_CONTAINS_IGNORE_CASE;
      break;
    case NOT_CONTAINS_IGNORE_CASE:
      mOperator = OP_NOT_CONTAINS_IGNORE_CASE;
      break;
    case IS_CONTAINED_BY :
      mOperator = OP_IS_CONTAINED_BY;
      break;
    case IS_NOT_CONTAINED_BY :
      mOperator = OP_IS_NOT_CONTAINED_BY;
      break;
    case IS_CONTAINED_BY_IGNORE_CASE:
      mOperator = OP_IS_CONTAINED_BY_IGNORE_CASE;
      break;
    case IS_NOT_CONTAINED_BY_IGNORE_CASE:
      mOperator = OP_IS_NOT_CONTAINED_BY_IGNORE_CASE;
      break;
    case STARTS_WITH :
      mOperator = OP_STARTS_WITH;
      break;
    case NOT_STARTS_WITH :
      mOperator = OP_NOT_STARTS_WITH;
      break;
    case STARTS_WITH_IGNORE_CASE:
      mOperator = OP_STARTS_WITH_IGNORE_CASE;
      break;
    case NOT_STARTS_WITH_IGNORE_CASE:
      mOperator = OP_NOT_STARTS_WITH_IGNORE_CASE;
      break;
    case IS_AT_START_OF :
      mOperator = OP_IS_AT_START_OF;
      break;
    case IS_NOT_AT_START_OF :
      mOperator = OP_IS_NOT_AT_START_OF;
      break;
    case IS_AT_START_OF_IGNORE_CASE:
      mOperator = OP_IS_AT_START_OF_IGNORE_CASE;
      break;
    case IS_NOT_AT_START_OF_IGNORE_CASE:
      mOperator = OP_IS_NOT_AT_START_OF_IGNORE_CASE;
      break;
    case ENDS_WITH :
      mOperator = OP_ENDS_WITH;
      break;
    case NOT_ENDS_WITH :
      mOperator = OP_NOT_ENDS_WITH;
      break;
    case ENDS_WITH_IGNORE_CASE:
      mOperator = OP_ENDS_WITH_IGNORE_CASE;
      break;
    case NOT_ENDS_WITH_IGNORE_CASE:
      mOperator = OP_NOT_ENDS_WITH_IGNORE_CASE;
      break;
    case IS_AT_END_OF :
      mOperator = OP_IS_AT_END_OF;
      break;
    case IS_NOT_AT_END_OF :
      mOperator = OP_IS_NOT_AT_END_OF;
      break;
    case IS_AT_END_OF_IGNORE_CASE:
      mOperator = OP_IS_AT_END_OF_IGNORE_CASE;
      break;
    case IS_NOT_AT_END_OF_IGNORE_CASE:
      mOperator = OP_IS_NOT_AT_END_OF_IGNORE_CASE;
      break;
    case INCLUDES :
      mOperator = OP_INCLUDES;
      break;
    case NOT_INCLUDES :
      mOperator = OP_NOT_INCLUDES;
      break;
    case INCLUDES_ALL :
      mOperator = OP_INCLUDES_ALL;
      break;
    case NOT_INCLUDES_ALL :
      mOperator = OP_NOT_INCLUDES_ALL;
      break;
    case INCLUDES_ANY :
      mOperator = OP_INCLUDES_ANY;
      break;
    case NOT_INCLUDES_ANY :
      mOperator = OP_NOT_INCLUDES_ANY;
      break;
    case IS_ONE_OF :
      mOperator = OP_IS_ONE_OF;
      break;
    case IS_NOT_ONE_OF :
      mOperator = OP_IS_NOT_ONE_OF;
      break;
    case IS_BETWEEN :
      mOperator = OP_IS_BETWEEN;
      break;
    case IS_NOT_BETWEEN :
      mOperator = OP_IS_NOT_BETWEEN;
      break;
    default :
      mOperator = OP_UNKNOWN;
    }
  }
  
  /**
   * Set the operator of this filter.
   */
  public void setOperator(String pOperator)
  {
    // The superclass setter runs first, so it keeps whatever string was passed. The chain below
    // then derives the code by exact, case-sensitive comparison with each OP_ name. A string such
    // as "EQ" or "eq " matches nothing and sets the code to UNKNOWN, although the stored name
    // stays as passed. evaluate then throws the invalid-operator exception, whose arguments
    // include that name. The order of the tests does not matter because every name is distinct.
    super.setOperator(pOperator);
    // Set the operator code to the corresponding constant value.
    if (pOperator.equals(OP_IS_NULL))
      mOperatorCode = IS_NULL;
    else if (pOperator.equals(OP_IS_NOT_NULL))
      mOperatorCode = IS_NOT_NULL;
    else if (pOperator.equals(OP_IS_TRUE))
      mOperatorCode = IS_TRUE;
    else if (pOperator.equals(OP_IS_FALSE))
      mOperatorCode = IS_FALSE;
    else if (pOperator.equals(OP_EQ))
      mOperatorCode = EQ;
    else if (pOperator.equals(OP_NE))
      mOperatorCode = NE;
    else if (pOperator.equals(OP_LT))
      mOperatorCode = LT;
    else if (pOperator.equals(OP_LE))
      mOperatorCode = LE;
    else if (pOperator.equals(OP_GT))
      mOperatorCode = GT;
    else if (pOperator.equals(OP_GE))
      mOperatorCode = GE;
    else if (pOperator.equals(OP_CONTAINS))
      mOperatorCode = CONTAINS;
    else if (pOperator.equals(OP_NOT_CONTAINS))
      mOperatorCode = NOT_CONTAINS;
    else if (pOperator.equals(OP_CONTAINS_IGNORE_CASE))
      mOperatorCode = CONTAINS_IGNORE_CASE;
    else if (pOperator.equals(OP_NOT_CONTAINS_IGNORE_CASE))
      mOperatorCode = NOT_CONTAINS_IGNORE_CASE;
    else if (pOperator.equals(OP_IS_CONTAINED_BY))
      mOperatorCode = IS_CONTAINED_BY;
    else if (pOperator.equals(OP_IS_NOT_CONTAINED_BY))
      mOperatorCode = IS_NOT_CONTAINED_BY;
    else if (pOperator.equals(OP_IS_CONTAINED_BY_IGNORE_CASE))
      mOperatorCode = IS_CONTAINED_BY_IGNORE_CASE;
    else if (pOperator.equals(OP_IS_NOT_CONTAINED_BY_IGNORE_CASE))
      mOperatorCode = IS_NOT_CONTAINED_BY_IGNORE_CASE;
    else if (pOperator.equals(OP_STARTS_WITH))
      mOperatorCode = STARTS_WITH;
    else if (pOperator.equals(OP_NOT_STARTS_WITH))
      mOperatorCode = NOT_STARTS_WITH;
    else if (pOperator.equals(OP_STARTS_WITH_IGNORE_CASE))
      mOperatorCode = STARTS_WITH_IGNORE_CASE;
    else if (pOperator.equals(OP_NOT_STARTS_WITH_IGNORE_CASE))
      mOperatorCode = NOT_STARTS_WITH_IGNORE_CASE;
    else if (pOperator.equals(OP_IS_AT_START_OF))
      mOperatorCode = IS_AT_START_OF;
    else if (pOperator.equals(OP_IS_NOT_AT_START_OF))
      mOperatorCode = IS_NOT_AT_START_OF;
    else if (pOperator.equals(OP_IS_AT_START_OF_IGNORE_CASE))
      mOperatorCode = IS_AT_START_OF_IGNORE_CASE;
    else if (pOperator.equals(OP_IS_NOT_AT_START_OF_IGNORE_CASE))
      mOperatorCode = IS_NOT_AT_START_OF_IGNORE_CASE;
    else if (pOperator.equals(OP_ENDS_WITH))
      mOperatorCode = ENDS_WITH;
    else if (pOperator.equals(OP_NOT_ENDS_WITH))
      mOperatorCode = NOT_ENDS_WITH;
    else if (pOperator.equals(OP_ENDS_WITH_IGNORE_CASE))
      mOperatorCode = ENDS_WITH_IGNORE_CASE;
    else if (pOperator.equals(OP_NOT_ENDS_WITH_IGNORE_CASE))
      mOperatorCode = NOT_ENDS_WITH_IGNORE_CASE;
    else if (pOperator.equals(OP_IS_AT_END_OF))
      mOperatorCode = IS_AT_END_OF;
    else if (pOperator.equals(OP_IS_NOT_AT_END_OF))
      mOperatorCode = IS_NOT_AT_END_OF;
    else if (pOperator.equals(OP_IS_AT_END_OF_IGNORE_CASE))
      mOperatorCode = IS_AT_END_OF_IGNORE_CASE;
    else if (pOperator.equals(OP_IS_NOT_AT_END_OF_IGNORE_CASE))
      mOperatorCode = IS_NOT_AT_END_OF_IGNORE_CASE;
    else if (pOperator.equals(OP_INCLUDES))
      mOperatorCode = INCLUDES;
    else if (pOperator.equals(OP_NOT_INCLUDES))
      mOperatorCode = NOT_INCLUDES;
    else if (pOperator.equals(OP_INCLUDES_ALL))
      mOperatorCode = INCLUDES_ALL;
    else if (pOperator.equals(OP_NOT_INCLUDES_ALL))
      mOperatorCode = NOT_INCLUDES_ALL;
    else if (pOperator.equals(OP_INCLUDES_ANY))
      mOperatorCode = INCLUDES_ANY;
    else if (pOperator.equals(OP_NOT_INCLUDES_ANY))
      mOperatorCode = NOT_INCLUDES_ANY;
    else if (pOperator.equals(OP_IS_ONE_OF))
      mOperatorCode = IS_ONE_OF;
    else if (pOperator.equals(OP_IS_NOT_ONE_OF))
      mOperatorCode = IS_NOT_ONE_OF;
    else if (pOperator.equals(OP_IS_BETWEEN))
      mOperatorCode = IS_BETWEEN;
    else if (pOperator.equals(OP_IS_NOT_BETWEEN))
      mOperatorCode = IS_NOT_BETWEEN;
    else
      mOperatorCode = UNKNOWN;
  }
  
  /**
   * Initializes the filter.
   */
  public void initialize(String pOperator, Expression[] pOperands)
    throws ProcessException
  {
    // Adds nothing to the superclass initialization. Within this class, mOperatorCode is assigned
    // only by setOperator and setOperatorCode.
    super.initialize(pOperator, pOperands);
  }

  /** Evaluate the filter in the given context.
   * <p>
   * Returns <code>Filter.TRUE</code> or <code>Filter.FALSE</code> when all
   * operands can be evaluated.  If no operand can be evaluated the filter
   * itself is returned.  If only some operands can be evaluated, a filter is
   * returned in which the evaluable operands are replaced by constants, or
   * which has been simplified accordingly.
   */

  @Override
  protected Filter evaluate(ProcessExecutionContext pContext) throws ProcessException
  {
    // The branch is chosen by operand count, not by operator: a count of 1, 2 or 3 selects a
    // branch, and an operator that does not belong to that count reaches the branch's default case
    // and throws. EQ with three operands, or IS_BETWEEN with two, ends in the invalid-operator
    // exception. Any other count, including zero, ends in the too-many-operands exception at the
    // bottom.
    int operatorCode = getOperatorCode();
    Expression[] operands = getOperands();
    // With one operand there is nothing to partially evaluate: either the value is available and
    // the test is decided, or this filter is returned unchanged.
    if (operands.length == 1) {
      boolean c0 = operands[0].canGetValue(pContext);
      if (!c0)
        return this;
      // getValue is called only after canGetValue has reported true, and every branch of this
      // method keeps that order.
      Object value = operands[0].getValue(pContext);
      switch (operatorCode) {
      case IS_NULL :
        return (value == null) ? Filter.TRUE : Filter.FALSE;
      case IS_NOT_NULL :
        return (value != null) ? Filter.TRUE : Filter.FALSE;
      case IS_TRUE :
        // Only a real Boolean counts: a String "true" or an Integer 1 gives Filter.FALSE for both
        // IS_TRUE and IS_FALSE. A null value yields a null result here, not TRUE or FALSE.
        return (value == null) ? null : (value.equals(Boolean.TRUE) ? Filter.TRUE : Filter.FALSE);
      case IS_FALSE :
        return (value == null) ? null : (value.equals(Boolean.FALSE) ? Filter.TRUE : Filter.FALSE);
      default :
        Object[] args = { getOperator(), this };
        throw new ProcessException(ResourceUtils.getMsgResource("expressionFilterImplInvalidOperator", MY_RESOURCE_NAME, sResourceBundle, args));
      }
    }
    // There are three outcomes for two operands. If neither value is known, this is returned. If
    // exactly one is known, a copy is returned in which the known operand is frozen as a
    // ConstantExpression, so later evaluation does not compute it again. If both are known, TRUE
    // or FALSE is returned.
    if (operands.length == 2) {
      boolean c0 = operands[0].canGetValue(pContext);
      boolean c1 = operands[1].canGetValue(pContext);
      if (!c0 && !c1)
        return this;
      // Only the first operand can be computed here. If it is already a constant, freezing it
      // would rebuild an equivalent filter, so this is returned instead. Otherwise its current
      // value is wrapped: EQ(subject.age, x) with age 30 becomes EQ(constant 30, x).
      if (!c1) {      
        if (operands[0] instanceof ConstantExpression)
          return this;
        Object value = operands[0].getValue(pContext);
        Expression op1 = new ConstantExpression(value);
        return new ExpressionFilterImpl(operatorCode, new Expression[]{op1, operands[1]});
      }
      // Mirrors the case above for when only the second operand can be computed. The operator code
      // is kept because the operand positions do not change.
      if (!c0) {
        if (operands[1] instanceof ConstantExpression)
          return this;
        Object value = operands[1].getValue(pContext);
        Expression op2 = new ConstantExpression(value);
        return new ExpressionFilterImpl(operatorCode, new Expression[]{operands[0], op2});
      }
      // From here on, both values are known. Each NOT_ form is computed as the negation of the
      // positive helper, so for null operands the NOT_ form is true wherever the positive helper
      // returns false. contains, startsWith, endsWith and includes all return false on a null, so
      // NOT_CONTAINS(null, "a") gives Filter.TRUE. Helpers that throw on unsupported types pass
      // their ProcessException straight out of evaluate.
      boolean result;
      Object value1 = operands[0].getValue(pContext);
      Object value2 = operands[1].getValue(pContext);
      switch (operatorCode) {
      case EQ :
        result = equals(value1, value2);
        break;
      case NE :
        result = ! equals(value1, value2);
        break;
      case LT :
        result = lessThan(value1, value2);
        break;
      // LE is computed as the negation of greaterThan, and GE as the negation of lessThan, so both
      // inherit those helpers' null rules. With value1 null, LE is true for any value2, because
      // greaterThan never treats null as greater. LE(5, null) is false. When both values are null,
      // LE and GE are both true.
      case LE :
        result = ! greaterThan(value1, value2);
        break;
      case GT :
        result = greaterThan(value1, value2);
        break;
      case GE :
        result = ! lessThan(value1, value2);
        break;
      case CONTAINS :
        result = contains(value1, value2, false);
        break;
      case NOT_CONTAINS :
        result = ! contains(value1, value2, false);
        break;
      case CONTAINS_IGNORE_CASE :
        result = contains(value1, value2, true);
        break;
      case NOT_CONTAINS_IGNORE_CASE :
        result = ! contains(value1, value2, true);
       break;
      // The "is contained by", "is at start of" and "is at end of" forms call the same helper with
      // the values swapped. IS_CONTAINED_BY("oba", "foobar") runs contains("foobar", "oba",
      // false), which is true.
      case IS_CONTAINED_BY :
        result = contains(value2, value1, false);
        break;
      case IS_NOT_CONTAINED_BY :
        result = ! contains(value2, value1, false);
        break;
      case IS_CONTAINED_BY_IGNORE_CASE :
        result = contains(value2, value1, true);
        break;
      case IS_NOT_CONTAINED_BY_IGNORE_CASE :
        result = ! contains(value2, value1, true);
        break;
      case STARTS_WITH :
        result = startsWith(value1, value2, false);
        break;
      case NOT_STARTS_WITH :
        result = ! startsWith(value1, value2, false);
        break;
      case STARTS_WITH_IGNORE_CASE :
        result = startsWith(value1, value2, true);
        break;
      case NOT_STARTS_WITH_IGNORE_CASE :
        result = ! startsWith(value1, value2, true);
        break;
      case IS_AT_START_OF :
        result = startsWith(value2, value1, false);
        break;
      case IS_NOT_AT_START_OF :
        result = ! startsWith(value2, value1, false);
        break;
      case IS_AT_START_OF_IGNORE_CASE :
        result = startsWith(value2, value1, true);
        break;
      case IS_NOT_AT_START_OF_IGNORE_CASE :
        result = ! startsWith(value2, value1, true);
        break;
      case ENDS_WITH :
        result = endsWith(value1, value2, false);
        break;
      case NOT_ENDS_WITH :
        result = ! endsWith(value1, value2, false);
        break;
      case ENDS_WITH_IGNORE_CASE :
        result = endsWith(value1, value2, true);
        break;
      case NOT_ENDS_WITH_IGNORE_CASE :
        result = ! endsWith(value1, value2, true);
        break;
      case IS_AT_END_OF :
        result = endsWith(value2, value1, false);
        break;
      case IS_NOT_AT_END_OF :
        result = ! endsWith(value2, value1, false);
        break;
      case IS_AT_END_OF_IGNORE_CASE :
        result = endsWith(value2, value1, true);
        break;
      case IS_NOT_AT_END_OF_IGNORE_CASE :
        result = ! endsWith(value2, value1, true);
        break;
      // INCLUDES expects the collection first and the member second. IS_ONE_OF below makes the
      // same call with the values swapped, so IS_ONE_OF("red", list) tests whether the list
      // includes "red". includes accepts arrays, Collections and the values of Maps.
      case INCLUDES :
        result = includes(value1, value2);
        break;
      case NOT_INCLUDES :
        result = ! includes(value1, value2);
        break;
      case INCLUDES_ALL :
        result = includesAll(value1, value2);
        break;
      case NOT_INCLUDES_ALL :
        result = ! includesAll(value1, value2);
        break;
      case INCLUDES_ANY :
        result = includesAny(value1, value2);
        break;
      case NOT_INCLUDES_ANY :
        result = ! includesAny(value1, value2);
        break;
      case IS_ONE_OF :
        result = includes(value2, value1);
        break;
      case IS_NOT_ONE_OF :
        result = ! includes(value2, value1);
        break;
     // Reached by any code that is not a two-operand operator, including the one-operand and
     // three-operand codes. The message arguments are the operator name and this filter.
     default :
        Object[] args = { getOperator(), this };
        throw new ProcessException(ResourceUtils.getMsgResource("expressionFilterImplInvalidOperator", MY_RESOURCE_NAME, sResourceBundle, args));
      }
      // The boolean result is mapped to the Filter.TRUE and Filter.FALSE constants.
      return result ? Filter.TRUE : Filter.FALSE;
    }
    // Three operands are accepted only for IS_BETWEEN and IS_NOT_BETWEEN: the target first, then
    // the lower bound, then the upper bound. The branches below cover every mix of known and
    // unknown operands: none known, exactly one known (three branches), exactly one unknown (three
    // branches), and all known.
    if (operands.length == 3) {
      boolean c0 = operands[0].canGetValue(pContext);
      boolean c1 = operands[1].canGetValue(pContext);
      boolean c2 = operands[2].canGetValue(pContext);
      // Nothing can be computed, so the filter is returned unchanged.
      if (!c0 && !c1 && !c2)
        return this;
      // Only the target can be computed. It is frozen into a constant unless it already is one,
      // and the bounds are left for later evaluation. The operator code is unchanged because the
      // operand order is unchanged.
      if (!c1 && !c2) {
        if (operands[0] instanceof ConstantExpression)
          return this;
        Object value = operands[0].getValue(pContext);
        Expression op1 = new ConstantExpression(value);
        return new ExpressionFilterImpl(operatorCode, new Expression[]{op1, operands[1], operands[2]});
      }
      // Only the lower bound can be computed; it is frozen the same way, and the target and upper
      // bound stay as expressions.
      if (!c0 && !c2) {
        if (operands[1] instanceof ConstantExpression)
          return this;
        Object value = operands[1].getValue(pContext);
        Expression op2 = new ConstantExpression(value);
        return new ExpressionFilterImpl(operatorCode, new Expression[]{operands[0], op2, operands[2]});
      }
      // Only the upper bound can be computed; it is frozen the same way, and the target and lower
      // bound stay as expressions.
      if (!c0 && !c1) {
        if (operands[2] instanceof ConstantExpression)
          return this;
        Object value = operands[2].getValue(pContext);
        Expression op3 = new ConstantExpression(value);
        return new ExpressionFilterImpl(operatorCode, new Expression[]{operands[0], operands[1], op3});
      }
      // The target and lower bound are known, but the upper bound is not. If the target is below
      // the lower bound, the result is already decided. Otherwise the lower-bound half holds, and
      // only target <= upper remains, expressed as LE(target, upper). IS_BETWEEN(4, 3, x) becomes
      // LE(4, x), while IS_BETWEEN(2, 3, x) is Filter.FALSE. The NOT_ form gives TRUE or
      // GT(target, upper) by the same reasoning.
      if (!c2) {
        Object value1 = operands[0].getValue(pContext);
        Object value2 = operands[1].getValue(pContext);
        switch (operatorCode) {
        case ExpressionFilterImpl.IS_BETWEEN :
          if (lessThan(value1, value2))
            return Filter.FALSE;
          // An existing constant operand is reused as is; otherwise a new ConstantExpression holds
          // the computed value, so the reduced filter no longer has to evaluate the target.
          Expression op1 = (operands[0] instanceof ConstantExpression) ? operands[0] : new ConstantExpression(value1);
          return new ExpressionFilterImpl(ExpressionFilterImpl.LE, new Expression[]{op1, operands[2]});
        case ExpressionFilterImpl.IS_NOT_BETWEEN :
          if (lessThan(value1, value2))
            return Filter.TRUE;
          Expression op = (operands[0] instanceof ConstantExpression) ? operands[0] : new ConstantExpression(value1);
          return new ExpressionFilterImpl(ExpressionFilterImpl.GT, new Expression[]{op, operands[2]});
        default :
          Object[] args = { getOperator(), this };
          throw new ProcessException(ResourceUtils.getMsgResource("expressionFilterImplInvalidOperator", MY_RESOURCE_NAME, sResourceBundle, args));
        }
      }
      // The target and upper bound are known, but the lower bound is not. A target above the upper
      // bound decides the result. Otherwise only lower <= target remains, built as LE(lower,
      // target) with the lower bound kept first. IS_BETWEEN(4, x, 10) becomes LE(x, 4), and
      // IS_BETWEEN(12, x, 10) is Filter.FALSE. IS_NOT_BETWEEN uses GT(lower, target), meaning the
      // lower bound is above the target.
      if (!c1) {
        Object value1 = operands[0].getValue(pContext);
        Object value3 = operands[2].getValue(pContext);
        switch (operatorCode) {
        case ExpressionFilterImpl.IS_BETWEEN :
          if (greaterThan(value1, value3))
            return Filter.FALSE;
          Expression op1 = (operands[0] instanceof ConstantExpression) ? operands[0] : new ConstantExpression(value1);
          return new ExpressionFilterImpl(ExpressionFilterImpl.LE, new Expression[]{operands[1], op1});
        case ExpressionFilterImpl.IS_NOT_BETWEEN :
          if (greaterThan(value1, value3))
            return Filter.TRUE;
          Expression op = (operands[0] instanceof ConstantExpression) ? operands[0] : new ConstantExpression(value1);
          return new ExpressionFilterImpl(ExpressionFilterImpl.GT, new Expression[]{operands[1], op});
        default :
          Object[] args = { getOperator(), this };
          throw new ProcessException(ResourceUtils.getMsgResource("expressionFilterImplInvalidOperator", MY_RESOURCE_NAME, sResourceBundle, args));
        }
      }
      // Only the bounds are known. An empty range, where lower is greater than upper, decides the
      // result at once: IS_BETWEEN(x, 10, 3) is Filter.FALSE and IS_NOT_BETWEEN(x, 10, 3) is
      // Filter.TRUE. Otherwise each bound is frozen into a constant. The filter is rebuilt only if
      // at least one bound was not already a constant; when both already were, this is returned so
      // no identical copy is made.
      if (!c0) {
        Object value2 = operands[1].getValue(pContext);
        Object value3 = operands[2].getValue(pContext);
        switch (operatorCode) {
        case ExpressionFilterImpl.IS_BETWEEN :
          if (greaterThan(value2, value3))
            return Filter.FALSE;
          Expression op2 =   (operands[1] instanceof ConstantExpression) ? operands[1] : new ConstantExpression(value2);
          Expression op3 =   (operands[2] instanceof ConstantExpression) ? operands[2] : new ConstantExpression(value3);
          if ((op2 != operands[1]) || (op3 != operands[2]))
            return new ExpressionFilterImpl(ExpressionFilterImpl.IS_BETWEEN, new Expression[]{operands[0], op2, op3});
          return this;
        case ExpressionFilterImpl.IS_NOT_BETWEEN :
          if (greaterThan(value2, value3))
            return Filter.TRUE;
          Expression op4 =   (operands[1] instanceof ConstantExpression) ? operands[1] : new ConstantExpression(value2);
          Expression op5 =   (operands[2] instanceof ConstantExpression) ? operands[2] : new ConstantExpression(value3);
          if ((op4 != operands[1]) || (op5 != operands[2]))
            return new ExpressionFilterImpl(ExpressionFilterImpl.IS_NOT_BETWEEN, new Expression[]{operands[0], op4, op5});
          return this;
        default :
          Object[] args = { getOperator(), this };
          throw new ProcessException(ResourceUtils.getMsgResource("expressionFilterImplInvalidOperator", MY_RESOURCE_NAME, sResourceBundle, args));
        }
      }
      // All three values are known, so isBetween decides, including its rules for a null target
      // and null bounds. IS_BETWEEN(5, 1, 10.5) is Filter.TRUE because numbers are compared as
      // doubles.
      Object value1 = operands[0].getValue(pContext);
      Object value2 = operands[1].getValue(pContext);
      Object value3 = operands[2].getValue(pContext);
      boolean result;
      switch (operatorCode) {
      case ExpressionFilterImpl.IS_BETWEEN :
        result = isBetween(value1, value2, value3);
        break;
      case ExpressionFilterImpl.IS_NOT_BETWEEN :
        result = !isBetween(value1, value2, value3);
        break;
      default: 
        Object[] args = { getOperator(), this };
          throw new ProcessException(ResourceUtils.getMsgResource("expressionFilterImplInvalidOperator", MY_RESOURCE_NAME, sResourceBundle, args));
      }
      return result ? Filter.TRUE : Filter.FALSE;
    }
    // Reached for any count other than one, two or three, so an empty operand array also gets the
    // too-many-operands message, with this filter as its only argument.
    Object[] args = { this };
    throw new ProcessException(ResourceUtils.getMsgResource("expressionFilterImplTooManyOperands", MY_RESOURCE_NAME, sResourceBundle, args));
  }

  /** Create a query that will test for subjects matching this ExpressionFilter.
   * All operands must be {@link QueryableExpression} expressions.
   *
   * @param  pSubjectQueryBuilder    a QueryBuilder on the action's target repository
   * @return                         a Query that will find all target subjects that pass the filter,
   *                                 or null if an operand yields no query expression
   * @exception  RepositoryException if bad repositories   
   * @exception  ProcessException    if an operand is not queryable
   */
  @Override
  public Query createSubjectQuery(QueryBuilder pSubjectQueryBuilder) throws RepositoryException, ProcessException
  {
    // The operands are converted in order. The first operand that is not a QueryableExpression
    // stops the conversion with an exception. The first operand whose conversion returns null
    // stops it with a null result, meaning this filter has no query form. The operand query
    // expressions keep the same positions as the operands, which createQuery relies on when it
    // indexes them by operator.
    Expression[] operands = getOperands();
    QueryExpression[] queryExpressions = new QueryExpression[operands.length];
    for (int i=0; i<operands.length; i++) {
      if (!(operands[i] instanceof QueryableExpression)) {
        Object[] args = { this };
        throw new ProcessException(ResourceUtils.getMsgResource("filterCantCreateSubjectQuery", MY_RESOURCE_NAME, sResourceBundle, args));
      }
      QueryableExpression operand = (QueryableExpression) operands[i];
      // Conversion is delegated to each operand; later operands are not converted once a null has
      // been returned.
      queryExpressions[i] = operand.createSubjectQueryExpression(pSubjectQueryBuilder);
      if (queryExpressions[i] == null)
        return null;
    }
    // The same builder that converted the operands builds the comparison, so the resulting query
    // is over the subject repository.
    Query query = createQuery(pSubjectQueryBuilder, queryExpressions);
    return query;
  }

  /** Create a query that will test for process instances matching this ExpressionFilter.
   * All operands must be {@link QueryableExpression} expressions.
   *
   * @param  pSubjectQueryBuilder    a QueryBuilder on the action's target repository
   * @param  pProcessInstanceQueryBuilder    a QueryBuilder on the process manager's repository
   * @return                         a Query that will find all process instances that pass the filter,
   *                                 or null if an operand yields no query expression
   * @exception  RepositoryException if bad repositories   
   * @exception  ProcessException    if an operand is not queryable
   */
  @Override
  public Query createProcessInstanceQuery(QueryBuilder pSubjectQueryBuilder, QueryBuilder pProcessInstanceQueryBuilder) throws RepositoryException, ProcessException
  {
    // Each operand is given both builders for its conversion, but the final query is built with
    // the process-instance builder. The failure rules match createSubjectQuery, including the
    // reuse of the filterCantCreateSubjectQuery message key for an operand that is not queryable.
    Expression[] operands = getOperands();
    QueryExpression[] queryExpressions = new QueryExpression[operands.length];
    for (int i=0; i<operands.length; i++) {
      if (!(operands[i] instanceof QueryableExpression))
      {
        Object[] args = { this };
        throw new ProcessException(ResourceUtils.getMsgResource("filterCantCreateSubjectQuery", MY_RESOURCE_NAME, sResourceBundle, args));
      }
      QueryableExpression operand = (QueryableExpression) operands[i];
      queryExpressions[i] = operand.createProcessInstanceQueryExpression(pSubjectQueryBuilder, pProcessInstanceQueryBuilder);
      if (queryExpressions[i] == null)
      {
        return null;
      }
    }
    Query query = createQuery(pProcessInstanceQueryBuilder, queryExpressions);
    return query;
  }

  /** Implements the creation of the query that will satisfy the ExpressionFilter criteria,
   * given the query expressions implementing its expressions, and the query builder
   * of the repository where the queries will run.
   *
   * @param  pQueryBuilder   the query builder for the repository where the queries will run
   * @param  pOperandQueryExpressions     the query expressions of the operands corresponding
   * to ExpressionFilter expressions
   * @return                         a Query that will find all items that pass the filter.
   * @exception  RepositoryException if bad repositories   
   * @exception  ProcessException    if the operator is invalid
   */
  Query createQuery(QueryBuilder pQueryBuilder, QueryExpression[] pOperandQueryExpressions) throws RepositoryException, ProcessException
  {
    // Each operator maps to one builder call. Each NOT_ form shares the positive form's case by
    // falling through after setting negate, and the finished query is wrapped in a NOT at the end.
    // The operand array is indexed as the operator requires, index 0 only for the one-operand
    // tests and up to index 2 for between, so its length must match the operator's operand count.
    Query query;
    boolean negate = false;
    int operatorCode = getOperatorCode();
    // The case labels rely on fall-through: the negative label comes first, sets negate, and has
    // no break, so control runs into the positive label's builder call. Adding a break after a
    // negate = true line would leave query unassigned for that operator, and the compiler would
    // reject the later read of query.
    switch (operatorCode) {
    case NOT_CONTAINS :
      negate = true;
    case CONTAINS :
      query = pQueryBuilder.createPatternMatchQuery(
        pOperandQueryExpressions[0], pOperandQueryExpressions[1], QueryBuilder.CONTAINS
      );
      break;
    case NOT_CONTAINS_IGNORE_CASE :
      negate = true;
    case CONTAINS_IGNORE_CASE :
      query = pQueryBuilder.createPatternMatchQuery(
        pOperandQueryExpressions[0], pOperandQueryExpressions[1], QueryBuilder.CONTAINS, true
      );
      break;
    case IS_NOT_CONTAINED_BY :
      negate = true;
    // The contained-by, at-start-of and at-end-of forms pass the operand query expressions in
    // reverse order, so the second operand becomes the value searched and the first becomes the
    // pattern. This matches how evaluate swaps the values.
    case IS_CONTAINED_BY :
      query = pQueryBuilder.createPatternMatchQuery(
        pOperandQueryExpressions[1], pOperandQueryExpressions[0], QueryBuilder.CONTAINS
      );
      break;
    case IS_NOT_CONTAINED_BY_IGNORE_CASE :
      negate = true;
    case IS_CONTAINED_BY_IGNORE_CASE :
      query = pQueryBuilder.createPatternMatchQuery(
        pOperandQueryExpressions[1], pOperandQueryExpressions[0], QueryBuilder.CONTAINS, true
      );
      break;
    case NOT_STARTS_WITH :
      negate = true;
    case STARTS_WITH :
      query = pQueryBuilder.createPatternMatchQuery(
        pOperandQueryExpressions[0], pOperandQueryExpressions[1], QueryBuilder.STARTS_WITH
      );
      break;
    case NOT_STARTS_WITH_IGNORE_CASE :
      negate = true;
    case STARTS_WITH_IGNORE_CASE :
      query = pQueryBuilder.createPatternMatchQuery(
        pOperandQueryExpressions[0], pOperandQueryExpressions[1], QueryBuilder.STARTS_WITH, true
      );
      break;
    case IS_NOT_AT_START_OF :
      negate = true;
    case IS_AT_START_OF :
      query = pQueryBuilder.createPatternMatchQuery(
        pOperandQueryExpressions[1], pOperandQueryExpressions[0], QueryBuilder.STARTS_WITH
      );
      break;
    case IS_NOT_AT_START_OF_IGNORE_CASE :
      negate = true;
    case IS_AT_START_OF_IGNORE_CASE :
      query = pQueryBuilder.createPatternMatchQuery(
        pOperandQueryExpressions[1], pOperandQueryExpressions[0], QueryBuilder.STARTS_WITH, true
      );
      break;
    case NOT_ENDS_WITH :
      negate = true;
    case ENDS_WITH :
      query = pQueryBuilder.createPatternMatchQuery(
        pOperandQueryExpressions[0], pOperandQueryExpressions[1], QueryBuilder.ENDS_WITH
      );
      break;
    case NOT_ENDS_WITH_IGNORE_CASE :
      negate = true;
    case ENDS_WITH_IGNORE_CASE :
      query = pQueryBuilder.createPatternMatchQuery(
        pOperandQueryExpressions[0], pOperandQueryExpressions[1], QueryBuilder.ENDS_WITH, true
      );
      break;
    case IS_NOT_AT_END_OF :
      negate = true;
    case IS_AT_END_OF :
      query = pQueryBuilder.createPatternMatchQuery(
        pOperandQueryExpressions[1], pOperandQueryExpressions[0], QueryBuilder.ENDS_WITH
      );
      break;
    case IS_NOT_AT_END_OF_IGNORE_CASE :
      negate = true;
    case IS_AT_END_OF_IGNORE_CASE :
      query = pQueryBuilder.createPatternMatchQuery(
        pOperandQueryExpressions[1], pOperandQueryExpressions[0], QueryBuilder.ENDS_WITH, true
      );
      break;
    case NOT_INCLUDES :
      negate = true;
    case INCLUDES :
      // Includes queries take the collection-valued expression first, as evaluate does. IS_ONE_OF
      // reverses the operands so that its second operand is treated as the collection.
      query = pQueryBuilder.createIncludesQuery(pOperandQueryExpressions[0], pOperandQueryExpressions[1]);
      break;
    case NOT_INCLUDES_ALL:
      negate = true;
    case INCLUDES_ALL:
      query = pQueryBuilder.createIncludesAllQuery(pOperandQueryExpressions[0], pOperandQueryExpressions[1]);
      break;
    case NOT_INCLUDES_ANY:
      negate = true;
    case INCLUDES_ANY:
      query = pQueryBuilder.createIncludesAnyQuery(pOperandQueryExpressions[0], pOperandQueryExpressions[1]);
      break;
    case IS_NOT_ONE_OF:
      negate = true;
    case IS_ONE_OF:
      query = pQueryBuilder.createIncludesQuery(pOperandQueryExpressions[1], pOperandQueryExpressions[0]);
      break;
    case IS_NOT_BETWEEN :
      negate = true;
    // Between becomes two inclusive comparisons joined by AND: lower <= target and target <=
    // upper. For IS_NOT_BETWEEN the whole AND query is negated by the NOT applied at the end.
    case IS_BETWEEN :
      query = pQueryBuilder.createAndQuery(new Query[]{
        pQueryBuilder.createComparisonQuery(pOperandQueryExpressions[1], pOperandQueryExpressions[0], QueryBuilder.LESS_THAN_OR_EQUALS),
        pQueryBuilder.createComparisonQuery(pOperandQueryExpressions[0], pOperandQueryExpressions[2], QueryBuilder.LESS_THAN_OR_EQUALS)
      });
      break;
    case IS_NULL :
      query = pQueryBuilder.createIsNullQuery(pOperandQueryExpressions[0]);
      break;
    // IS_NOT_NULL reuses createIsNullQuery and sets negate itself, without fall-through, because
    // IS_NULL has its own case above.
    case IS_NOT_NULL :
      negate = true;
      query = pQueryBuilder.createIsNullQuery(pOperandQueryExpressions[0]);
      break;
    // IS_TRUE and IS_FALSE compare the operand for equality with a Boolean constant built by the
    // same query builder.
    case IS_TRUE :
      query = pQueryBuilder.createComparisonQuery(
        pOperandQueryExpressions[0], pQueryBuilder.createConstantQueryExpression(Boolean.TRUE), QueryBuilder.EQUALS
      );
      break;
    case IS_FALSE :
      query = pQueryBuilder.createComparisonQuery(
        pOperandQueryExpressions[0], pQueryBuilder.createConstantQueryExpression(Boolean.FALSE), QueryBuilder.EQUALS
      );
      break;
    case EQ :
      query =
        pQueryBuilder.createComparisonQuery(pOperandQueryExpressions[0], pOperandQueryExpressions[1], QueryBuilder.EQUALS);
      break;
    case NE :
      query =
        pQueryBuilder.createComparisonQuery(pOperandQueryExpressions[0], pOperandQueryExpressions[1], QueryBuilder.NOT_EQUALS);
      break;
    case LT :
      query =
        pQueryBuilder.createComparisonQuery(pOperandQueryExpressions[0], pOperandQueryExpressions[1], QueryBuilder.LESS_THAN);
      break;
    case LE :
      query =
        pQueryBuilder.createComparisonQuery(
          pOperandQueryExpressions[0],
          pOperandQueryExpressions[1],
          QueryBuilder.LESS_THAN_OR_EQUALS);
      break;
    case GT :
      query =
        pQueryBuilder.createComparisonQuery(pOperandQueryExpressions[0], pOperandQueryExpressions[1], QueryBuilder.GREATER_THAN);
      break;
    case GE :
      query =
        pQueryBuilder.createComparisonQuery(pOperandQueryExpressions[0], pOperandQueryExpressions[1], QueryBuilder.GREATER_THAN_OR_EQUALS
                                            );
      break;
    default :
      Object[] args = { getOperator(), this };
      throw new ProcessException(ResourceUtils.getMsgResource("expressionFilterImplInvalidOperator", MY_RESOURCE_NAME, sResourceBundle, args));
    }
    // Applied once, after the switch, so every NOT_ form and IS_NOT_NULL produces NOT(positive
    // query) rather than a dedicated negative query. NE has no negate path; it maps straight to
    // NOT_EQUALS.
    if (negate)
      query = pQueryBuilder.createNotQuery(query);
    return query;
  }

  /**
   * Return a Filter which negates this Filter, using the negated operator
   * on the same operands.
   */
  @Override
  public Filter negate() 
  {
    // Keeps the same operands and uses the complementary code, so LT(age, 3) becomes GE(age, 3). A
    // code that negateOperator does not know yields a filter with code UNKNOWN and name
    // OP_UNKNOWN.
    int operatorCode = negateOperator(getOperatorCode());
    return new ExpressionFilterImpl(operatorCode, getOperands());
  }

  /**
   * Each case returns the logical complement, and applying the mapping twice returns the starting
   * code for all 44 codes. The ordering complements are not adjacent codes: the complement of < is
   * >=, so LT maps to GE and LE maps to GT. assumeTrue and assumeFalse use this mapping to
   * recognize a filter and its exact opposite.
   */
  int negateOperator(int pOperatorCode) 
  {
    switch (pOperatorCode) {
    case IS_NULL :
      return IS_NOT_NULL;
    case IS_NOT_NULL :
      return IS_NULL;
    case IS_TRUE :
      return IS_FALSE;
    case IS_FALSE :
      return IS_TRUE;
    case EQ :
      return NE;
    case NE :
      return EQ;
    case LT :
      return GE;
    case LE :
      return GT;
    case GT :
      return LE;
    case GE :
      return LT;
    case CONTAINS :
      return NOT_CONTAINS;
    case NOT_CONTAINS :
      return CONTAINS;
    case CONTAINS_IGNORE_CASE :
      return NOT_CONTAINS_IGNORE_CASE;
    case NOT_CONTAINS_IGNORE_CASE :
      return CONTAINS_IGNORE_CASE;
    case IS_CONTAINED_BY :
      return IS_NOT_CONTAINED_BY;
    case IS_NOT_CONTAINED_BY :
      return IS_CONTAINED_BY;
    case IS_CONTAINED_BY_IGNORE_CASE :
      return IS_NOT_CONTAINED_BY_IGNORE_CASE;
    case IS_NOT_CONTAINED_BY_IGNORE_CASE :
      return IS_CONTAINED_BY_IGNORE_CASE;
    case STARTS_WITH :
      return NOT_STARTS_WITH;
    case NOT_STARTS_WITH :
      return STARTS_WITH;
    case STARTS_WITH_IGNORE_CASE :
      return NOT_STARTS_WITH_IGNORE_CASE;
    case NOT_STARTS_WITH_IGNORE_CASE :
      return STARTS_WITH_IGNORE_CASE;
    case IS_AT_START_OF :
      return IS_NOT_AT_START_OF;
    case IS_NOT_AT_START_OF :
      return IS_AT_START_OF;
    case IS_AT_START_OF_IGNORE_CASE :
      return IS_NOT_AT_START_OF_IGNORE_CASE;
    case IS_NOT_AT_START_OF_IGNORE_CASE :
      return IS_AT_START_OF_IGNORE_CASE;
    case ENDS_WITH :
      return NOT_ENDS_WITH;
    case NOT_ENDS_WITH :
      return ENDS_WITH;
    case ENDS_WITH_IGNORE_CASE :
      return NOT_ENDS_WITH_IGNORE_CASE;
    case NOT_ENDS_WITH_IGNORE_CASE :
      return ENDS_WITH_IGNORE_CASE;
    case IS_AT_END_OF :
      return IS_NOT_AT_END_OF;
    case IS_NOT_AT_END_OF :
      return IS_AT_END_OF;
    case IS_AT_END_OF_IGNORE_CASE :
      return IS_NOT_AT_END_OF_IGNORE_CASE;
    case IS_NOT_AT_END_OF_IGNORE_CASE :
      return IS_AT_END_OF_IGNORE_CASE;
    case INCLUDES :
      return NOT_INCLUDES;
    case NOT_INCLUDES :
      return INCLUDES;
    case INCLUDES_ALL :
      return NOT_INCLUDES_ALL;
    case NOT_INCLUDES_ALL :
      return INCLUDES_ALL;
    case INCLUDES_ANY :
      return NOT_INCLUDES_ANY;
    case NOT_INCLUDES_ANY :
      return INCLUDES_ANY;
    case IS_ONE_OF :
      return IS_NOT_ONE_OF;
    case IS_NOT_ONE_OF :
      return IS_ONE_OF;
    case IS_BETWEEN:
      return IS_NOT_BETWEEN;
    case IS_NOT_BETWEEN:
      return IS_BETWEEN;
    }
    // Reached for UNKNOWN, for 0, and for any other unlisted code.
    return UNKNOWN;
  }

  /**
   * Return the operator that gives the same result with the two operands swapped.
   */
  int flipOperator(int pOperatorCode) 
  {
    // Returns the operator that tests the same relation when the two operands trade places, so
    // op(a, b) equals flip(op)(b, a). LT(3, age) is GT(age, 3), and CONTAINS(name, "fo") is
    // IS_CONTAINED_BY("fo", name). EQ and NE are symmetric and map to themselves. assumeTrue and
    // assumeFalse use this to move the shared property expression into the first position before
    // calling the two-operand helpers.
    switch (pOperatorCode) {
    case EQ :
      return EQ;
    case NE :
      return NE;
    case GT :
      return LT;
    case LT :
      return GT;
    case GE :
      return LE;
    case LE :
      return GE;
    case CONTAINS :
      return IS_CONTAINED_BY;
    case CONTAINS_IGNORE_CASE :
      return IS_CONTAINED_BY_IGNORE_CASE;
    case IS_CONTAINED_BY :
      return CONTAINS;
    case IS_CONTAINED_BY_IGNORE_CASE :
      return CONTAINS_IGNORE_CASE;
    case NOT_CONTAINS :
      return IS_NOT_CONTAINED_BY;
    case NOT_CONTAINS_IGNORE_CASE :
      return IS_NOT_CONTAINED_BY_IGNORE_CASE;
    case IS_NOT_CONTAINED_BY :
      return NOT_CONTAINS;
    case IS_NOT_CONTAINED_BY_IGNORE_CASE :
      return NOT_CONTAINS_IGNORE_CASE;
    case IS_AT_START_OF :
      return STARTS_WITH;
    case STARTS_WITH :
      return IS_AT_START_OF;
    case IS_AT_START_OF_IGNORE_CASE :
      return STARTS_WITH_IGNORE_CASE;
    case STARTS_WITH_IGNORE_CASE :
      return IS_AT_START_OF_IGNORE_CASE;
    case IS_NOT_AT_START_OF :
      return NOT_STARTS_WITH;
    case NOT_STARTS_WITH :
      return IS_NOT_AT_START_OF;
    case IS_NOT_AT_START_OF_IGNORE_CASE :
      return NOT_STARTS_WITH_IGNORE_CASE;
    case NOT_STARTS_WITH_IGNORE_CASE :
      return IS_NOT_AT_START_OF_IGNORE_CASE;
    case IS_AT_END_OF :
      return ENDS_WITH;
    case ENDS_WITH :
      return IS_AT_END_OF;
    case IS_AT_END_OF_IGNORE_CASE :
      return ENDS_WITH_IGNORE_CASE;
    case ENDS_WITH_IGNORE_CASE :
      return IS_AT_END_OF_IGNORE_CASE;
    case IS_NOT_AT_END_OF :
      return NOT_ENDS_WITH;
    case NOT_ENDS_WITH :
      return IS_NOT_AT_END_OF;
    case IS_NOT_AT_END_OF_IGNORE_CASE :
      return NOT_ENDS_WITH_IGNORE_CASE;
    case NOT_ENDS_WITH_IGNORE_CASE :
      return IS_NOT_AT_END_OF_IGNORE_CASE;
    }
    // The one-operand tests, the includes family, IS_ONE_OF and the between operators have no
    // flipped form here and get UNKNOWN, which the helpers treat as "cannot simplify".
    return UNKNOWN;
  }

  /** 
   * Return a simplification of this filter assuming that pTrueFilter is true.
   * <p>
   * Besides the generic simplification, this handles the case where both
   * filters are ExpressionFilterImpls testing the same property expression,
   * and the case where the true filter has the same operands and the negated operator.
   * @param pTrueFilter  filter assumed to test true
   */
  @Override
  public Filter assumeTrue(Filter pTrueFilter)
  {
    // The generic simplification from the superclass is tried first and is used whenever it
    // returns a Filter; only a null result lets the operator-specific rules below run. Every path
    // that finds nothing returns this, never null, so the caller always receives a usable filter.
    Filter simplified;
    simplified = assumeTrueGeneric(pTrueFilter);
    if (simplified != null)
      return simplified;
    // The rules below read operator codes and operands directly, so they apply only when the
    // assumed filter is also an ExpressionFilterImpl. Any other kind of filter leaves this one
    // unchanged.
    if (!(pTrueFilter instanceof ExpressionFilterImpl)) {
      return this;
    }
    // Both filters are ExpressionFilterImpls.
    ExpressionFilterImpl trueFilter = (ExpressionFilterImpl) pTrueFilter;
    // Get the operators and operands of each filter

    int trueOperatorCode = trueFilter.getOperatorCode();
    int operatorCode = getOperatorCode();
    Expression[] trueOperands = trueFilter.getOperands();
    Expression[] operands = getOperands();

    // Both filters have one operand. For the one-operand table to apply, they must test the same
    // property expression according to equals. IS_NULL(age) assumed true tells nothing about
    // IS_NULL(name).
    if (trueOperands.length == 1 &&  operands.length == 1) {
      // Single property expression, e.g. OP_IS_NULL(p)
      if (trueOperands[0] instanceof PropertyExpression &&  operands[0] instanceof PropertyExpression &&
          trueOperands[0].equals(operands[0])) {
        simplified = assumeTrueSamePropertyOperand(trueOperatorCode, operatorCode, operands[0]);
        if (simplified != null)
          return simplified;
      }
    }
    else if (trueOperands.length == 2 && operands.length == 2) {

      // Two operands: simplify when both filters test the same property expression.
      boolean truep0 = (trueOperands[0] instanceof PropertyExpression);
      boolean truep1 = (trueOperands[1] instanceof PropertyExpression);
      boolean p0 = (operands[0] instanceof PropertyExpression);
      boolean p1 = (operands[1] instanceof PropertyExpression);
      // Four placements of the shared property are tried in turn: first or second in each filter.
      // Here it is first in both filters, so the codes pass through unchanged. The remaining
      // operands, the true filter's constant and this filter's constant, go to the helper in that
      // order.
      if (truep0 && p0 && trueOperands[0].equals(operands[0])) {
        simplified = assumeTrueSamePropertyOperand(trueOperatorCode, operatorCode, operands[0], trueOperands[1], operands[1]);
        if (simplified != null)
          return simplified;
      }
      // The property is first in the true filter but second in this one, as when LT(age, 5) is
      // assumed and GT(3, age) is tested. Flipping this filter's code turns GT(3, age) into
      // LT(age, 3), so the helper always sees "property op constant" for both filters.
      if (truep0 && p1 && trueOperands[0].equals(operands[1])) {
        // Note the operator of this filter has to be flipped.
        simplified = assumeTrueSamePropertyOperand(trueOperatorCode, flipOperator(operatorCode), operands[1], trueOperands[1], operands[0]);
        if (simplified != null)
          return simplified;
      }
      // The true filter has the property second, so its code is flipped and its first operand
      // becomes the constant passed to the helper.
      if (truep1 && p0 && trueOperands[1].equals(operands[0])) {
        // The property is the second operand of the true filter, so its operator is flipped.
        simplified = assumeTrueSamePropertyOperand(flipOperator(trueOperatorCode), operatorCode, operands[0], trueOperands[0], operands[1]);
        if (simplified != null)
          return simplified;
      }
      // Both filters have the property second, so both codes are flipped and both first operands
      // become the constants. If flipOperator returns UNKNOWN for either code, the helper returns
      // null and the method falls through to the final return.
      if (truep1 && p1 && trueOperands[1].equals(operands[1])) {
        simplified = assumeTrueSamePropertyOperand(flipOperator(trueOperatorCode), flipOperator(operatorCode), operands[1], trueOperands[0], operands[0]);
        if (simplified != null)
          return simplified;
      }

    }
    else if (operandsEquals(trueFilter)) {
      // Same operands with the negated operator contradict each other.
      if (trueOperatorCode == negateOperator(operatorCode))
        return Filter.FALSE;
    }
    // Reached when no simplification was found. The negation check in the last else branch above
    // runs only when the two filters neither both have one operand nor both have two, for example
    // two three-operand between filters. In that case, operands that operandsEquals reports as
    // equal combined with complementary codes, such as IS_BETWEEN and IS_NOT_BETWEEN, give
    // Filter.FALSE.
    return this;
  }
    
  /**
   * Utility used by ExpressionFilterImpl.assumeTrue to simplify a one-operand
   * filter when the assumed filter tests the same property expression.
   *
   * @param  pTrueOperatorCode     the operator that is assumed
   * @param  pOperatorCode    the operator of the filter to be simplified ('this')
   * @param  pPropertyOperand      the property expression in the filter to be simplified
   * @return                  a Filter which is a simplification of the filter, or null
   */
  static Filter assumeTrueSamePropertyOperand(int pTrueOperatorCode, int pOperatorCode, Expression pPropertyOperand){
    // One-operand table. Only the two null tests relate to each other, and only the two boolean
    // tests relate to each other. Knowing IS_NULL(p) says nothing here about IS_TRUE(p), so mixed
    // pairs return null and the filter is kept.
    switch (pTrueOperatorCode) {
    case IS_NULL :
      switch (pOperatorCode) {
      case IS_NULL:
        return Filter.TRUE;
      case IS_NOT_NULL:
        return Filter.FALSE;
      default:
        return null;
      }
    case IS_NOT_NULL :
      switch (pOperatorCode) {
      case IS_NULL:
        return Filter.FALSE;
      case IS_NOT_NULL:
        return Filter.TRUE;
      default:
        return null;
      }
    // If IS_TRUE(p) is assumed, IS_TRUE(p) is certainly true and IS_FALSE(p) is certainly false;
    // the IS_FALSE case below is the mirror image.
    case IS_TRUE :
      switch (pOperatorCode) {
      case IS_TRUE:
        return Filter.TRUE;
      case IS_FALSE:
        return Filter.FALSE;
      default:
        return null;
      }
    case IS_FALSE :
      switch (pOperatorCode) {
      case IS_TRUE:
        return Filter.FALSE;
      case IS_FALSE:
        return Filter.TRUE;
      default:
        return null;
      }
    default:
      break;
    }
    return null;
  }

  /**
   * Utility used by <code>ExpressionFilterImpl.assumeTrue</code> to simplify a
   * two-operand filter when the assumed filter tests the same property expression
   * and both other operands are constants.
   *
   * @param  pTrueOperatorCode     the operator that is assumed
   * @param  pOperatorCode    the operator of the filter to be simplified ('this')
   * @param  pPropertyOperand      the property expression in the filter to be simplified
   * @param  pTrueSecondOperand    the expression in the true filter that is NOT
   *                               the matched property expression.
   * @param  pSecondOperand        the expression in the filter to be simplified that is 
   *                               NOT the matched property expression.
   * @return                   a Filter which is a simplification of the filter, or null
   */
  static Filter assumeTrueSamePropertyOperand(
      int pTrueOperatorCode,
      int pOperatorCode,
      Expression pPropertyOperand,
      Expression pTrueSecondOperand,
      Expression pSecondOperand
                                    )
  {    
    // Simplification is only attempted if both second operands are constants.
    if (pSecondOperand instanceof ConstantExpression  && pTrueSecondOperand instanceof ConstantExpression) {
      // The constants are compared as numbers, dates, strings, or otherwise with equals.
      ConstantExpression ce1 = (ConstantExpression) pTrueSecondOperand;
      // In the two-operand tables, c1 is the constant of the filter assumed true and c2 is the
      // constant of this filter. After any flipping done by assumeTrue, both filters read
      // "property op constant". Every rule asks: given that p op1 c1 holds, is p op c2 forced true
      // or forced false? A null return means neither, and assumeTrue then tries other placements
      // or returns this.
      ConstantExpression ce2 = (ConstantExpression) pSecondOperand;
      Object c1 = ce1.getValue();
      Object c2 = ce2.getValue();
      double n1, n2;
      // Two Numbers of any types are compared as doubles, so an Integer 3 and a Double 3.0 count
      // as the same constant. Dates are checked next, then Strings, then any other pair by equals.
      // A Number paired with a String falls into that last branch.
      if (c1 instanceof Number && c2 instanceof Number) {
        n1 = ((Number)c1).doubleValue();
        n2 = ((Number)c2).doubleValue();
        switch (pTrueOperatorCode) {
        // Knowing p == n1 decides this filter's test by substituting n1 for p. If age == 3 is
        // assumed, age < 5 becomes 3 < 5, which is Filter.TRUE, and age == 5 becomes Filter.FALSE.
        case ExpressionFilterImpl.EQ:  {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
            return n1 == n2 ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.NE:
            return n1 != n2 ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.LT:
            return n1 < n2 ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.LE:
            return n1 <= n2 ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.GT:
            return n1 > n2 ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.GE:
            return  n1 >= n2 ? Filter.TRUE : Filter.FALSE;
          }
          break;
        }
        // Knowing only p != n1 says nothing about ordering. It decides EQ and NE only when the two
        // constants are equal: if age != 3 is assumed, age == 3 is FALSE and age != 3 is TRUE,
        // while age == 5 stays open.
        case ExpressionFilterImpl.NE:  {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
            if (n1 == n2)
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
            if (n1 == n2)
              return Filter.TRUE;
            break;
          }
          break;
        }
        // If p < n1 is assumed and n1 <= n2, then p is strictly below n2. So p == n2, p > n2 and p
        // >= n2 are false, and p != n2, p < n2 and p <= n2 are true. If age < 3 is assumed, age >=
        // 5 is Filter.FALSE. When n1 > n2 nothing is decided: age < 5 says nothing about age < 3.
        case ExpressionFilterImpl.LT:  {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
          case ExpressionFilterImpl.GT:
          case ExpressionFilterImpl.GE:
            if (n1 <= n2)
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
          case ExpressionFilterImpl.LT:
          case ExpressionFilterImpl.LE:
            if (n1 <= n2)
              return Filter.TRUE;
            break;
          }
         break;
        }
        // Here p <= n1 is assumed. Strict results need n1 < n2, because p may equal n1. If age <=
        // 3 is assumed, age < 3 stays open but age < 5 is TRUE, while age <= 3 is already TRUE at
        // n1 == n2.
        case ExpressionFilterImpl.LE:  {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
            if (n1 < n2)
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
          case ExpressionFilterImpl.LT:
            if (n1 < n2)
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.LE:
            if (n1 <= n2)
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.GT:
            if (n1 <= n2)
              return Filter.FALSE;
           break;
          // The boundary case: p <= n1 together with p >= n2, when n1 == n2, leaves exactly one
          // value, so the filter becomes EQ(property, this filter's constant). If age <= 3 is
          // assumed, age >= 3 turns into age == 3. When n1 < n2 the two ranges cannot meet and the
          // result is FALSE.
          case ExpressionFilterImpl.GE:
            if (n1 < n2)
              return Filter.FALSE;
            if (n1 == n2)
            {
              Expression[] operands = new Expression[2];
              operands[0] = pPropertyOperand;
              operands[1] = pSecondOperand;
              return new ExpressionFilterImpl(ExpressionFilterImpl.EQ, operands);
            }
            break;
          }
          break;
        }
        // The mirror of the LT table for p > n1. When n1 >= n2, p is strictly above n2, so the
        // equality and upper-bound tests fail and NE, GT and GE hold. If age > 5 is assumed, age
        // <= 3 is Filter.FALSE.
        case ExpressionFilterImpl.GT:  {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
          case ExpressionFilterImpl.LT:
          case ExpressionFilterImpl.LE:
            if (n1 >= n2)
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
          case ExpressionFilterImpl.GT:
          case ExpressionFilterImpl.GE:
            if (n1 >= n2)
              return Filter.TRUE;
            break;
          }
          break;
        }
        // The mirror of the LE table for p >= n1. Strict conclusions need n1 > n2, while
        // non-strict ones also allow n1 == n2. When n1 == n2, p >= n1 together with p <= n2
        // narrows to EQ(property, constant): age >= 3 with age <= 3 gives age == 3.
        case ExpressionFilterImpl.GE:  {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
            if (n1 > n2)
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
          case ExpressionFilterImpl.GT:
            if (n1 > n2)
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.LT:
            if (n1 >= n2)
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.LE:
            if (n1 > n2)
              return Filter.FALSE;
            if (n1 == n2)
            {
              Expression[] operands = new Expression[2];
              operands[0] = pPropertyOperand;
              operands[1] = pSecondOperand;
              return new ExpressionFilterImpl(ExpressionFilterImpl.EQ, operands);
            }
            break;
          case ExpressionFilterImpl.GE:
            if (n1 >= n2)
              return Filter.TRUE;
            break;
          }
          break;
        }
        }
      }
      else if (c1 instanceof Date && c2 instanceof Date) {
        // Dates follow the number tables exactly, with Date.compareTo in place of the arithmetic
        // comparisons.
        Date d1 = (Date)c1;
        Date d2 = (Date)c2;
        switch (pTrueOperatorCode) {
        case ExpressionFilterImpl.EQ:  {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
            return d1.compareTo(d2) == 0 ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.NE:
            return d1.compareTo(d2) != 0 ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.LT:
            return d1.compareTo(d2) < 0 ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.LE:
            return d1.compareTo(d2) <= 0 ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.GT:
            return d1.compareTo(d2) > 0 ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.GE:
            return d1.compareTo(d2) >= 0 ? Filter.TRUE : Filter.FALSE;
          }
          break;
        }
        case ExpressionFilterImpl.NE:  {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
            if (d1.compareTo(d2) == 0)
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
            if (d1.compareTo(d2) == 0)
              return Filter.TRUE;
            break;
          }
          break;
        }
        case ExpressionFilterImpl.LT:  {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
          case ExpressionFilterImpl.GT:
          case ExpressionFilterImpl.GE:
            if (d1.compareTo(d2) <= 0)
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
          case ExpressionFilterImpl.LT:
          case ExpressionFilterImpl.LE:
            if (d1.compareTo(d2) <= 0)
              return Filter.TRUE;
            break;
          }
         break;
        }
        case ExpressionFilterImpl.LE:  {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
            if (d1.compareTo(d2) < 0)
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
          case ExpressionFilterImpl.LT:
            if (d1.compareTo(d2) < 0)
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.LE:
            if (d1.compareTo(d2) <= 0)
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.GT:
            if (d1.compareTo(d2) <= 0)
              return Filter.FALSE;
           break;
          case ExpressionFilterImpl.GE:
            if (d1.compareTo(d2) < 0)
              return Filter.FALSE;
            if (d1.compareTo(d2) == 0)
            {
              Expression[] operands = new Expression[2];
              operands[0] = pPropertyOperand;
              operands[1] = pSecondOperand;
              return new ExpressionFilterImpl(ExpressionFilterImpl.EQ, operands);
            }
            break;
          }
          break;
        }
        case ExpressionFilterImpl.GT:  {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
          case ExpressionFilterImpl.LT:
          case ExpressionFilterImpl.LE:
            if (d1.compareTo(d2) >= 0)
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
          case ExpressionFilterImpl.GT:
          case ExpressionFilterImpl.GE:
            if (d1.compareTo(d2) >= 0)
              return Filter.TRUE;
            break;
          }
          break;
        }
        case ExpressionFilterImpl.GE:  {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
            if (d1.compareTo(d2) > 0)
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
          case ExpressionFilterImpl.GT:
            if (d1.compareTo(d2) > 0)
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.LT:
            if (d1.compareTo(d2) >= 0)
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.LE:
            if (d1.compareTo(d2) > 0)
              return Filter.FALSE;
            if (d1.compareTo(d2) == 0)
            {
              Expression[] operands = new Expression[2];
              operands[0] = pPropertyOperand;
              operands[1] = pSecondOperand;
              return new ExpressionFilterImpl(ExpressionFilterImpl.EQ, operands);
            }
            break;
          case ExpressionFilterImpl.GE:
            if (d1.compareTo(d2) >= 0)
              return Filter.TRUE;
            break;
          }
          break;
        }
        }
      }
      else if (c1 instanceof String && c2 instanceof String){
        // Strings first repeat the ordering tables using String.compareTo, which orders by UTF-16
        // code units, so "Zebra" sorts before "apple". Beyond that, the string tables relate the
        // substring operators to one another using this class's contains, startsWith and endsWith
        // helpers, and also relate the ordering operators to STARTS_WITH.
        String s1 = (String)c1;
        String s2 = (String)c2;
        switch (pTrueOperatorCode) {
        // When p equals s1, every string test is decided by substitution. If name == "foo" is
        // assumed, CONTAINS(name, "fo") becomes contains("foo", "fo"), which is Filter.TRUE, and
        // IS_AT_END_OF(name, "xfoo") becomes endsWith("xfoo", "foo"), which is also TRUE.
        case ExpressionFilterImpl.EQ:  {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
            return s1.equals(s2) ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.NE:
            return s1.equals(s2) ? Filter.FALSE : Filter.TRUE;
          case ExpressionFilterImpl.LT:
            return s1.compareTo(s2) < 0 ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.LE:
            return s1.compareTo(s2) <= 0 ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.GT:
            return s1.compareTo(s2) > 0 ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.GE:
            return s1.compareTo(s2) >= 0 ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.CONTAINS:
            return contains(s1, s2, false) ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.NOT_CONTAINS:
            return contains(s1, s2, false) ?  Filter.FALSE : Filter.TRUE;
          case ExpressionFilterImpl.CONTAINS_IGNORE_CASE:
            return contains(s1, s2, true) ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.NOT_CONTAINS_IGNORE_CASE:
            return contains(s1, s2, true) ? Filter.FALSE : Filter.TRUE;
          case ExpressionFilterImpl.IS_CONTAINED_BY:
            return contains(s2, s1, false) ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.IS_NOT_CONTAINED_BY:
            return contains(s2, s1, false) ?  Filter.FALSE : Filter.TRUE;
          case ExpressionFilterImpl.IS_CONTAINED_BY_IGNORE_CASE:
            return contains(s2, s1, true) ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.IS_NOT_CONTAINED_BY_IGNORE_CASE:
            return contains(s2, s1, true) ? Filter.FALSE : Filter.TRUE;
          case ExpressionFilterImpl.STARTS_WITH:
            return startsWith(s1, s2, false) ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.NOT_STARTS_WITH:
            return startsWith(s1, s2, false) ?  Filter.FALSE : Filter.TRUE;
          case ExpressionFilterImpl.STARTS_WITH_IGNORE_CASE:
            return startsWith(s1, s2, true) ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.NOT_STARTS_WITH_IGNORE_CASE:
            return startsWith(s1, s2, true) ? Filter.FALSE : Filter.TRUE;
          case ExpressionFilterImpl.IS_AT_START_OF:
            return startsWith(s2, s1, false) ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.IS_NOT_AT_START_OF:
            return startsWith(s2, s1, false) ?  Filter.FALSE : Filter.TRUE;
          case ExpressionFilterImpl.IS_AT_START_OF_IGNORE_CASE:
            return startsWith(s2, s1, true) ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.IS_NOT_AT_START_OF_IGNORE_CASE:
            return startsWith(s2, s1, true) ? Filter.FALSE : Filter.TRUE;
          case ExpressionFilterImpl.ENDS_WITH:
            return endsWith(s1, s2, false) ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.NOT_ENDS_WITH:
            return endsWith(s1, s2, false) ? Filter.FALSE : Filter.TRUE;
          case ExpressionFilterImpl.ENDS_WITH_IGNORE_CASE:
            return endsWith(s1, s2, true) ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.NOT_ENDS_WITH_IGNORE_CASE:
            return endsWith(s1, s2, true) ? Filter.FALSE : Filter.TRUE;
          case ExpressionFilterImpl.IS_AT_END_OF:
            return endsWith(s2, s1, false) ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.IS_NOT_AT_END_OF:
            return endsWith(s2, s1, false) ? Filter.FALSE : Filter.TRUE;
          case ExpressionFilterImpl.IS_AT_END_OF_IGNORE_CASE:
            return endsWith(s2, s1, true) ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.IS_NOT_AT_END_OF_IGNORE_CASE:
            return endsWith(s2, s1, true) ? Filter.FALSE : Filter.TRUE;
          }
          break;
        }
        case ExpressionFilterImpl.NE:  {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
            if (s1.equals(s2))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
            if (s1.equals(s2))
              return Filter.TRUE;
            break;
          }
          break;
        }
        // If p < s1 is assumed and s1 <= s2, then p is strictly less than s2. Any string starting
        // with s2 is at least s2, so STARTS_WITH(p, s2) is false, along with EQ, GT and GE;
        // NOT_STARTS_WITH, NE, LT and LE are true. If name < "b" is assumed, STARTS_WITH(name,
        // "c") is Filter.FALSE.
        case ExpressionFilterImpl.LT:  {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
          case ExpressionFilterImpl.GT:
          case ExpressionFilterImpl.GE:
          case ExpressionFilterImpl.STARTS_WITH:
            if (s1.compareTo(s2) <= 0)
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
          case ExpressionFilterImpl.LT:
          case ExpressionFilterImpl.LE:
          case ExpressionFilterImpl.NOT_STARTS_WITH:
            if (s1.compareTo(s2) <= 0)
              return Filter.TRUE;
            break;
          }
         break;
        }
        // Here p <= s1 is assumed, so strict conclusions need s1 < s2, because p may equal s1. EQ
        // and STARTS_WITH then fail, since both need p >= s2 > s1. As in the numeric table, p <=
        // s1 together with p >= s2 at s1 == s2 leaves only EQ(property, constant).
        case ExpressionFilterImpl.LE:  {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
          case ExpressionFilterImpl.STARTS_WITH:
            if (s1.compareTo(s2) < 0)
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
          case ExpressionFilterImpl.LT:
          case ExpressionFilterImpl.NOT_STARTS_WITH:
            if (s1.compareTo(s2) < 0)
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.LE:
            if (s1.compareTo(s2) <= 0)
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.GT:
            if (s1.compareTo(s2) <= 0)
              return Filter.FALSE;
           break;
          case ExpressionFilterImpl.GE:
            {
              int result = s1.compareTo(s2);
              if (result < 0)
                return Filter.FALSE;
              if (result == 0)
              {
                Expression[] operands = new Expression[2];
                operands[0] = pPropertyOperand;
                operands[1] = pSecondOperand;
                return new ExpressionFilterImpl(ExpressionFilterImpl.EQ, operands);
              }
            }
            break;
          }
          break;
        }
        // If p > s1 is assumed and s1 >= s2, then p is strictly above s2, which decides the
        // equality and ordering tests as in the numeric GT table.
        case ExpressionFilterImpl.GT:  {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
          case ExpressionFilterImpl.LT:
          case ExpressionFilterImpl.LE:
            if (s1.compareTo(s2) >= 0)
              return Filter.FALSE;
            break;  
          case ExpressionFilterImpl.NE:
          case ExpressionFilterImpl.GT:
          case ExpressionFilterImpl.GE:
            if (s1.compareTo(s2) >= 0)
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.STARTS_WITH:
            if (s1.compareTo(s2) > 0)
              return Filter.FALSE;
            break;  
          case ExpressionFilterImpl.NOT_STARTS_WITH:
            if (s1.compareTo(s2) > 0)
              return Filter.TRUE;
            break;
          }
          break;
        }
        // Here p >= s1 is assumed. Strict results need s1 > s2, and p >= s1 together with p <= s2
        // at s1 == s2 narrows to EQ(property, constant), as for numbers.
        case ExpressionFilterImpl.GE:  {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
          case ExpressionFilterImpl.STARTS_WITH:
            if (s1.compareTo(s2) > 0)
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
          case ExpressionFilterImpl.GT:
          case ExpressionFilterImpl.NOT_STARTS_WITH:
            if (s1.compareTo(s2) > 0)
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.LT:
            if (s1.compareTo(s2) >= 0)
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.LE:
            {
              int result = s1.compareTo(s2);
              if (result > 0)
                return Filter.FALSE;
              if (result == 0)
              {
                Expression[] operands = new Expression[2];
                operands[0] = pPropertyOperand;
                operands[1] = pSecondOperand;
                return new ExpressionFilterImpl(ExpressionFilterImpl.EQ, operands);
              }
            }
            break;
          case ExpressionFilterImpl.GE:
            if (s1.compareTo(s2) >= 0)
              return Filter.TRUE;
            break;
          }
          break;
        }
        // Here p is assumed to contain s1. Then p cannot equal s2 or be contained in s2 when s2
        // itself lacks s1, and p certainly contains s2 when s1 already contains s2. If
        // CONTAINS(name, "foo") is assumed, CONTAINS(name, "fo") is TRUE and EQ(name, "bar") is
        // FALSE. When s1 contains s2 ignoring case, the case-insensitive CONTAINS is decided the
        // same way.
        case ExpressionFilterImpl.CONTAINS: {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
          case ExpressionFilterImpl.IS_CONTAINED_BY:
            if (!contains(s2, s1, false))
              return Filter.FALSE;
            break;  
          case ExpressionFilterImpl.NE:
          case ExpressionFilterImpl.IS_NOT_CONTAINED_BY:
            if (!contains(s2, s1, false))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.CONTAINS: 
            if (contains(s1, s2, false))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.NOT_CONTAINS: 
            if (contains(s1, s2, false))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.CONTAINS_IGNORE_CASE: 
            if (contains(s1, s2, true))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.NOT_CONTAINS_IGNORE_CASE: 
            if (contains(s1, s2, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.IS_CONTAINED_BY_IGNORE_CASE:
            if (!contains(s2, s1, true))
              return Filter.FALSE;
            break;  
          case ExpressionFilterImpl.IS_NOT_CONTAINED_BY_IGNORE_CASE:
            if (!contains(s2, s1, true))
              return Filter.TRUE;
            break;
          }
          break;
        }
        // Here p is assumed not to contain s1. If s2 contains s1, p can neither equal s2 nor
        // contain it, since either would put s1 inside p. If NOT_CONTAINS(name, "o") is assumed,
        // CONTAINS(name, "foo") is Filter.FALSE and NE(name, "foo") is TRUE.
        case ExpressionFilterImpl.NOT_CONTAINS: {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
          case ExpressionFilterImpl.CONTAINS:
            if (contains(s2, s1, false))
              return Filter.FALSE;
            break;  
          case ExpressionFilterImpl.NE:
          case ExpressionFilterImpl.NOT_CONTAINS:
            if (contains(s2, s1, false))
              return Filter.TRUE;
            break;
          }
          break;
        }
        // The case-insensitive version of the CONTAINS rules: every check ignores case. An exact
        // EQ or IS_CONTAINED_BY also fails when s2 lacks s1 even ignoring case.
        case ExpressionFilterImpl.CONTAINS_IGNORE_CASE: {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
          case ExpressionFilterImpl.IS_CONTAINED_BY:
          case ExpressionFilterImpl.IS_CONTAINED_BY_IGNORE_CASE:
            if (!contains(s2, s1, true))
              return Filter.FALSE;
            break;  
          case ExpressionFilterImpl.NE:
          case ExpressionFilterImpl.IS_NOT_CONTAINED_BY:
          case ExpressionFilterImpl.IS_NOT_CONTAINED_BY_IGNORE_CASE:
            if (!contains(s2, s1, true))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.CONTAINS_IGNORE_CASE: 
            if (contains(s1, s2, true))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.NOT_CONTAINS_IGNORE_CASE: 
            if (contains(s1, s2, true))
              return Filter.FALSE;
            break;
          }
          break;
        }
        // The mirror of NOT_CONTAINS, ignoring case. If s2 contains s1 in any case, then p equal
        // to s2, or p containing s2 exactly or ignoring case, would contain s1 ignoring case. So
        // those tests are false and their negations true.
        case ExpressionFilterImpl.NOT_CONTAINS_IGNORE_CASE: {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
          case ExpressionFilterImpl.CONTAINS:
          case ExpressionFilterImpl.CONTAINS_IGNORE_CASE:
            if (contains(s2, s1, true))
              return Filter.FALSE;
            break;  
          case ExpressionFilterImpl.NE:
          case ExpressionFilterImpl.NOT_CONTAINS:
          case ExpressionFilterImpl.NOT_CONTAINS_IGNORE_CASE:
            if (contains(s2, s1, true))
              return Filter.TRUE;
            break;
          }
          break;
        }
        // Assuming p starts with s1 means s1 is a prefix of p, so p >= s1 in String order. So p ==
        // s2 fails unless s2 starts with s1, p < s2 fails when s2 <= s1, and p > s2 holds when s2
        // < s1. If STARTS_WITH(name, "foo") is assumed, GT(name, "a") is TRUE and LT(name, "f") is
        // FALSE.
        case ExpressionFilterImpl.STARTS_WITH: {
          switch (pOperatorCode) {
          case  ExpressionFilterImpl.EQ:
            if (!startsWith(s2, s1, false))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
            if (!startsWith(s2, s1, false))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.LT:
            if (s2.compareTo(s1) <= 0)
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.LE:
            if (s2.compareTo(s1) <  0)
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.GT:
            if (s2.compareTo(s1) < 0)
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.GE:
            if (s2.compareTo(s1) <= 0)
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.CONTAINS: 
            if (contains(s1, s2, false))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.NOT_CONTAINS: 
            if (contains(s1, s2, false))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.CONTAINS_IGNORE_CASE: 
            if (contains(s1, s2, true))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.NOT_CONTAINS_IGNORE_CASE: 
            if (contains(s1, s2, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.IS_CONTAINED_BY:
            if (!contains(s2, s1, false))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.IS_NOT_CONTAINED_BY:
            if (!contains(s2, s1, false))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.IS_CONTAINED_BY_IGNORE_CASE:
            if (!contains(s2, s1, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.IS_NOT_CONTAINED_BY_IGNORE_CASE:
            if (!contains(s2, s1, true))
              return Filter.TRUE;
            break;
          // Two prefixes of the same p must be prefixes of each other. If s1 already starts with
          // s2, the new test holds; if neither string starts with the other, it fails. If
          // STARTS_WITH(name, "foo") is assumed, STARTS_WITH(name, "fo") is TRUE,
          // STARTS_WITH(name, "bar") is FALSE, and STARTS_WITH(name, "food") stays open.
          case ExpressionFilterImpl.STARTS_WITH: 
            if (startsWith(s1, s2, false))
              return Filter.TRUE;
            if (!startsWith(s2, s1, false))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NOT_STARTS_WITH: 
            if (startsWith(s1, s2, false))
              return Filter.FALSE;
            if (!startsWith(s2, s1, false))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.STARTS_WITH_IGNORE_CASE: 
            if (startsWith(s1, s2, true))
              return Filter.TRUE;
            if (!startsWith(s2, s1, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NOT_STARTS_WITH_IGNORE_CASE: 
            if (startsWith(s1, s2, true))
              return Filter.FALSE;
            if (!startsWith(s2, s1, true))
              return Filter.TRUE;
            break;
          // IS_AT_START_OF(p, s2) means s2 starts with p. If p also starts with s1 and s1 equals
          // s2, p is squeezed to exactly that string, and the filter becomes EQ(property,
          // constant). Otherwise the result is false when s1 is longer than s2 and starts with it,
          // or when s2 does not start with s1. Only the case where s2 extends s1, such as s1 "ab"
          // and s2 "abc", stays open.
          case ExpressionFilterImpl.IS_AT_START_OF:
            if (s1.equals(s2))
            {
              Expression[] operands = new Expression[2];
              operands[0] = pPropertyOperand;
              operands[1] = pTrueSecondOperand;
              return new ExpressionFilterImpl(ExpressionFilterImpl.EQ, operands);
            }
            // Not equal
            if (startsWith(s1, s2, false) || !startsWith(s2, s1, false))
              return Filter.FALSE;
            break;
          // Uses the same conditions as the IS_AT_START_OF case with the answer reversed; the
          // equal-strings case is left open here.
          case ExpressionFilterImpl.IS_NOT_AT_START_OF:
            if (!s1.equals(s2) && (startsWith(s1, s2, false) || !startsWith(s2, s1, false)))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.IS_AT_START_OF_IGNORE_CASE:
            if (s1.equalsIgnoreCase(s2))
            {
              Expression[] operands = new Expression[2];
              operands[0] = pPropertyOperand;
              operands[1] = pTrueSecondOperand;
              return new ExpressionFilterImpl(ExpressionFilterImpl.EQ, operands);
            }
            // Not equal ignoring case
            if (startsWith(s1, s2, true) || !startsWith(s2, s1, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.IS_NOT_AT_START_OF_IGNORE_CASE:
            if (!s1.equalsIgnoreCase(s2) && (startsWith(s1, s2, true) || !startsWith(s2, s1, true)))
              return Filter.TRUE;
            break;

          }
          break;
          
        }
        // Here p is assumed not to start with s1. If s2 starts with s1, then p equal to s2, or p
        // starting with s2, would start with s1, so EQ and STARTS_WITH are false and NE and
        // NOT_STARTS_WITH are true.
        case ExpressionFilterImpl.NOT_STARTS_WITH: {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
          case ExpressionFilterImpl.STARTS_WITH:
            if (startsWith(s2, s1, false))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
          case ExpressionFilterImpl.NOT_STARTS_WITH:
            if (startsWith(s2, s1, false))
              return Filter.TRUE;
            break;
          }
          break;
        }
        // Here p is assumed to start with s1 ignoring case. EQ(p, s2) fails, and NE holds, when s2
        // does not start with s1 ignoring case. If s1 contains s2 ignoring case, p does too.
        case ExpressionFilterImpl.STARTS_WITH_IGNORE_CASE: {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
            if (!startsWith(s2, s1, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
            if (!startsWith(s2, s1, true))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.CONTAINS_IGNORE_CASE: 
            if (contains(s1, s2, true))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.NOT_CONTAINS_IGNORE_CASE: 
            if (contains(s1, s2, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.IS_CONTAINED_BY_IGNORE_CASE:
          case ExpressionFilterImpl.IS_CONTAINED_BY:
           if (!contains(s2, s1, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.IS_NOT_CONTAINED_BY_IGNORE_CASE:
          case ExpressionFilterImpl.IS_NOT_CONTAINED_BY:
            if (!contains(s2, s1, true))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.STARTS_WITH: 
            if (!startsWith(s2, s1, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NOT_STARTS_WITH: 
            if (!startsWith(s2, s1, true))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.STARTS_WITH_IGNORE_CASE: 
            if (startsWith(s1, s2, true))
              return Filter.TRUE;
            if (!startsWith(s2, s1, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NOT_STARTS_WITH_IGNORE_CASE: 
            if (startsWith(s1, s2, true))
              return Filter.FALSE;
            if (!startsWith(s2, s1, true))
              return Filter.TRUE;
            break;
          // Under a case-insensitive prefix assumption, the IS_AT_START_OF comparisons ignore
          // case, and strings that are equal ignoring case turn the filter into EQ(property, this
          // filter's constant).
          case ExpressionFilterImpl.IS_AT_START_OF:
            if (s1.equalsIgnoreCase(s2))
            {
              // Equal ignoring case
              Expression[] operands = new Expression[2];
              operands[0] = pPropertyOperand;
              operands[1] = pSecondOperand;
              return new ExpressionFilterImpl(ExpressionFilterImpl.EQ, operands);
            }
            // Not equal ignoring case
            if (startsWith(s1, s2, true) || !startsWith(s2, s1, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.IS_NOT_AT_START_OF_IGNORE_CASE:
          case ExpressionFilterImpl.IS_NOT_AT_START_OF:
            if (!s1.equalsIgnoreCase(s2) && (startsWith(s1, s2, true) || !startsWith(s2, s1, true)))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.IS_AT_START_OF_IGNORE_CASE:
            if (!s1.equalsIgnoreCase(s2) && (startsWith(s1, s2, true) || !startsWith(s2, s1, true)))
              return Filter.FALSE;
            break;
         }
         break;
      }
        // Here p is assumed not to start with s1 ignoring case. If s2 starts with s1 ignoring
        // case, then p equal to s2, or p starting with s2 exactly or ignoring case, would
        // contradict the assumption, so those tests are false and their negations true.
        case ExpressionFilterImpl.NOT_STARTS_WITH_IGNORE_CASE: {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
          case ExpressionFilterImpl.STARTS_WITH:
          case ExpressionFilterImpl.STARTS_WITH_IGNORE_CASE:
            if (startsWith(s2, s1, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
          case ExpressionFilterImpl.NOT_STARTS_WITH:
          case ExpressionFilterImpl.NOT_STARTS_WITH_IGNORE_CASE:
            if (startsWith(s2, s1, true))
              return Filter.TRUE;
            break;
          }
         break;
        }
        // The suffix counterpart of the STARTS_WITH table: two suffixes of the same p must be
        // suffixes of each other, and if s1 contains s2, p contains s2 too. If ENDS_WITH(name,
        // "bar") is assumed, ENDS_WITH(name, "ar") is TRUE and ENDS_WITH(name, "foo") is FALSE. A
        // suffix says nothing about string order, so there are no LT or GT cases here.
        case ExpressionFilterImpl.ENDS_WITH: {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
            if (!endsWith(s2, s1, false))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
            if (!endsWith(s2, s1, false))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.CONTAINS: 
            if (contains(s1, s2, false))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.NOT_CONTAINS: 
            if (contains(s1, s2, false))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.CONTAINS_IGNORE_CASE: 
            if (contains(s1, s2, true))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.NOT_CONTAINS_IGNORE_CASE: 
            if (contains(s1, s2, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.IS_CONTAINED_BY:
            if (!contains(s2, s1, false))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.IS_NOT_CONTAINED_BY:
            if (!contains(s2, s1, false))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.IS_CONTAINED_BY_IGNORE_CASE:
            if (!contains(s2, s1, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.IS_NOT_CONTAINED_BY_IGNORE_CASE:
            if (!contains(s2, s1, true))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.ENDS_WITH: 
            if (endsWith(s1, s2, false))
              return Filter.TRUE;
            if (!endsWith(s2, s1, false))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NOT_ENDS_WITH: 
            if (endsWith(s1, s2, false))
              return Filter.FALSE;
            if (!endsWith(s2, s1, false))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.ENDS_WITH_IGNORE_CASE: 
            if (endsWith(s1, s2, true))
              return Filter.TRUE;
            if (!endsWith(s2, s1, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NOT_ENDS_WITH_IGNORE_CASE: 
            if (endsWith(s1, s2, true))
              return Filter.FALSE;
            if (!endsWith(s2, s1, true))
              return Filter.TRUE;
            break;
          // IS_AT_END_OF(p, s2) means s2 ends with p. If p also ends with s1, equal strings fix p
          // and produce EQ(property, constant). The result is false when s1 is a longer string
          // ending with s2, or when s2 does not end with s1.
          case ExpressionFilterImpl.IS_AT_END_OF:
            if (s1.equals(s2))
            {
              Expression[] operands = new Expression[2];
              operands[0] = pPropertyOperand;
              operands[1] = pTrueSecondOperand;
              return new ExpressionFilterImpl(ExpressionFilterImpl.EQ, operands);
            }
            // Not equal
            if (endsWith(s1, s2, false) || !endsWith(s2, s1, false))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.IS_NOT_AT_END_OF:
            if (!s1.equals(s2) && (endsWith(s1, s2, false) || !endsWith(s2, s1, false)))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.IS_AT_END_OF_IGNORE_CASE:
            if (s1.equalsIgnoreCase(s2))
            {
              // Equal ignoring case
              Expression[] operands = new Expression[2];
              operands[0] = pPropertyOperand;
              operands[1] = pTrueSecondOperand;
              return new ExpressionFilterImpl(ExpressionFilterImpl.EQ, operands);
            }
            // Not equal ignoring case
            if (endsWith(s1, s2, true) || !endsWith(s2, s1, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.IS_NOT_AT_END_OF_IGNORE_CASE:
            if (!s1.equalsIgnoreCase(s2) && (endsWith(s1, s2, true) || !endsWith(s2, s1, true)))
              return Filter.TRUE;
            break;
          }
          break;
          
        }
        // The mirror of NOT_STARTS_WITH for suffixes: if s2 ends with s1, then p equal to s2, or p
        // ending with s2, would end with s1.
        case ExpressionFilterImpl.NOT_ENDS_WITH: {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
          case ExpressionFilterImpl.ENDS_WITH:
            if (endsWith(s2, s1, false))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
          case ExpressionFilterImpl.NOT_ENDS_WITH:
            if (endsWith(s2, s1, false))
              return Filter.TRUE;
            break;
          }
          break;
        }
        // The case-insensitive suffix counterpart of the STARTS_WITH_IGNORE_CASE table; the checks
        // use endsWith and contains ignoring case.
        case ExpressionFilterImpl.ENDS_WITH_IGNORE_CASE: {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
            if (!endsWith(s2, s1, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
           if (!endsWith(s2, s1, true))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.CONTAINS_IGNORE_CASE: 
            if (contains(s1, s2, true))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.NOT_CONTAINS_IGNORE_CASE: 
            if (contains(s1, s2, true))
              return Filter.FALSE;
            break;
         case ExpressionFilterImpl.IS_CONTAINED_BY_IGNORE_CASE:
          case ExpressionFilterImpl.IS_CONTAINED_BY:
            if (!contains(s2, s1, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.IS_NOT_CONTAINED_BY_IGNORE_CASE:
          case ExpressionFilterImpl.IS_NOT_CONTAINED_BY:
            if (!contains(s2, s1, true))
              return Filter.TRUE;
            break;
        case ExpressionFilterImpl.ENDS_WITH: 
            if (!endsWith(s2, s1, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NOT_ENDS_WITH: 
            if (!endsWith(s2, s1, true))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.ENDS_WITH_IGNORE_CASE: 
            if (endsWith(s1, s2, true))
              return Filter.TRUE;
            if (!endsWith(s2, s1, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NOT_ENDS_WITH_IGNORE_CASE: 
            if (endsWith(s1, s2, true))
              return Filter.FALSE;
            if (!endsWith(s2, s1, true))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.IS_AT_END_OF:
            if (s1.equalsIgnoreCase(s2))
            {
              Expression[] operands = new Expression[2];
              operands[0] = pPropertyOperand;
              operands[1] = pSecondOperand;
              return new ExpressionFilterImpl(ExpressionFilterImpl.EQ, operands);
            }
            // Not equal ignoring case
            if (endsWith(s1, s2, true) || !endsWith(s2, s1, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.IS_NOT_AT_END_OF_IGNORE_CASE:
          case ExpressionFilterImpl.IS_NOT_AT_END_OF:
            if (!s1.equalsIgnoreCase(s2) && (endsWith(s1, s2, true) || !endsWith(s2, s1, true)))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.IS_AT_END_OF_IGNORE_CASE:
            if (!s1.equalsIgnoreCase(s2) && (endsWith(s1, s2, true) || !endsWith(s2, s1, true)))
              return Filter.FALSE;
            break;
          }
          break;

        }
        // The mirror of NOT_ENDS_WITH, ignoring case: any string that ends with s2 also ends with
        // s1 ignoring case whenever s2 does, so EQ, ENDS_WITH and ENDS_WITH_IGNORE_CASE fail.
        case ExpressionFilterImpl.NOT_ENDS_WITH_IGNORE_CASE: {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
          case ExpressionFilterImpl.ENDS_WITH:
          case ExpressionFilterImpl.ENDS_WITH_IGNORE_CASE:
            if (endsWith(s2, s1, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
          case ExpressionFilterImpl.NOT_ENDS_WITH:
          case ExpressionFilterImpl.NOT_ENDS_WITH_IGNORE_CASE:
            if (endsWith(s2, s1, true))
              return Filter.TRUE;
            break;
          }
         break;
        }
        default:
          break;
        }
      }
      else {
        // Other object types are only compared with equals.
        switch (pTrueOperatorCode) {
        // For other constant types, only EQ and NE are related, using equals. Assuming p equals
        // c1, EQ(p, c2) is exactly c1.equals(c2), and NE is its negation. For a Number paired with
        // a String, Integer.equals of a String is false, so if age == 3 is assumed, EQ(age, "3")
        // becomes Filter.FALSE.
        case ExpressionFilterImpl.EQ:{
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:  {
            return c1.equals(c2) ? Filter.TRUE : Filter.FALSE;
          }
          case ExpressionFilterImpl.NE: {
            return c1.equals(c2) ? Filter.FALSE : Filter.TRUE;
          }
          }
          break;
        }
        case ExpressionFilterImpl.NE: {  
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:  {
            if (c1.equals(c2))
              return Filter.FALSE;
            break;
          }
          case ExpressionFilterImpl.NE: {
            if (c1.equals(c2))
              return Filter.TRUE;
            break;
          }
          }
          break;
        }
        }
      }
      // Reached when the constant types match a table but the operator pair or the values decide
      // nothing; assumeTrue then tries the next placement.
      return null;
    }
    // Reached when either of the other operands is not a ConstantExpression, for example when both
    // filters compare the property with another property.
    return null;
  }
 
  /** 
   * Return a simplification of this filter assuming that pFalseFilter is false.
   * <p>
   * Besides the generic simplification, this handles the case where both
   * filters are ExpressionFilterImpls testing the same property expression,
   * and the case where the false filter has the same operands and the negated operator.
   * @param pFalseFilter  filter assumed to test false
   */
  @Override
  public Filter assumeFalse(Filter pFalseFilter)
  {
    // Follows assumeTrue step for step, with pFalseFilter known to fail. The generic rule comes
    // first, then the same four placements of a shared property expression, then the
    // negated-operator check. Here that check yields Filter.TRUE, because a filter whose exact
    // opposite is false must hold.
    Filter simplified;
    simplified = assumeFalseGeneric(pFalseFilter);
    if (simplified != null)
      return simplified;
    if (!(pFalseFilter instanceof ExpressionFilterImpl)) {
      return this;
    }
    // Both filters are ExpressionFilterImpls.
    ExpressionFilterImpl falseFilter = (ExpressionFilterImpl) pFalseFilter;

    // Get the operators and operands of each filter
    int falseOperatorCode = falseFilter.getOperatorCode();
    int operatorCode = getOperatorCode();
    Expression[] falseOperands = falseFilter.getOperands();
    Expression[] operands = getOperands();

    // Both filters have one operand and must share the same property expression, as in assumeTrue.
    if (falseOperands.length == 1 &&  operands.length == 1) {
      // Single property expression, e.g. OP_IS_NULL(p)
      if (falseOperands[0] instanceof PropertyExpression &&  operands[0] instanceof PropertyExpression &&
          falseOperands[0].equals(operands[0])) {
        simplified = assumeFalseSamePropertyOperand(falseOperatorCode, operatorCode, operands[0]);
        if (simplified != null)
          return simplified;
      }
    }
    else if (falseOperands.length == 2 && operands.length == 2) {

      // Two operands: simplify when both filters test the same property expression.
      boolean falsep0 = (falseOperands[0] instanceof PropertyExpression);
      boolean falsep1 = (falseOperands[1] instanceof PropertyExpression);
      boolean p0 = (operands[0] instanceof PropertyExpression);
      boolean p1 = (operands[1] instanceof PropertyExpression);
      // The placements and flips are the same as in assumeTrue. Flipping a false filter's code is
      // valid because flipping changes only the operand order, not which values satisfy the
      // filter.
      if (falsep0 && p0 && falseOperands[0].equals(operands[0])) {
        simplified = assumeFalseSamePropertyOperand(falseOperatorCode, operatorCode, operands[0], falseOperands[1], operands[1]);
        if (simplified != null)
          return simplified;
      }
      if (falsep0 && p1 && falseOperands[0].equals(operands[1])) {
        // Note the operator of this filter has to be flipped.
        simplified = assumeFalseSamePropertyOperand(falseOperatorCode, flipOperator(operatorCode), operands[1], falseOperands[1], operands[0]);
        if (simplified != null)
          return simplified;
      }
      if (falsep1 && p0 && falseOperands[1].equals(operands[0])) {
        // The property is the second operand of the false filter, so its operator is flipped.
        simplified = assumeFalseSamePropertyOperand(flipOperator(falseOperatorCode), operatorCode, operands[0], falseOperands[0], operands[1]);
        if (simplified != null)
          return simplified;
      }
      if (falsep1 && p1 && falseOperands[1].equals(operands[1])) {
        simplified = assumeFalseSamePropertyOperand(flipOperator(falseOperatorCode), flipOperator(operatorCode), operands[1], falseOperands[0], operands[0]);
        if (simplified != null)
          return simplified;
      }

    }
    else if (operandsEquals(falseFilter)) {
      // Same operands with the negated operator: this filter must hold.
      if (falseOperatorCode == negateOperator(operatorCode))
        return Filter.TRUE;
    }
    // As in assumeTrue, the negated-operator check above is reached only when the operand counts
    // are neither both one nor both two.
    return this;
  }
    
  /**
   * Utility used by ExpressionFilterImpl.assumeFalse to simplify a one-operand
   * filter when the filter assumed false tests the same property expression.
   *
   * @param  pFalseOperatorCode     the operator that is assumed false
   * @param  pOperatorCode    the operator of the filter to be simplified ('this')
   * @param  pPropertyOperand      the property expression in the filter to be simplified
   * @return                  a Filter which is a simplification of the filter, or null
   */
  static Filter assumeFalseSamePropertyOperand(int pFalseOperatorCode, int pOperatorCode, Expression pPropertyOperand ) {
    // Assuming a test is false is the same as assuming its complement is true, so this table
    // matches the assumeTrue one-operand table with the assumed code negated. IS_NULL(p) being
    // false means p is not null, so IS_NOT_NULL(p) is TRUE.
    switch (pFalseOperatorCode) {
    case IS_NULL :
      switch (pOperatorCode) {
      case IS_NULL:
        return Filter.FALSE;
      case IS_NOT_NULL:
        return Filter.TRUE;
      default:
        return null;
      }
    case IS_NOT_NULL :
      switch (pOperatorCode) {
      case IS_NULL:
        return Filter.TRUE;
      case IS_NOT_NULL:
        return Filter.FALSE;
      default:
        return null;
      }
    case IS_TRUE :
      switch (pOperatorCode) {
      case IS_TRUE:
        return Filter.FALSE;
      case IS_FALSE:
        return Filter.TRUE;
      default:
        return null;
      }
    case IS_FALSE :
      switch (pOperatorCode) {
      case IS_TRUE:
        return Filter.TRUE;
      case IS_FALSE:
        return Filter.FALSE;
      default:
        return null;
      }
    default:
      break;
    }
    return null;
  }

  /**
   * Utility used by <code>ExpressionFilterImpl.assumeFalse</code> to simplify a
   * two-operand filter when the filter assumed false tests the same property
   * expression and both other operands are constants.
   *
   * @param  pFalseOperatorCode     the operator that is assumed false
   * @param  pOperatorCode    the operator of the filter to be simplified ('this')
   * @param  pPropertyOperand      the property expression in the filter to be simplified
   * @param  pFalseSecondOperand    the expression in the false filter that is NOT
   *                               the matched property expression.
   * @param  pSecondOperand        the expression in the filter to be simplified that is 
   *                               NOT the matched property expression.
   * @return                   a Filter which is a simplification of the filter, or null
   */
  static Filter assumeFalseSamePropertyOperand(
      int pFalseOperatorCode,
      int pOperatorCode,
      Expression pPropertyOperand,
      Expression pFalseSecondOperand,
      Expression pSecondOperand
                                     )
  {
    // Simplification is only attempted if both second operands are constants.
    if (pSecondOperand instanceof ConstantExpression  && pFalseSecondOperand instanceof ConstantExpression) {
      // The constants are compared as numbers, dates, strings, or otherwise with equals.
      ConstantExpression ce1 = (ConstantExpression) pFalseSecondOperand;
      ConstantExpression ce2 = (ConstantExpression) pSecondOperand;
      Object c1 = ce1.getValue();
      Object c2 = ce2.getValue();
      double n1, n2;
      // Each numeric block here equals the assumeTrue block for the complement of the false
      // operator. EQ false reads as p != n1, NE false as p == n1, LT false as p >= n1, LE false as
      // p > n1, GT false as p <= n1, and GE false as p < n1. Changing one table without the
      // matching table in assumeTrueSamePropertyOperand makes the two methods disagree.
      if (c1 instanceof Number && c2 instanceof Number) {
        n1 = ((Number)c1).doubleValue();
        n2 = ((Number)c2).doubleValue();
        switch (pFalseOperatorCode) {
        // Knowing p != n1 decides EQ and NE only when the constants are equal: if age == 3 is
        // known to be false, age != 3 is TRUE.
        case ExpressionFilterImpl.EQ:  {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
            if (n1 == n2)
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
            if (n1 == n2)
              return Filter.TRUE;
            break;
          }
          break;
        }
        // NE false means p equals n1, so the test is decided by substitution. If age != 3 is
        // false, then age > 2 becomes 3 > 2, which is Filter.TRUE.
        case ExpressionFilterImpl.NE:  {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
            return n1 == n2 ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.NE:
            return n1 != n2 ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.LT:
            return n1 < n2 ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.LE:
            return n1 <= n2 ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.GT:
            return n1 > n2 ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.GE:
            return  n1 >= n2 ? Filter.TRUE : Filter.FALSE;
          }
          break;
        }
        // LT false means p >= n1, so this block follows the assumeTrue GE table. If age < 3 is
        // false, age <= 3 narrows to age == 3, and age < 2 is Filter.FALSE.
        case ExpressionFilterImpl.LT:  {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
            if (n1 > n2)
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
          case ExpressionFilterImpl.GT:
            if (n1 > n2)
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.LT:
            if (n1 >= n2)
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.LE:
            if (n1 > n2)
              return Filter.FALSE;
            if (n1 == n2)
            {
              Expression[] operands = new Expression[2];
              operands[0] = pPropertyOperand;
              operands[1] = pSecondOperand;
              return new ExpressionFilterImpl(ExpressionFilterImpl.EQ, operands);
            }
            break;
          case ExpressionFilterImpl.GE:
            if (n1 >= n2)
              return Filter.TRUE;
            break;
          }
         break;
        }
        // LE false means p > n1, as in the assumeTrue GT table. If age <= 5 is false, age == 3 and
        // age < 5 are Filter.FALSE.
        case ExpressionFilterImpl.LE:  {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
          case ExpressionFilterImpl.LT:
          case ExpressionFilterImpl.LE:
            if (n1 >= n2)
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
          case ExpressionFilterImpl.GT:
          case ExpressionFilterImpl.GE:
            if (n1 >= n2)
              return Filter.TRUE;
            break;
          }
          break;
        }
        // GT false means p <= n1, as in the assumeTrue LE table, including narrowing GE to EQ when
        // the constants are equal.
        case ExpressionFilterImpl.GT:  {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
            if (n1 < n2)
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
          case ExpressionFilterImpl.LT:
            if (n1 < n2)
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.LE:
            if (n1 <= n2)
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.GT:
            if (n1 <= n2)
              return Filter.FALSE;
           break;
          case ExpressionFilterImpl.GE:
            if (n1 < n2)
              return Filter.FALSE;
            if (n1 == n2)
            {
              Expression[] operands = new Expression[2];
              operands[0] = pPropertyOperand;
              operands[1] = pSecondOperand;
              return new ExpressionFilterImpl(ExpressionFilterImpl.EQ, operands);
            }
            break;
          }
          break;
        }
        // GE false means p < n1, as in the assumeTrue LT table. If age >= 3 is false, age < 5 is
        // TRUE.
        case ExpressionFilterImpl.GE:  {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
          case ExpressionFilterImpl.GT:
          case ExpressionFilterImpl.GE:
            if (n1 <= n2)
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
          case ExpressionFilterImpl.LT:
          case ExpressionFilterImpl.LE:
            if (n1 <= n2)
              return Filter.TRUE;
            break;
          }
          break;
        }
        }
      }
      else if (c1 instanceof Date && c2 instanceof Date) {
        // Dates repeat the numeric false tables, using Date.compareTo.
        Date d1 = (Date)c1;
        Date d2 = (Date)c2;
        switch (pFalseOperatorCode) {
        case ExpressionFilterImpl.EQ:  {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
            if (d1.compareTo(d2) == 0)
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
            if (d1.compareTo(d2) == 0)
              return Filter.TRUE;
            break;
          }
          break;
        }
        case ExpressionFilterImpl.NE:  {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
            return d1.compareTo(d2) == 0 ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.NE:
            return d1.compareTo(d2) != 0 ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.LT:
            return d1.compareTo(d2) < 0 ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.LE:
            return d1.compareTo(d2) <= 0 ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.GT:
            return d1.compareTo(d2) > 0 ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.GE:
            return d1.compareTo(d2) >= 0 ? Filter.TRUE : Filter.FALSE;
          }
          break;
        }
        case ExpressionFilterImpl.LT:  {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
            if (d1.compareTo(d2) > 0)
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
          case ExpressionFilterImpl.GT:
            if (d1.compareTo(d2) > 0)
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.LT:
            if (d1.compareTo(d2) >= 0)
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.LE:
            if (d1.compareTo(d2) > 0)
              return Filter.FALSE;
            if (d1.compareTo(d2) == 0)
            {
              Expression[] operands = new Expression[2];
              operands[0] = pPropertyOperand;
              operands[1] = pSecondOperand;
              return new ExpressionFilterImpl(ExpressionFilterImpl.EQ, operands);
            }
            break;
          case ExpressionFilterImpl.GE:
            if (d1.compareTo(d2) >= 0)
              return Filter.TRUE;
            break;
          }
         break;
        }
        case ExpressionFilterImpl.LE:  {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
          case ExpressionFilterImpl.LT:
          case ExpressionFilterImpl.LE:
            if (d1.compareTo(d2) >= 0)
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
          case ExpressionFilterImpl.GT:
          case ExpressionFilterImpl.GE:
            if (d1.compareTo(d2) >= 0)
              return Filter.TRUE;
            break;
          }
          break;
        }
        case ExpressionFilterImpl.GT:  {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
            if (d1.compareTo(d2) < 0)
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
          case ExpressionFilterImpl.LT:
            if (d1.compareTo(d2) < 0)
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.LE:
            if (d1.compareTo(d2) <= 0)
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.GT:
            if (d1.compareTo(d2) <= 0)
              return Filter.FALSE;
           break;
          case ExpressionFilterImpl.GE:
            if (d1.compareTo(d2) < 0)
              return Filter.FALSE;
            if (d1.compareTo(d2) == 0)
            {
              Expression[] operands = new Expression[2];
              operands[0] = pPropertyOperand;
              operands[1] = pSecondOperand;
              return new ExpressionFilterImpl(ExpressionFilterImpl.EQ, operands);
            }
            break;
           }
          break;
        }
        case ExpressionFilterImpl.GE:  {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
          case ExpressionFilterImpl.GT:
          case ExpressionFilterImpl.GE:
            if (d1.compareTo(d2) <= 0)
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
          case ExpressionFilterImpl.LT:
          case ExpressionFilterImpl.LE:
            if (d1.compareTo(d2) <= 0)
              return Filter.TRUE;
            break;
          }
          break;
        }
        }
      }
      else if (c1 instanceof String && c2 instanceof String) {
        // The string false tables mirror the assumeTrue string tables by complement: NE false
        // means equality, LT false means p >= s1, CONTAINS false is NOT_CONTAINS, STARTS_WITH
        // false is NOT_STARTS_WITH, and so on for every negative and positive pair.
        String s1 = (String)c1;
        String s2 = (String)c2;
        switch (pFalseOperatorCode) {
        case ExpressionFilterImpl.EQ:  {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
            if (s1.equals(s2))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
            if (s1.equals(s2))
              return Filter.TRUE;
            break;
          }
          break;
        }
        // NE false means p equals s1, so every string test is decided by substituting s1. If
        // NE(name, "foo") is false, STARTS_WITH(name, "fo") gives Filter.TRUE.
        case ExpressionFilterImpl.NE:  {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
            return s1.equals(s2) ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.NE:
            return s1.equals(s2) ? Filter.FALSE : Filter.TRUE;
          case ExpressionFilterImpl.LT:
            return s1.compareTo(s2) < 0 ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.LE:
            return s1.compareTo(s2) <= 0 ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.GT:
            return s1.compareTo(s2) > 0 ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.GE:
            return s1.compareTo(s2) >= 0 ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.CONTAINS:
            return contains(s1, s2, false) ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.NOT_CONTAINS:
            return contains(s1, s2, false) ?  Filter.FALSE : Filter.TRUE;
          case ExpressionFilterImpl.CONTAINS_IGNORE_CASE:
            return contains(s1, s2, true) ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.NOT_CONTAINS_IGNORE_CASE:
            return contains(s1, s2, true) ? Filter.FALSE : Filter.TRUE;
          case ExpressionFilterImpl.IS_CONTAINED_BY:
            return contains(s2, s1, false) ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.IS_NOT_CONTAINED_BY:
            return contains(s2, s1, false) ?  Filter.FALSE : Filter.TRUE;
          case ExpressionFilterImpl.IS_CONTAINED_BY_IGNORE_CASE:
            return contains(s2, s1, true) ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.IS_NOT_CONTAINED_BY_IGNORE_CASE:
            return contains(s2, s1, true) ? Filter.FALSE : Filter.TRUE;
          case ExpressionFilterImpl.STARTS_WITH:
            return startsWith(s1, s2, false) ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.NOT_STARTS_WITH:
            return startsWith(s1, s2, false) ?  Filter.FALSE : Filter.TRUE;
          case ExpressionFilterImpl.STARTS_WITH_IGNORE_CASE:
            return startsWith(s1, s2, true) ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.NOT_STARTS_WITH_IGNORE_CASE:
            return startsWith(s1, s2, true) ? Filter.FALSE : Filter.TRUE;
          case ExpressionFilterImpl.IS_AT_START_OF:
            return startsWith(s2, s1, false) ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.IS_NOT_AT_START_OF:
            return startsWith(s2, s1, false) ?  Filter.FALSE : Filter.TRUE;
          case ExpressionFilterImpl.IS_AT_START_OF_IGNORE_CASE:
            return startsWith(s2, s1, true) ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.IS_NOT_AT_START_OF_IGNORE_CASE:
            return startsWith(s2, s1, true) ? Filter.FALSE : Filter.TRUE;
          case ExpressionFilterImpl.ENDS_WITH:
            return endsWith(s1, s2, false) ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.NOT_ENDS_WITH:
            return endsWith(s1, s2, false) ? Filter.FALSE : Filter.TRUE;
          case ExpressionFilterImpl.ENDS_WITH_IGNORE_CASE:
            return endsWith(s1, s2, true) ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.NOT_ENDS_WITH_IGNORE_CASE:
            return endsWith(s1, s2, true) ? Filter.FALSE : Filter.TRUE;
          case ExpressionFilterImpl.IS_AT_END_OF:
            return endsWith(s2, s1, false) ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.IS_NOT_AT_END_OF:
            return endsWith(s2, s1, false) ? Filter.FALSE : Filter.TRUE;
          case ExpressionFilterImpl.IS_AT_END_OF_IGNORE_CASE:
            return endsWith(s2, s1, true) ? Filter.TRUE : Filter.FALSE;
          case ExpressionFilterImpl.IS_NOT_AT_END_OF_IGNORE_CASE:
            return endsWith(s2, s1, true) ? Filter.FALSE : Filter.TRUE;
          }
          break;
        }
        // LT false means p >= s1. The ordering tests follow the numeric GE table, and at s1 == s2
        // an LE test narrows to EQ(property, constant).
        case ExpressionFilterImpl.LT:  {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
          case ExpressionFilterImpl.STARTS_WITH:
            if (s1.compareTo(s2) > 0)
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
          case ExpressionFilterImpl.GT:
          case ExpressionFilterImpl.NOT_STARTS_WITH:
            if (s1.compareTo(s2) > 0)
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.LT:
            if (s1.compareTo(s2) >= 0)
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.LE:
            {
              int result = s1.compareTo(s2);
              if (result > 0)
                return Filter.FALSE;
              if (result == 0)
              {
                Expression[] operands = new Expression[2];
                operands[0] = pPropertyOperand;
                operands[1] = pSecondOperand;
                return new ExpressionFilterImpl(ExpressionFilterImpl.EQ, operands);
              }
            }
            break;
          case ExpressionFilterImpl.GE:
            if (s1.compareTo(s2) >= 0)
              return Filter.TRUE;
            break;
          }
         break;
        }
        // LE false means p > s1, and the equality and ordering tests follow the numeric GT table.
        case ExpressionFilterImpl.LE:  {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
          case ExpressionFilterImpl.LT:
          case ExpressionFilterImpl.LE:
            if (s1.compareTo(s2) >= 0)
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
          case ExpressionFilterImpl.GT:
          case ExpressionFilterImpl.GE:
            if (s1.compareTo(s2) >= 0)
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.STARTS_WITH:
            if (s1.compareTo(s2) > 0)
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NOT_STARTS_WITH:
            if (s1.compareTo(s2) > 0)
              return Filter.TRUE;
            break;
          }
          break;
        }
        // GT false means p <= s1. STARTS_WITH(p, s2) then fails when s1 < s2, because any string
        // starting with s2 is at least s2 and so above s1; NOT_STARTS_WITH holds. A GE test at s1
        // == s2 narrows to EQ.
        case ExpressionFilterImpl.GT:  {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
          case ExpressionFilterImpl.STARTS_WITH:
            if (s1.compareTo(s2) < 0)
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
          case ExpressionFilterImpl.LT:
          case ExpressionFilterImpl.NOT_STARTS_WITH:
            if (s1.compareTo(s2) < 0)
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.LE:
            if (s1.compareTo(s2) <= 0)
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.GT:
            if (s1.compareTo(s2) <= 0)
              return Filter.FALSE;
           break;
          case ExpressionFilterImpl.GE:
            {
              int result = s1.compareTo(s2);
              if (result < 0)
                return Filter.FALSE;
              if (result == 0)
              {
                Expression[] operands = new Expression[2];
                operands[0] = pPropertyOperand;
                operands[1] = pSecondOperand;
                return new ExpressionFilterImpl(ExpressionFilterImpl.EQ, operands);
              }
            }
            break;
           }
          break;
        }

        // GE false means p < s1, as in the assumeTrue LT string table, including the STARTS_WITH
        // rule.
        case ExpressionFilterImpl.GE:  {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
          case ExpressionFilterImpl.GT:
          case ExpressionFilterImpl.GE:
          case ExpressionFilterImpl.STARTS_WITH:
            if (s1.compareTo(s2) <= 0)
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
          case ExpressionFilterImpl.LT:
          case ExpressionFilterImpl.LE:
          case ExpressionFilterImpl.NOT_STARTS_WITH:
            if (s1.compareTo(s2) <= 0)
              return Filter.TRUE;
            break;
          }
          break;
        }
        // CONTAINS false means p lacks s1, as in the assumeTrue NOT_CONTAINS table.
        case ExpressionFilterImpl.CONTAINS: {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
          case ExpressionFilterImpl.CONTAINS:
            if (contains(s2, s1, false))
              return Filter.FALSE;
            break;  
          case ExpressionFilterImpl.NE:
          case ExpressionFilterImpl.NOT_CONTAINS:
            if (contains(s2, s1, false))
              return Filter.TRUE;
            break;
          }
          break;
        }
        // NOT_CONTAINS false means p contains s1, as in the assumeTrue CONTAINS table.
        case ExpressionFilterImpl.NOT_CONTAINS: {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
          case ExpressionFilterImpl.IS_CONTAINED_BY:
            if (!contains(s2, s1, false))
              return Filter.FALSE;
            break;  
          case ExpressionFilterImpl.NE:
          case ExpressionFilterImpl.IS_NOT_CONTAINED_BY:
            if (!contains(s2, s1, false))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.CONTAINS: 
            if (contains(s1, s2, false))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.NOT_CONTAINS: 
            if (contains(s1, s2, false))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.CONTAINS_IGNORE_CASE: 
            if (contains(s1, s2, true))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.NOT_CONTAINS_IGNORE_CASE: 
            if (contains(s1, s2, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.IS_CONTAINED_BY_IGNORE_CASE:
            if (!contains(s2, s1, true))
              return Filter.FALSE;
            break;  
          case ExpressionFilterImpl.IS_NOT_CONTAINED_BY_IGNORE_CASE:
            if (!contains(s2, s1, true))
              return Filter.TRUE;
            break;
         }
          break;
        }
        // CONTAINS_IGNORE_CASE false means p lacks s1 in any case, as in the assumeTrue
        // NOT_CONTAINS_IGNORE_CASE table.
        case ExpressionFilterImpl.CONTAINS_IGNORE_CASE: {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
          case ExpressionFilterImpl.CONTAINS:
          case ExpressionFilterImpl.CONTAINS_IGNORE_CASE:
            if (contains(s2, s1, true))
              return Filter.FALSE;
            break;  
          case ExpressionFilterImpl.NE:
          case ExpressionFilterImpl.NOT_CONTAINS:
          case ExpressionFilterImpl.NOT_CONTAINS_IGNORE_CASE:
            if (contains(s2, s1, true))
              return Filter.TRUE;
            break;
          }
          break;
        }
        // NOT_CONTAINS_IGNORE_CASE false means p contains s1 ignoring case, as in the assumeTrue
        // CONTAINS_IGNORE_CASE table.
        case ExpressionFilterImpl.NOT_CONTAINS_IGNORE_CASE: {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
          case ExpressionFilterImpl.IS_CONTAINED_BY:
          case ExpressionFilterImpl.IS_CONTAINED_BY_IGNORE_CASE:
            if (!contains(s2, s1, true))
              return Filter.FALSE;
            break;  
          case ExpressionFilterImpl.NE:
          case ExpressionFilterImpl.IS_NOT_CONTAINED_BY:
          case ExpressionFilterImpl.IS_NOT_CONTAINED_BY_IGNORE_CASE:
            if (!contains(s2, s1, true))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.CONTAINS_IGNORE_CASE: 
            if (contains(s1, s2, true))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.NOT_CONTAINS_IGNORE_CASE: 
            if (contains(s1, s2, true))
              return Filter.FALSE;
            break;
          }
          break;
        }
        // STARTS_WITH false means p does not start with s1, as in the assumeTrue NOT_STARTS_WITH
        // table.
        case ExpressionFilterImpl.STARTS_WITH: {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
          case ExpressionFilterImpl.STARTS_WITH:
            if (startsWith(s2, s1, false))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
          case ExpressionFilterImpl.NOT_STARTS_WITH:
            if (startsWith(s2, s1, false))
              return Filter.TRUE;
            break;
          }
          break;
        }
        // NOT_STARTS_WITH false means p starts with s1, so the ordering and prefix rules of the
        // assumeTrue STARTS_WITH table apply. Equal strings under IS_AT_START_OF build EQ using
        // the false filter's constant.
        case ExpressionFilterImpl.NOT_STARTS_WITH: {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
            if (!startsWith(s2, s1, false))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
            if (!startsWith(s2, s1, false))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.LT:
            if (s2.compareTo(s1) <= 0)
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.LE:
            if (s2.compareTo(s1) <  0)
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.GT:
            if (s2.compareTo(s1) < 0)
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.GE:
            if (s2.compareTo(s1) <= 0)
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.CONTAINS: 
            if (contains(s1, s2, false))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.NOT_CONTAINS: 
            if (contains(s1, s2, false))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.CONTAINS_IGNORE_CASE: 
            if (contains(s1, s2, true))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.NOT_CONTAINS_IGNORE_CASE: 
            if (contains(s1, s2, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.IS_CONTAINED_BY:
            if (!contains(s2, s1, false))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.IS_NOT_CONTAINED_BY:
            if (!contains(s2, s1, false))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.IS_CONTAINED_BY_IGNORE_CASE:
            if (!contains(s2, s1, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.IS_NOT_CONTAINED_BY_IGNORE_CASE:
            if (!contains(s2, s1, true))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.STARTS_WITH: 
            if (startsWith(s1, s2, false))
              return Filter.TRUE;
            if (!startsWith(s2, s1, false))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NOT_STARTS_WITH: 
            if (startsWith(s1, s2, false))
              return Filter.FALSE;
            if (!startsWith(s2, s1, false))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.STARTS_WITH_IGNORE_CASE: 
            if (startsWith(s1, s2, true))
              return Filter.TRUE;
            if (!startsWith(s2, s1, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NOT_STARTS_WITH_IGNORE_CASE: 
            if (startsWith(s1, s2, true))
              return Filter.FALSE;
            if (!startsWith(s2, s1, true))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.IS_AT_START_OF:
            if (s1.equals(s2))
            {
              Expression[] operands = new Expression[2];
              operands[0] = pPropertyOperand;
              operands[1] = pFalseSecondOperand;
              return new ExpressionFilterImpl(ExpressionFilterImpl.EQ, operands);
            }
            if (startsWith(s1, s2, false) || !startsWith(s2, s1, false))
              return Filter.FALSE;
            break;

          case ExpressionFilterImpl.IS_NOT_AT_START_OF:
            if (!s1.equals(s2) && (startsWith(s1, s2, false) || !startsWith(s2, s1, false)))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.IS_AT_START_OF_IGNORE_CASE:
            if (s1.equalsIgnoreCase(s2))
            {
              Expression[] operands = new Expression[2];
              operands[0] = pPropertyOperand;
              operands[1] = pFalseSecondOperand;
              return new ExpressionFilterImpl(ExpressionFilterImpl.EQ, operands);
            }
            // Not equal
            if (startsWith(s1, s2, true) || !startsWith(s2, s1, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.IS_NOT_AT_START_OF_IGNORE_CASE:
            if (!s1.equalsIgnoreCase(s2) && (startsWith(s1, s2, true) || !startsWith(s2, s1, true)))
              return Filter.TRUE;
            break;
          }
          break;
          
        }

        // STARTS_WITH_IGNORE_CASE false means p does not start with s1 in any case, as in the
        // assumeTrue NOT_STARTS_WITH_IGNORE_CASE table.
        case ExpressionFilterImpl.STARTS_WITH_IGNORE_CASE: {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
          case ExpressionFilterImpl.STARTS_WITH:
          case ExpressionFilterImpl.STARTS_WITH_IGNORE_CASE:
            if (startsWith(s2, s1, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
          case ExpressionFilterImpl.NOT_STARTS_WITH:
          case ExpressionFilterImpl.NOT_STARTS_WITH_IGNORE_CASE:
            if (startsWith(s2, s1, true))
              return Filter.TRUE;
            break;
          }
          break;

        }
        // NOT_STARTS_WITH_IGNORE_CASE false means p starts with s1 ignoring case, as in the
        // assumeTrue STARTS_WITH_IGNORE_CASE table.
        case ExpressionFilterImpl.NOT_STARTS_WITH_IGNORE_CASE: {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
            if (!startsWith(s2, s1, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
            if (!startsWith(s2, s1, true))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.CONTAINS_IGNORE_CASE: 
            if (contains(s1, s2, true))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.NOT_CONTAINS_IGNORE_CASE: 
            if (contains(s1, s2, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.IS_CONTAINED_BY_IGNORE_CASE:
          case ExpressionFilterImpl.IS_CONTAINED_BY:
            if (!contains(s2, s1, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.IS_NOT_CONTAINED_BY_IGNORE_CASE:
          case ExpressionFilterImpl.IS_NOT_CONTAINED_BY:
            if (!contains(s2, s1, true))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.STARTS_WITH: 
            if (!startsWith(s2, s1, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NOT_STARTS_WITH: 
           if (!startsWith(s2, s1, true))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.STARTS_WITH_IGNORE_CASE: 
            if (startsWith(s1, s2, true))
              return Filter.TRUE;
            if (!startsWith(s2, s1, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NOT_STARTS_WITH_IGNORE_CASE: 
            if (startsWith(s1, s2, true))
              return Filter.FALSE;
            if (!startsWith(s2, s1, true))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.IS_AT_START_OF:
            if (s1.equalsIgnoreCase(s2))
            {
              Expression[] operands = new Expression[2];
              operands[0] = pPropertyOperand;
              operands[1] = pSecondOperand;
              return new ExpressionFilterImpl(ExpressionFilterImpl.EQ, operands);
            }
            // Not equal ignoring case
            if (startsWith(s1, s2, true) || !startsWith(s2, s1, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.IS_NOT_AT_START_OF_IGNORE_CASE:
          case ExpressionFilterImpl.IS_NOT_AT_START_OF:
            if (!s1.equalsIgnoreCase(s2) && (startsWith(s1, s2, true) || !startsWith(s2, s1, true)))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.IS_AT_START_OF_IGNORE_CASE:
            if (!s1.equalsIgnoreCase(s2) && (startsWith(s1, s2, true) || !startsWith(s2, s1, true)))
              return Filter.FALSE;
            break;
         }
         break;
        }
        
        // ENDS_WITH false means p does not end with s1, as in the assumeTrue NOT_ENDS_WITH table.
        case ExpressionFilterImpl.ENDS_WITH: {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
          case ExpressionFilterImpl.ENDS_WITH:
            if (endsWith(s2, s1, false))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
          case ExpressionFilterImpl.NOT_ENDS_WITH:
            if (endsWith(s2, s1, false))
              return Filter.TRUE;
            break;
          }
          break;
        }
        // NOT_ENDS_WITH false means p ends with s1, as in the assumeTrue ENDS_WITH table,
        // including the rule that two suffixes of p must be suffixes of each other.
        case ExpressionFilterImpl.NOT_ENDS_WITH: {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
            if (!endsWith(s2, s1, false))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
            if (!endsWith(s2, s1, false))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.CONTAINS: 
            if (contains(s1, s2, false))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.NOT_CONTAINS: 
            if (contains(s1, s2, false))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.CONTAINS_IGNORE_CASE: 
            if (contains(s1, s2, true))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.NOT_CONTAINS_IGNORE_CASE: 
            if (contains(s1, s2, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.IS_CONTAINED_BY:
            if (!contains(s2, s1, false))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.IS_NOT_CONTAINED_BY:
            if (!contains(s2, s1, false))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.IS_CONTAINED_BY_IGNORE_CASE:
            if (!contains(s2, s1, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.IS_NOT_CONTAINED_BY_IGNORE_CASE:
            if (!contains(s2, s1, true))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.ENDS_WITH: 
            if (endsWith(s1, s2, false))
              return Filter.TRUE;
            if (!endsWith(s2, s1, false))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NOT_ENDS_WITH: 
            if (endsWith(s1, s2, false))
              return Filter.FALSE;
            if (!endsWith(s2, s1, false))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.ENDS_WITH_IGNORE_CASE: 
            if (endsWith(s1, s2, true))
              return Filter.TRUE;
            if (!endsWith(s2, s1, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NOT_ENDS_WITH_IGNORE_CASE: 
            if (endsWith(s1, s2, true))
              return Filter.FALSE;
            if (!endsWith(s2, s1, true))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.IS_AT_END_OF:
            if (s1.equals(s2))
            {
              Expression[] operands = new Expression[2];
              operands[0] = pPropertyOperand;
              operands[1] = pFalseSecondOperand;
              return new ExpressionFilterImpl(ExpressionFilterImpl.EQ, operands);
            }
            if (endsWith(s1, s2, false) || !endsWith(s2, s1, false))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.IS_NOT_AT_END_OF:
            if (!s1.equals(s2) && (endsWith(s1, s2, false) || !endsWith(s2, s1, false)))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.IS_AT_END_OF_IGNORE_CASE:
            if (s1.equalsIgnoreCase(s2))
            {
              Expression[] operands = new Expression[2];
              operands[0] = pPropertyOperand;
              operands[1] = pFalseSecondOperand;
              return new ExpressionFilterImpl(ExpressionFilterImpl.EQ, operands);
            }
            // Not equal
            if (endsWith(s1, s2, true) || !endsWith(s2, s1, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.IS_NOT_AT_END_OF_IGNORE_CASE:
            if (!s1.equalsIgnoreCase(s2) && (endsWith(s1, s2, true) || !endsWith(s2, s1, true)))
              return Filter.TRUE;
           break;
          }
          break;
          
        }

        // ENDS_WITH_IGNORE_CASE false means p does not end with s1 in any case, as in the
        // assumeTrue NOT_ENDS_WITH_IGNORE_CASE table.
        case ExpressionFilterImpl.ENDS_WITH_IGNORE_CASE: {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
          case ExpressionFilterImpl.ENDS_WITH:
          case ExpressionFilterImpl.ENDS_WITH_IGNORE_CASE:
            if (endsWith(s2, s1, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
          case ExpressionFilterImpl.NOT_ENDS_WITH:
          case ExpressionFilterImpl.NOT_ENDS_WITH_IGNORE_CASE:
            if (endsWith(s2, s1, true))
              return Filter.TRUE;
            break;
          }
         break;
        }
        // NOT_ENDS_WITH_IGNORE_CASE false means p ends with s1 ignoring case, as in the assumeTrue
        // ENDS_WITH_IGNORE_CASE table.
        case ExpressionFilterImpl.NOT_ENDS_WITH_IGNORE_CASE: {
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:
            if (!endsWith(s2, s1, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NE:
            if (!endsWith(s2, s1, true))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.CONTAINS_IGNORE_CASE: 
            if (contains(s1, s2, true))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.NOT_CONTAINS_IGNORE_CASE: 
            if (contains(s1, s2, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.IS_CONTAINED_BY_IGNORE_CASE:
            if (!contains(s2, s1, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.IS_NOT_CONTAINED_BY_IGNORE_CASE:
            if (!contains(s2, s1, true))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.IS_CONTAINED_BY:
            if (!contains(s2, s1, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.IS_NOT_CONTAINED_BY:
            if (!contains(s2, s1, true))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.ENDS_WITH: 
            if (!endsWith(s2, s1, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NOT_ENDS_WITH: 
            if (!endsWith(s2, s1, true))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.ENDS_WITH_IGNORE_CASE: 
            if (endsWith(s1, s2, true))
              return Filter.TRUE;
            if (!endsWith(s2, s1, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.NOT_ENDS_WITH_IGNORE_CASE: 
            if (endsWith(s1, s2, true))
              return Filter.FALSE;
            if (!endsWith(s2, s1, true))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.IS_AT_END_OF:
            if (s1.equalsIgnoreCase(s2))
            {
              Expression[] operands = new Expression[2];
              operands[0] = pPropertyOperand;
              operands[1] = pSecondOperand;
              return new ExpressionFilterImpl(ExpressionFilterImpl.EQ, operands);
            }
            // Not equal ignoring case
            if (endsWith(s1, s2, true) || !endsWith(s2, s1, true))
              return Filter.FALSE;
            break;
          case ExpressionFilterImpl.IS_NOT_AT_END_OF_IGNORE_CASE:
          case ExpressionFilterImpl.IS_NOT_AT_END_OF:
            if (!s1.equalsIgnoreCase(s2) && (endsWith(s1, s2, true) || !endsWith(s2, s1, true)))
              return Filter.TRUE;
            break;
          case ExpressionFilterImpl.IS_AT_END_OF_IGNORE_CASE:
            if (!s1.equalsIgnoreCase(s2) && (endsWith(s1, s2, true) || !endsWith(s2, s1, true)))
              return Filter.FALSE;
            break;
          }
         break;
        }
        default:
          break;
        }
      }
      else {
        // Other object types are only compared with equals.
        switch (pFalseOperatorCode) {
        // For other types, EQ false means p differs from c1, which decides EQ and NE only when the
        // constants are equal. NE false below means p equals c1, so the answers swap.
        case ExpressionFilterImpl.EQ:{
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:  {
            if (c1.equals(c2))
              return Filter.FALSE;
            break;
          }
          case ExpressionFilterImpl.NE: {
            if (c1.equals(c2))
              return Filter.TRUE;
            break;
          }
          }
          break;
        }
        case ExpressionFilterImpl.NE: {  
          switch (pOperatorCode) {
          case ExpressionFilterImpl.EQ:  {
            if (c1.equals(c2))
              return Filter.TRUE;
            break;
          }
          case ExpressionFilterImpl.NE: {
            if (c1.equals(c2))
              return Filter.FALSE;
            break;
          }
          }
          break;
        }
        }
      }
      // Reached when the constant types match a table but the operator pair or the values decide
      // nothing.
      return null;
    }
    return null;
  }

/**
   * Determine if two arguments are equal using the ExpressionFilter semantics.
   * <p>
   * Two nulls are equal; null never equals a non-null value.  Two Numbers are
   * compared as doubles, two Dates and two Comparables with <code>compareTo</code>;
   * other values are compared with <code>equals</code>.
   * @param  pValue1     the first value
   * @param  pValue2     the second value
   */
  public static boolean equals(Object pValue1, Object pValue2)
  {
    // The null checks come first, so no method is called on null: equals(null, null) is true and
    // equals(null, 0) is false.
    if (pValue1 == null)
      return (pValue2 == null);
    if (pValue2 == null)
      return false;
    // Both Numbers become doubles, so Integer 3 equals Double 3.0 and Long 10 equals Float 10.0f,
    // which Object.equals would deny. Longs above 2^53 can lose precision in the conversion:
    // 9007199254740993L and 9007199254740992L both become 9007199254740992.0 and compare equal.
    if (pValue1 instanceof Number && pValue2 instanceof Number) {
      // Mixed numeric comparison is ok.
      double n1 = ((Number)pValue1).doubleValue();
      double n2 = ((Number)pValue2).doubleValue();
      return (n1 == n2);
    }
    // Two Date instances, even of different Date classes, are compared with Date.compareTo rather
    // than equals.
    if (pValue1 instanceof java.util.Date && pValue2 instanceof java.util.Date) {
      // Different Date types are also ok.
      java.util.Date c1 = (java.util.Date)pValue1;
      java.util.Date c2 = (java.util.Date)pValue2;
      return (c1.compareTo(c2) == 0);
    }
    // Other pairs of Comparables are equal when compareTo returns 0; for Strings this is ordinary
    // equality. Comparables of unrelated classes, such as a String and a Boolean, make compareTo
    // throw ClassCastException, which is not caught here.
    if (pValue1 instanceof Comparable && pValue2 instanceof Comparable) {
      Comparable c1 = (Comparable)pValue1;
      Comparable c2 = (Comparable)pValue2;
      return (c1.compareTo(c2) == 0);
    }
    // Reached when at least one value is not Comparable, for example two Lists, which then use
    // their own equals.
    return pValue1.equals(pValue2);
  }

  /**
   * Determine if the first argument is less than the second using the ExpressionFilter semantics.
   * <p>
   * null is less than any non-null value.  Two Numbers are compared as doubles,
   * two Dates and two Comparables with <code>compareTo</code>.
   * Otherwise a ProcessException is thrown.
   * @param  pValue1     the first value
   * @param  pValue2     the second value
   */
  public static boolean lessThan(Object pValue1, Object pValue2)
    throws ProcessException
  {
    // Null sorts before everything: lessThan(null, 5) is true, while lessThan(5, null) and
    // lessThan(null, null) are false.
    if (pValue1 == null)
      return (pValue2 != null);
    if (pValue2 == null)
      return false;
    // Mixed numeric types are compared as doubles, so lessThan(2, 2.5) is true.
    if (pValue1 instanceof Number && pValue2 instanceof Number) {
      // Mixed numeric comparison is ok.
      double n1 = ((Number)pValue1).doubleValue();
      double n2 = ((Number)pValue2).doubleValue();
      return (n1 < n2);
    }
    if (pValue1 instanceof java.util.Date && pValue2 instanceof java.util.Date) {
      // Different Date types are also ok.
      java.util.Date c1 = (java.util.Date)pValue1;
      java.util.Date c2 = (java.util.Date)pValue2;
      return (c1.compareTo(c2) < 0);
    }
    // Other Comparables use compareTo; for Strings this is code-unit order, so "B" is less than
    // "a".
    if (pValue1 instanceof Comparable && pValue2 instanceof Comparable) {
      Comparable c1 = (Comparable)pValue1;
      Comparable c2 = (Comparable)pValue2;
      return (c1.compareTo(c2) < 0);
    }
    // Two non-null values with no common ordering, such as two Lists, end here; the message
    // arguments are the lt name and both values. evaluate lets this exception out for LT, LE, GT,
    // GE and the between tests.
    Object[] args = { OP_LT, pValue1, pValue2 };
    throw new ProcessException(
      ResourceUtils.getMsgResource(
        "expressionFilterImplInvalidTwoOperands", MY_RESOURCE_NAME,
        sResourceBundle,
        args)
      );
  }

  /**
   * Determine if the first argument is greater than the second using the ExpressionFilter semantics.
   * <p>
   * Any non-null value is greater than null.  Two Numbers are compared as doubles,
   * two Dates and two Comparables with <code>compareTo</code>.
   * Otherwise a ProcessException is thrown.
   * @param  pValue1     the first value
   * @param  pValue2     the second value
   */
  public static boolean greaterThan(Object pValue1, Object pValue2)
    throws ProcessException
  {
    // Null is never greater, and any non-null value is greater than null. So greaterThan(null,
    // null) is false, which matches lessThan's rules.
    if (pValue1 == null)
      return false;
    if (pValue2 == null)
      return true;

    if (pValue1 instanceof Number && pValue2 instanceof Number) {
      // Mixed numeric comparison is ok.
      double n1 = ((Number)pValue1).doubleValue();
      double n2 = ((Number)pValue2).doubleValue();
      return (n1 > n2);
    }
    if (pValue1 instanceof java.util.Date && pValue2 instanceof java.util.Date) {
      // Different Date types are also ok.
      java.util.Date c1 = (java.util.Date)pValue1;
      java.util.Date c2 = (java.util.Date)pValue2;
      return (c1.compareTo(c2) > 0);
    }
    if (pValue1 instanceof Comparable && pValue2 instanceof Comparable) {
      Comparable c1 = (Comparable)pValue1;
      Comparable c2 = (Comparable)pValue2;
      return (c1.compareTo(c2) > 0);
    }
    // The same failure as in lessThan, reported with the gt name.
    Object[] args = { OP_GT, pValue1, pValue2 };
    throw new ProcessException(
      ResourceUtils.getMsgResource(
        "expressionFilterImplInvalidTwoOperands", MY_RESOURCE_NAME,
        sResourceBundle,
        args)
      );
  }

  /**
   * Test if the first value contains the second as a substring.
   * Returns false if either value is null; throws a ProcessException
   * if the values are not both Strings.
   * <p>
   * @param  pValue1      the first operand, the target
   * @param  pValue2      the second operand, the argument
   * @param  pIgnoreCase   true if case is to be ignored
   */
  public static boolean contains(Object pValue1, Object pValue2, boolean pIgnoreCase)
    throws ProcessException
  {
    // Null on either side returns false before the type check, so contains(null, 5) is false
    // rather than an exception, while contains("abc", 5) throws.
    if (pValue1 == null || pValue2 == null)
      return false;
    if (pValue1 instanceof String && pValue2 instanceof String)
      return contains((String)pValue1, (String)pValue2, pIgnoreCase);
    Object[] args = { OP_CONTAINS, pValue1, pValue2 };
    throw new ProcessException(
      ResourceUtils.getMsgResource(
        "expressionFilterImplInvalidTwoOperands", MY_RESOURCE_NAME,
        sResourceBundle,
        args)
      );
  }
  /**
   * Test if the first string contains the second as a substring.
   * <p>
   * @param  pString1      the first operand, the target
   * @param  pString2      the second operand, the argument
   * @param  pIgnoreCase   true if case is to be ignored
   */
  public static boolean contains(String pString1, String pString2, boolean pIgnoreCase)
  {
    // Slides the pattern across the target and tests each start position with regionMatches, which
    // handles the case-insensitive mode without building lowercase copies. For ("foobar", "oba"):
    // len1 is 6 and len2 is 3, so start positions 0 to 3 are tried; position 2 matches and the
    // loop stops with true.
    boolean b = false;
    int len1 = pString1.length();
    int len2 = pString2.length();
    // The bound len1 - len2 + 1 leaves no start position when the pattern is longer, so
    // contains("fo", "foo") is false without any call. An empty pattern always has at least one
    // position with a zero-length match, so contains("", "") and contains("abc", "") are true.
    for (int i = 0; i < len1 - len2 + 1; i++) {
      // With pIgnoreCase set, regionMatches compares character by character after upper-case and
      // lower-case conversion, so "FOO" contains "oo" ignoring case.
      b = pString1.regionMatches(pIgnoreCase, i, pString2, 0, len2);
      if (b)
        break;
    }
    return b;
  }


  /**
   * Test if the first value starts with the second.
   * Returns false if either value is null; throws a ProcessException
   * if the values are not both Strings.
   * <p>
   * @param  pValue1      the first operand, the target value
   * @param  pValue2      the second operand, the argument
   * @param  pIgnoreCase   true if case is to be ignored
   */
  public static boolean startsWith(Object pValue1, Object pValue2, boolean pIgnoreCase)
    throws ProcessException
  {
    // A null on either side gives false before the type check; two non-null values that are not
    // both Strings throw.
    if (pValue1 == null || pValue2 == null) {
      return false;
    }
    if (pValue1 instanceof String && pValue2 instanceof String) {
      return startsWith((String)pValue1,
                        (String)pValue2,
                        pIgnoreCase);
    }

    Object[] args = { OP_STARTS_WITH, pValue1, pValue2 };

    throw new ProcessException(
      ResourceUtils.getMsgResource(
        "expressionFilterImplInvalidTwoOperands", MY_RESOURCE_NAME,
        sResourceBundle,
        args)
      );
  }
  /**
   * Test if the first string starts with the second.
   * <p>
   * @param  pString1      the first operand, the target
   * @param  pString2      the second operand, the argument
   * @param  pIgnoreCase   true if case is to be ignored
   */
  public static boolean startsWith(String pString1, String pString2, boolean pIgnoreCase)
  {
    // Case-insensitive matching lowercases both strings with the default locale before the plain
    // prefix test, so for some letters the result can depend on that locale, for example the
    // dotted and dotless i under a Turkish default.
    if (pIgnoreCase) {
      pString1 = pString1.toLowerCase();
      pString2 = pString2.toLowerCase();
    }
    // An empty prefix always matches, so startsWith("abc", "") is true.
    return pString1.startsWith(pString2);
  }

  /**
   * Test if the first value ends with the second.
   * Returns false if either value is null; throws a ProcessException
   * if the values are not both Strings.
   * <p>
   * @param  pValue1      the first operand, the target value
   * @param  pValue2      the second operand, the argument
   * @param  pIgnoreCase   true if case is to be ignored
   */
  public static boolean endsWith(Object pValue1, Object pValue2, boolean pIgnoreCase)
    throws ProcessException
  {
    if (pValue1 == null || pValue2 == null) {
      return false;
    }
    if (pValue1 instanceof String && pValue2 instanceof String) {
      return endsWith((String)pValue1,
                        (String)pValue2,
                        pIgnoreCase);
    }

    Object[] args = { OP_ENDS_WITH, pValue1, pValue2 };

    throw new ProcessException(
      ResourceUtils.getMsgResource(
        "expressionFilterImplInvalidTwoOperands", MY_RESOURCE_NAME,
        sResourceBundle,
        args)
      );
  }
  /**
   * Test if the first string ends with the second.
   * <p>
   * @param  pString1      the first operand, the target
   * @param  pString2      the second operand, the argument
   * @param  pIgnoreCase   true if case is to be ignored
   */
  public static boolean endsWith(String pString1, String pString2, boolean pIgnoreCase)
  {
    // Uses the same locale-based lowercasing as startsWith; an empty suffix always matches, so
    // endsWith("abc", "") is true.
    if (pIgnoreCase) {
      pString1 = pString1.toLowerCase();
      pString2 = pString2.toLowerCase();
    }
    return pString1.endsWith(pString2);
  }

  /**
   * Determine if the first operand includes the second.  The first operand
   * must be an array, a {@link java.util.Collection}, or a {@link java.util.Map},
   * whose values are searched; otherwise a ProcessException is thrown.
   * Members are compared with <code>equals</code>.  Returns false if either
   * operand is null.
   */
  public static boolean includes(Object pValue1, Object pValue2)
    throws ProcessException
  {
    // A null collection or a null member gives false, so NOT_INCLUDES(null, x) in evaluate is
    // TRUE.
    if (pValue1 == null || pValue2 == null)
      return false;

    // Any array type, including primitive arrays, is read reflectively. Array.get boxes primitive
    // elements, so an int[] {1, 2} includes Integer 2 but not Long 2, because Long.equals rejects
    // an Integer.
    if (pValue1.getClass().isArray()) {
      int numElements = Array.getLength(pValue1);
      boolean includes = false;
      Object elt;
      for (int i = 0; i < numElements; i++) {
        elt = Array.get(pValue1, i);
        // The member's equals is used, not the element's, and there is no numeric widening as in
        // equals above, so a list holding Integer 3 does not include Double 3.0.
        if (pValue2.equals(elt)) {
          includes = true;
          break;
        }
      }
      return includes;
    }
    if (pValue1 instanceof Collection) {
      Collection collection = (Collection)pValue1;
      Iterator iter = collection.iterator();
      boolean includes = false;
      Object elt;
      while (iter.hasNext()) {
        elt = iter.next();
        if (pValue2.equals(elt)) {
          includes = true;
          break;
        }
      }
      return includes;
    }
    // Only the values of a Map are searched. A key that is not also a value is not found:
    // includes({"a"=1}, "a") is false.
    if (pValue1 instanceof Map) {
      Map map = (Map)pValue1;

      // Search the map values.
      Collection values = map.values();
      Iterator iter = values.iterator();
      boolean includes = false;
      Object elt;
      while (iter.hasNext()) {
        elt = iter.next();
        if (pValue2.equals(elt)) {
          includes = true;
          break;
        }
      }
      return includes;
    }
    // Reached when the first operand is not an array, Collection or Map; the message names the
    // includes operator and both values.
    Object[] args = { OP_INCLUDES, pValue1, pValue2 };
    throw new ProcessException(
      ResourceUtils.getMsgResource(
        "expressionFilterImplInvalidTwoOperands", MY_RESOURCE_NAME,
        sResourceBundle,
        args)
      );
  }
   
  /**
   * Determine if the first operand includes all members of the second.
   * Both operands must be arrays, Collections or Maps (whose values are used);
   * otherwise a ProcessException is thrown.  Members are compared with
   * <code>equals</code>.  Returns true if the second operand is empty, and
   * false if either operand is null.
   */
 public static boolean includesAll(Object pValue1, Object pValue2)
    throws ProcessException
  {
    // Nulls give false, but an empty second operand gives true because the outer loop never runs.
    // includesAll([1, 2], []) is true, while includesAll([], [1]) is false.
    if (pValue1 == null || pValue2 == null)
      return false;
    // 2 is included in 1 if its elements are included in 1.

    if (pValue1.getClass().isArray()) {
      // The nine branches below cover each pairing of array, Collection and Map for the two
      // operands. All run the same nested search: for each element of the second operand, the
      // first operand is scanned for an equal element, so the cost grows with the product of the
      // sizes. Duplicates are not counted: includesAll([1], [1, 1]) is true.
      int numElements1 = Array.getLength(pValue1);
      Object elt2, elt1;
      if (pValue2.getClass().isArray()) {
        int numElements2 = Array.getLength(pValue2);
        boolean includesAll = true;
        for (int i = 0; i < numElements2; i++) {
          elt2 = Array.get(pValue2, i);
          boolean includes = false;
          for (int j = 0; j < numElements1; j++) {
            elt1 = Array.get(pValue1, j);
            if (elt2.equals(elt1)) {
              includes = true;
              break;
            }
          }
          if (!includes) {
            includesAll = false;
            break;
          }
        }
        return includesAll;
      }     
      if (pValue2 instanceof Collection) {
        Collection collection2 = (Collection)pValue2;
        boolean includesAll = true;
        Iterator iter2 = collection2.iterator();
        while (iter2.hasNext()) {
          elt2 = iter2.next();
          boolean includes = false;
          for (int j = 0; j < numElements1; j++) {
            elt1 = Array.get(pValue1, j);
            if (elt2.equals(elt1)) {
              includes = true;
              break;
            }
          }
          if (!includes) {
            includesAll = false;
            break;
          }
        }
        return includesAll;
      }   
      if (pValue2 instanceof Map) {
        Map map2 = (Map)pValue2;
        Collection values2 = map2.values();
        boolean includesAll = true;
        Iterator iter2 = values2.iterator();
        while (iter2.hasNext()) {
          elt2 = iter2.next();
          boolean includes = false;
          for (int j = 0; j < numElements1; j++) {
            elt1 = Array.get(pValue1, j);
            if (elt2.equals(elt1)) {
              includes = true;
              break;
            }
          }
          if (!includes) {
            includesAll = false;
            break;
          }
        }
        return includesAll;
      }   
    }
    // The same search with the first operand a Collection; a fresh iterator is taken for every
    // member of the second operand.
    if (pValue1 instanceof Collection) {
      Collection collection1 = (Collection)pValue1;
      Object elt2, elt1;
      if (pValue2.getClass().isArray()) {
        int numElements2 = Array.getLength(pValue2);
        boolean includesAll = true;
        for (int i = 0; i < numElements2; i++) {
          elt2 = Array.get(pValue2, i);
          boolean includes = false;
          Iterator iter1 = collection1.iterator();
          while (iter1.hasNext()) {
            elt1 = iter1.next();
            if (elt2.equals(elt1)) {
              includes = true;
              break;
            }
          }
          if (!includes) {
            includesAll = false;
            break;
          }
        }
        return includesAll;
      }     
      if (pValue2 instanceof Collection) {
        Collection collection2 = (Collection)pValue2;
        boolean includesAll = true;
        Iterator iter2 = collection2.iterator();
        while (iter2.hasNext()) {
          elt2 = iter2.next();
          boolean includes = false;
          Iterator iter1 = collection1.iterator();
          while (iter1.hasNext()) {
            elt1 = iter1.next();
            if (elt2.equals(elt1)) {
              includes = true;
              break;
            }
          }
          if (!includes) {
            includesAll = false;
            break;
          }
        }
        return includesAll;
      }   
      if (pValue2 instanceof Map) {
        Map map2 = (Map)pValue2;
        Collection values2 = map2.values();
        boolean includesAll = true;
        Iterator iter2 = values2.iterator();
        while (iter2.hasNext()) {
          elt2 = iter2.next();
          boolean includes = false;
          Iterator iter1 = collection1.iterator();
          while (iter1.hasNext()) {
            elt1 = iter1.next();
            if (elt2.equals(elt1)) {
              includes = true;
              break;
            }
          }
          if (!includes) {
            includesAll = false;
            break;
          }
        }
        return includesAll;
      }   
    }
    // The same search over the first operand's Map values; keys are ignored on both sides.
    if (pValue1 instanceof Map) {
      Map map1 = (Map)pValue1;
      Collection values1 = map1.values();
      Object elt2, elt1;
      if (pValue2.getClass().isArray()) {
        int numElements2 = Array.getLength(pValue2);
        boolean includesAll = true;
        for (int i = 0; i < numElements2; i++) {
          elt2 = Array.get(pValue2, i);
          boolean includes = false;
          Iterator iter1 = values1.iterator();
          while (iter1.hasNext()) {
            elt1 = iter1.next();
            if (elt2.equals(elt1)) {
              includes = true;
              break;
            }
          }
          if (!includes) {
            includesAll = false;
            break;
          }
        }
        return includesAll;
      }     
      if (pValue2 instanceof Collection) {
        Collection collection2 = (Collection)pValue2;
        boolean includesAll = true;
        Iterator iter2 = collection2.iterator();
        while (iter2.hasNext()) {
          elt2 = iter2.next();
          boolean includes = false;
          Iterator iter1 = values1.iterator();
          while (iter1.hasNext()) {
            elt1 = iter1.next();
            if (elt2.equals(elt1)) {
              includes = true;
              break;
            }
          }
          if (!includes) {
            includesAll = false;
            break;
          }
        }
        return includesAll;
      }   
      if (pValue2 instanceof Map) {
        Map map2 = (Map)pValue2;
        Collection values2 = map2.values();
        boolean includesAll = true;
        Iterator iter2 = values2.iterator();
        while (iter2.hasNext()) {
          elt2 = iter2.next();
          boolean includes = false;
          Iterator iter1 = values1.iterator();
          while (iter1.hasNext()) {
            elt1 = iter1.next();
            if (elt2.equals(elt1)) {
              includes = true;
              break;
            }
          }
          if (!includes) {
            includesAll = false;
            break;
          }
        }
        return includesAll;
      }   
    }
    // Reached when the first operand is not an array, Collection or Map, or when the first operand
    // is one of those and the second is not. A scalar second operand, as in includesAll([1, 2],
    // 1), throws rather than being treated as a single element.
    Object[] args = { OP_INCLUDES_ALL, pValue1, pValue2 };
    throw new ProcessException(
      ResourceUtils.getMsgResource(
        "expressionFilterImplInvalidTwoOperands", MY_RESOURCE_NAME,
        sResourceBundle,
        args)
      );
  } 

  /**
   * Determine if the first operand includes any member of the second.
   * Both operands must be arrays, Collections or Maps (whose values are used);
   * otherwise a ProcessException is thrown.  Members are compared with
   * <code>equals</code>.  Returns false if the second operand is empty or
   * if either operand is null.
   */
 public static boolean includesAny(Object pValue1, Object pValue2)
    throws ProcessException
  {
    // Nulls give false, and an empty second operand also gives false because no element is ever
    // found. includesAny([1, 2], []) is false, the opposite of what includesAll returns.
    if (pValue1 == null || pValue2 == null)
      return false;

    if (pValue1.getClass().isArray()) {
      int numElements1 = Array.getLength(pValue1);
      Object elt2, elt1;
      if (pValue2.getClass().isArray()) {
        int numElements2 = Array.getLength(pValue2);
        // The flag is set by the inner loop and checked after it, so the first match ends both
        // loops. For [1, 2, 3] against [9, 2], the search stops at the second element of the
        // second operand.
        boolean includesAny = false;
        for (int i = 0; i < numElements2; i++) {
          elt2 = Array.get(pValue2, i);
          for (int j = 0; j < numElements1; j++) {
            elt1 = Array.get(pValue1, j);
            if (elt2.equals(elt1)) {
              includesAny = true;
              break;
            }
          }
          if (includesAny)
            break;
        }
        return includesAny;
      }     
      if (pValue2 instanceof Collection) {
        Collection collection2 = (Collection)pValue2;
        boolean includesAny = false;
        Iterator iter2 = collection2.iterator();
        while (iter2.hasNext()) {
          elt2 = iter2.next();
          for (int j = 0; j < numElements1; j++) {
            elt1 = Array.get(pValue1, j);
            if (elt2.equals(elt1)) {
              includesAny = true;
              break;
            }
          }
          if (includesAny)
            break;
        }
        return includesAny;
      }   
      if (pValue2 instanceof Map) {
        Map map2 = (Map)pValue2;
        Collection values2 = map2.values();
        boolean includesAny = false;
        Iterator iter2 = values2.iterator();
        while (iter2.hasNext()) {
          elt2 = iter2.next();
          for (int j = 0; j < numElements1; j++) {
            elt1 = Array.get(pValue1, j);
            if (elt2.equals(elt1)) {
              includesAny = true;
              break;
            }
          }
          if (includesAny)
            break;
        }
        return includesAny;
      }   
    }
    // The same search with the first operand a Collection, iterated again for each member of the
    // second operand.
    if (pValue1 instanceof Collection) {
      Collection collection1 = (Collection)pValue1;
      Object elt2, elt1;
      if (pValue2.getClass().isArray()) {
        int numElements2 = Array.getLength(pValue2);
        boolean includesAny = false;
        for (int i = 0; i < numElements2; i++) {
          elt2 = Array.get(pValue2, i);
          Iterator iter1 = collection1.iterator();
          while (iter1.hasNext()) {
            elt1 = iter1.next();
            if (elt2.equals(elt1)) {
              includesAny = true;
              break;
            }
          }
          if (includesAny)
            break;
        }
        return includesAny;
      }     
      if (pValue2 instanceof Collection) {
        boolean includesAny = false;
        Collection collection2 = (Collection)pValue2;
        Iterator iter2 = collection2.iterator();
        while (iter2.hasNext()) {
          elt2 = iter2.next();
          Iterator iter1 = collection1.iterator();
          while (iter1.hasNext()) {
            elt1 = iter1.next();
            if (elt2.equals(elt1)) {
              includesAny = true;
              break;
            }
          }
          if (includesAny)
            break;
        }
        return includesAny;
      }   
      if (pValue2 instanceof Map) {
        Map map2 = (Map)pValue2;
        Collection values2 = map2.values();
        boolean includesAny = false;
        Iterator iter2 = values2.iterator();
        while (iter2.hasNext()) {
          elt2 = iter2.next();
          Iterator iter1 = collection1.iterator();
          while (iter1.hasNext()) {
            elt1 = iter1.next();
            if (elt2.equals(elt1)) {
              includesAny = true;
              break;
            }
          }
          if (includesAny)
            break;
        }
        return includesAny;
      }   
    }
    if (pValue1 instanceof Map) {
      Map map1 = (Map)pValue1;
      Collection values1 = map1.values();
      Object elt2, elt1;
      if (pValue2.getClass().isArray()) {
        int numElements2 = Array.getLength(pValue2);
        boolean includesAny = false;
        for (int i = 0; i < numElements2; i++) {
          elt2 = Array.get(pValue2, i);
          Iterator iter1 = values1.iterator();
          while (iter1.hasNext()) {
            elt1 = iter1.next();
            if (elt2.equals(elt1)) {
              includesAny = true;
              break;
            }
          }
          if (includesAny)
            break;
        }
        return includesAny;
      }     
      if (pValue2 instanceof Collection) {
        Collection collection2 = (Collection)pValue2;
        boolean includesAny = false;
        Iterator iter2 = collection2.iterator();
        while (iter2.hasNext()) {
          elt2 = iter2.next();
          Iterator iter1 = values1.iterator();
          while (iter1.hasNext()) {
            elt1 = iter1.next();
            if (elt2.equals(elt1)) {
              includesAny = true;
              break;
            }
          }
          if (includesAny)
            break;
        }
        return includesAny;
      }   
      if (pValue2 instanceof Map) {
        Map map2 = (Map)pValue2;
        Collection values2 = map2.values();
        boolean includesAny = false;
        Iterator iter2 = values2.iterator();
        while (iter2.hasNext()) {
          elt2 = iter2.next();
          Iterator iter1 = values1.iterator();
          while (iter1.hasNext()) {
            elt1 = iter1.next();
            if (elt2.equals(elt1)) {
              includesAny = true;
              break;
            }
          }
          if (includesAny)
            break;
        }
        return includesAny;
      }   
    }
    // As in includesAll, unsupported operand types throw, including a scalar second operand.
    Object[] args = { OP_INCLUDES_ANY, pValue1, pValue2 };
    throw new ProcessException(
      ResourceUtils.getMsgResource(
        "expressionFilterImplInvalidTwoOperands", MY_RESOURCE_NAME,
        sResourceBundle,
        args)
      );
  } 

  /**
   * Tests if the first operand is between the second and third operands,
   * inclusive.  A null first operand is between only two null bounds.  A null
   * lower bound means only the upper bound is checked; a null upper bound with
   * non-null other operands gives false.  Numbers are compared as doubles,
   * other Comparables with <code>lessThan</code> and <code>greaterThan</code>;
   * otherwise a ProcessException is thrown.
   * @param  pValue1 - the first operand, the target value
   * @param  pValue2 - the second operand, the lower bound value.
   * @param  pValue3 - the third operand, the upper bound value.
   * @return boolean - true if pValue1 is between pValue2 and pValue3,
   * inclusive.
   */
  public static boolean isBetween(Object pValue1, Object pValue2, Object pValue3)
    throws ProcessException
  {
    // trivial cases
    if (pValue1 == null)
      return (pValue2 == null && pValue3 == null);
    // A null lower bound leaves only the upper check, done with greaterThan so its null rules
    // apply. isBetween(5, null, 10) is true, and isBetween(5, null, null) is false because any
    // value is greater than null. A null target, handled just above, is between only two null
    // bounds.
    if (pValue2 == null)
      return !greaterThan(pValue1, pValue3);
    // A null upper bound with a non-null target and a non-null lower bound gives false however the
    // target compares with the lower bound: isBetween(5, 1, null) is false.
    if (pValue3 == null)
      return false;

    // When all three are Numbers they become doubles, and both bounds are inclusive. isBetween(5,
    // 5, 10) and isBetween(3, 1, 3.0) are true, and isBetween(10.5, 1, 10) is false. A reversed
    // range such as isBetween(5, 10, 1) is false for every target.
    if (pValue1 instanceof Number &&
      pValue2 instanceof Number &&
      pValue3 instanceof Number) {
      // Mixed numeric comparison is ok.
      double n1 = ((Number)pValue1).doubleValue();
      double n2 = ((Number)pValue2).doubleValue();
      double n3 = ((Number)pValue3).doubleValue();
      return (n2 <= n1 && n1 <= n3);
    }

    // Other Comparables, such as Dates and Strings, go through greaterThan and lessThan: the lower
    // bound must not be greater than the target, and the upper bound must not be less than it. So
    // isBetween("m", "a", "z") is true. A mix of Numbers and other types also lands here, where
    // incompatible pairs can make compareTo throw.
    if (pValue1 instanceof Comparable && pValue2 instanceof Comparable && pValue3 instanceof Comparable) {
      Comparable c1 = (Comparable)pValue1;
      Comparable c2 = (Comparable)pValue2;
      Comparable c3 = (Comparable)pValue3;
      return (!greaterThan(c2, c1) && !lessThan(c3, c1));
    }


   // Reached when any operand is not Comparable; the message lists the between name and all three
   // values.
   Object[] args = { OP_IS_BETWEEN, pValue1, pValue2, pValue3 };
    throw new ProcessException(
      ResourceUtils.getMsgResource(
        "expressionFilterImplInvalidThreeOperands", MY_RESOURCE_NAME,
        sResourceBundle,
        args)
      );
  }

  /**
   *  Test harness for creating and simplifying filters
 */
  public final static void main(String[] pArgs)
  {
    // A manual harness run as a standalone program. Two subject properties, age and name, and a
    // few constants are combined into filter pairs, and the results are printed. Nothing is
    // checked automatically, so the output must be read by eye.
    Expression age = new SubjectPropertyExpression(new String[]{"age"});
    Expression name = new SubjectPropertyExpression(new String[]{"name"});
    Expression three = new ConstantExpression(new Integer(3));
    Expression five = new ConstantExpression(new Integer(5));
    Expression foo = new ConstantExpression("foo");
    Expression fo = new ConstantExpression("fo");
    Expression Foo = new ConstantExpression("Foo");
    Expression bar = new ConstantExpression("bar");
    Expression ar = new ConstantExpression("ar");
    // Each AND line prints the two filters and what Filter.andFilters returns for them. The pairs
    // include EQ(age, 3) with EQ(age, 5), whose constants cannot both hold, and GE(age, 3) with
    // LE(age, 3), the boundary pair for which the numeric tables build an EQ filter.
    System.out.println("\n++++ AND tests");
    expressionFilterAndTest(EQ,  age, three,
                            EQ,  age, five);
    expressionFilterAndTest(EQ,  age, three,
                            EQ,  age, three);
    expressionFilterAndTest(EQ,  age, three,
                            NE,  age, three);
    expressionFilterAndTest(EQ,  age, three,
                            NE,  age, five);
    expressionFilterAndTest(EQ,  age, three,
                            LT,  age, five);
    expressionFilterAndTest(EQ,  age, three,
                            GT,  age, five);
    expressionFilterAndTest(LT, age, three,
                            LT, age, five);
    expressionFilterAndTest(LT, age, three,
                            GT, age, five);
    expressionFilterAndTest(GT, age, three,
                            LT, age, five);
    expressionFilterAndTest(GE, age, three,
                            LE, age, three);
    expressionFilterAndTest(GE, age, three,
                            GE, age, five);
    expressionFilterAndTest(LT, age, three,
                            GE, age, three);

    // These string pairs cover the contains, prefix and suffix tables, including the mixed-case
    // constants "foo" and "Foo" for the case-insensitive operators.
    expressionFilterAndTest(CONTAINS, name, foo,
                            CONTAINS, name, fo);
    expressionFilterAndTest(CONTAINS, name, foo,
                            STARTS_WITH, name, foo);
    expressionFilterAndTest(CONTAINS, name, foo,
                            ENDS_WITH, name, foo);
    expressionFilterAndTest(CONTAINS, name, foo,
                            STARTS_WITH, name, fo);
    expressionFilterAndTest(CONTAINS, name, foo,
                            STARTS_WITH, name, bar);
    expressionFilterAndTest(CONTAINS, name, foo,
                            CONTAINS_IGNORE_CASE, name, foo);
    expressionFilterAndTest(CONTAINS, name, foo,
                            CONTAINS_IGNORE_CASE, name, fo);
    expressionFilterAndTest(CONTAINS, name, fo,
                            CONTAINS_IGNORE_CASE, name, foo);
    expressionFilterAndTest(CONTAINS, name, foo,
                            STARTS_WITH_IGNORE_CASE, name, foo);
    expressionFilterAndTest(CONTAINS_IGNORE_CASE, name, foo,
                            STARTS_WITH_IGNORE_CASE, name, foo);
    expressionFilterAndTest(CONTAINS, name, foo,
                            CONTAINS_IGNORE_CASE, name, Foo);
    expressionFilterAndTest(CONTAINS, name, Foo,
                            CONTAINS_IGNORE_CASE, name, foo);
    expressionFilterAndTest(ENDS_WITH, name, bar,
                            ENDS_WITH, name, ar);
    expressionFilterAndTest(ENDS_WITH, name, foo,
                            ENDS_WITH, name, fo);
    expressionFilterAndTest(ENDS_WITH, name, foo,
                            ENDS_WITH_IGNORE_CASE, name, Foo);
    // These pairs put the property second in one filter, as in STARTS_WITH(foo, name), so the
    // input includes the operand order that assumeTrue handles with flipOperator.
    expressionFilterAndTest(STARTS_WITH, name, foo,
                            STARTS_WITH, foo, name);
    expressionFilterAndTest(STARTS_WITH, name, foo,
                            NOT_STARTS_WITH, foo, name);
    expressionFilterAndTest(ENDS_WITH, name, foo,
                            ENDS_WITH, foo, name);
    expressionFilterAndTest(ENDS_WITH, name, foo,
                            NOT_ENDS_WITH, foo, name);
    // The OR lines print Filter.orFilters results for many of the same pairs.
    System.out.println("\n++++ OR tests");
    expressionFilterOrTest(EQ,  age, three,
                            EQ,  age, three);
    expressionFilterOrTest(EQ,  age, three,
                            EQ,  age, five);
    expressionFilterOrTest(EQ,  age, three,
                            NE,  age, three);
    expressionFilterOrTest(EQ,  age, three,
                            NE,  age, five);
    expressionFilterOrTest(EQ,  age, three,
                            LT,  age, five);
    expressionFilterOrTest(EQ,  age, three,
                            GT,  age, five);
    expressionFilterOrTest(LT, age, three,
                            LT, age, five);
    expressionFilterOrTest(LT, age, three,
                            GT, age, five);
    expressionFilterOrTest(GT, age, three,
                            LT, age, five);
    expressionFilterOrTest(GE, age, three,
                            LE, age, three);
    expressionFilterOrTest(GE, age, three,
                            GE, age, five);
    expressionFilterOrTest(LT, age, three,
                            GE, age, three);

    expressionFilterOrTest(ENDS_WITH, name, bar,
                            ENDS_WITH, name, ar);
    expressionFilterOrTest(ENDS_WITH, name, foo,
                            ENDS_WITH_IGNORE_CASE, name, Foo);


    // The composite cases nest andFilters and orFilters. The first prints (age >= 3 AND age < 5)
    // OR age >= 5, whose parts together cover age >= 3.
    System.out.println("\n++++ COMPOSITE tests");

    Filter f1 = new ExpressionFilterImpl(GE, new Expression[]{age, three});
    Filter f2 = new ExpressionFilterImpl(LT, new Expression[]{age, five});
    Filter f3 = new ExpressionFilterImpl(GE, new Expression[]{age, five});
    Filter f4 = Filter.andFilters(f1, f2);
    Filter f5 = Filter.orFilters(f4, f3);
    System.out.println("(" + f1 + " AND " + f2 + ") OR " + f3 + " -> " + f5);

    f1 = new ExpressionFilterImpl(GE, new Expression[]{age, three});
    f2 = new ExpressionFilterImpl(LT, new Expression[]{age, five});
    f3 = new ExpressionFilterImpl(LT, new Expression[]{age, three});
    f4 = Filter.andFilters(f1, f2);
    f5 = Filter.orFilters(f4, f3);
    System.out.println("(" + f1 + " AND " + f2 + ") OR " + f3 + " -> " + f5);

    // The third composite passes three filters at once to the array form of orFilters: age < 3,
    // (age >= 3 AND age < 5), and age >= 5, which together cover every numeric age.
    f1 = new ExpressionFilterImpl(LT, new Expression[]{age, three});
    f2 = new ExpressionFilterImpl(GE, new Expression[]{age, three});
    f3 = new ExpressionFilterImpl(LT, new Expression[]{age, five});
    f4 = new ExpressionFilterImpl(GE, new Expression[]{age, five});
    f5 = Filter.andFilters(f2, f3);
    Filter f6 = Filter.orFilters(new Filter[]{f1, f5, f4});
    System.out.println(f1 + " OR (" + f2 + " AND " + f3 + ") OR " + f4 + " -> " + f6);

  }

  /* Creates the intersection of two filters and prints the filters and the result.
   * @param  pOperator1       the first operator
   * @param  pExpression11     the first operand of the first filter
   * @param  pExpression12     the second operand of the first filter
   * @param  pOperator2       the second operator
   * @param  pExpression21     the first operand of the second filter
   * @param  pExpression22     the second operand of the second filter
   */
  static void expressionFilterAndTest(
    int pOperator1, Expression pExpression11, Expression pExpression12, 
    int pOperator2, Expression pExpression21, Expression pExpression22
  )
  {
    // Builds both filters with the two-operand constructor so each gets its code and name, then
    // prints them together with the andFilters result.
    Filter f1 = new ExpressionFilterImpl(pOperator1, new Expression[]{pExpression11, pExpression12});
    Filter f2 =  new ExpressionFilterImpl(pOperator2, new Expression[]{pExpression21, pExpression22});
    Filter f3 = Filter.andFilters(f1, f2);
    System.out.println(f1 + " AND " + f2 + " -> " + f3);
  }

  /* Creates the union of two filters and prints the filters and the result.
   * @param  pOperator1       the first operator
   * @param  pExpression11     the first operand of the first filter
   * @param  pExpression12     the second operand of the first filter
   * @param  pOperator2       the second operator
   * @param  pExpression21     the first operand of the second filter
   * @param  pExpression22     the second operand of the second filter
   */
  static void expressionFilterOrTest(
    int pOperator1, Expression pExpression11, Expression pExpression12,
    int pOperator2, Expression pExpression21, Expression pExpression22
  )
  {
    // The OR counterpart of expressionFilterAndTest, using Filter.orFilters on the two filters.
    Filter f1 = new ExpressionFilterImpl(pOperator1, new Expression[]{pExpression11, pExpression12});
    Filter f2 =  new ExpressionFilterImpl(pOperator2, new Expression[]{pExpression21, pExpression22});
    Filter f3 = Filter.orFilters(f1, f2);
    System.out.println(f1 + " OR " + f2 + " -> " + f3);
  }
}
