/*
 * Translates an int function code into a database-specific PreparedExpression.
 * getFunctionExpression switches on the code and passes the argument array, unchanged, to one
 * protected hook per function. Every hook here throws NotAdaptableException, so this class by
 * itself adapts no function; a subclass enables a function by overriding its hook, as
 * OracleFunctionAdapterImpl does for timestamp difference. Codes that match no case also end in
 * NotAdaptableException, so a caller sees the same exception for an unknown code as for an
 * unsupported one. The class has no instance fields, so each call depends only on its arguments.
 */
package atg.reporting.service.sql;

/**
 * A base implementation for a function adapter.
 *
 *
 */

public class FunctionAdapterImpl implements FunctionAdapter {
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/sql/FunctionAdapterImpl.java#2 $$Change: 651448 $";

  /**
   * Returns a PreparedSQL object of the function for pArgs arguments.  By default
   * this method throws NotAdaptableException.
   *
   * @throws NotAdaptableException if the server does not support this function
   */
  protected PreparedExpression getAbsFunctionExpression(PreparedExpression[] pArgs) throws AdapterException  { throw new NotAdaptableException(); }
  /**
   * Numeric hooks, reached from codes 101 to 124 in the switch below. Like the absolute-value hook
   * above, each ignores pArgs and throws. None checks the array's length or nullness, so an
   * override gets exactly what the caller passed to getFunctionExpression and must validate it
   * itself, as the Oracle timestamp-difference override does before reading three entries.
   */
  protected PreparedExpression getACosFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getASinFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getATanFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getATan2FunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getCeilFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getCosFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getCotFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getDegreesFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getExpFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getFloorFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getLogFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getLog10FunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getModFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getPiFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getPowerFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getRadiansFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getRandFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getRoundFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getSignFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getSinFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getSqrtFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getTanFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getTruncateFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }

  /**
   * String hooks, reached from codes 201 to 218. Overriding one hook makes only that function
   * adaptable while its neighbours keep throwing, so a subclass can support any subset of a family
   * without touching the others or the dispatcher.
   */
  protected PreparedExpression getAsciiFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getCharFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getConcatFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getDiffFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getInsertFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getLCaseFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getLeftFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getLengthFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getLocateFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getLTrimFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getRepeatFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getReplaceFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getRightFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getRTrimFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getSoundexFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getSpaceFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getSubStrFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getUCaseFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }

  /**
   * Date hooks, reached from codes 301 to 310. The dispatcher forwards pArgs as given, possibly
   * null or empty, so an override should not index into the array before checking it.
   */
  protected PreparedExpression getCurDateFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getDayNameFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getDayOfMonthFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getDayOfWeekFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getDayOfYearFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getMonthFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getMonthNameFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getQuarterFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getWeekFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getYearFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }

  /**
   * Time hooks, reached from codes 401 to 404. As with the other families, the thrown
   * NotAdaptableException is an AdapterException, so it satisfies each hook's throws clause and
   * reaches the caller of getFunctionExpression unchanged.
   */
  protected PreparedExpression getCurTimeFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getHourFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getMinuteFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getSecondFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }

  /**
   * Timestamp hooks, reached from codes 501 to 503. The difference hook is the one the Oracle
   * subclass overrides; there it expects an interval name, a start and an end expression, in that
   * order.
   */
  protected PreparedExpression getNowFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getTimestampAddFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getTimestampDiffFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }

  /**
   * System hooks, reached from codes 601 to 603.
   */
  protected PreparedExpression getDatabaseFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getIfNullFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }
  protected PreparedExpression getUserFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }

  /**
   * Conversion hook, the only one in its family, reached from code 701.
   */
  protected PreparedExpression getConvertFunctionExpression(PreparedExpression[] pArgs) throws AdapterException { throw new NotAdaptableException(); }

  /**
   * Return an PreparedSQL object that represents the function, or throw
   * NotAdaptableException if the function is not supported.
   * The function should be one of the FUNCTION_ constants defined in the
   * {@link Functions} interface.
   *
   * The passed arguments should already be PreparedExpressions.
   */
  public PreparedExpression getFunctionExpression(int func, PreparedExpression[] pArgs) throws AdapterException {
    // Each case returns the hook's result directly, so there is no fall-through and any exception
    // from a hook propagates unchanged. Example: func 114 matches FUNCTION_NUM_MOD and calls
    // getModFunctionExpression, which throws here but returns the subclass's expression once
    // overridden. Case labels are the interface's compile-time constants, so two constants with
    // the same value would make this switch fail to compile. A caller passing the literal int gets
    // the same result as passing the named constant.
    switch (func) {
      case Functions.FUNCTION_NUM_ABS : return getAbsFunctionExpression(pArgs);
      case Functions.FUNCTION_NUM_ACOS : return getACosFunctionExpression(pArgs);
      case Functions.FUNCTION_NUM_ASIN : return getASinFunctionExpression(pArgs);
      case Functions.FUNCTION_NUM_ATAN : return getATanFunctionExpression(pArgs);
      case Functions.FUNCTION_NUM_ATAN2 : return getATan2FunctionExpression(pArgs);
      case Functions.FUNCTION_NUM_CEIL : return getCeilFunctionExpression(pArgs);
      case Functions.FUNCTION_NUM_COS : return getCosFunctionExpression(pArgs);
      case Functions.FUNCTION_NUM_COT : return getCotFunctionExpression(pArgs);
      case Functions.FUNCTION_NUM_DEGREES : return getDegreesFunctionExpression(pArgs);
      case Functions.FUNCTION_NUM_EXP : return getExpFunctionExpression(pArgs);
      case Functions.FUNCTION_NUM_FLOOR : return getFloorFunctionExpression(pArgs);
      case Functions.FUNCTION_NUM_LOG : return getLogFunctionExpression(pArgs);
      case Functions.FUNCTION_NUM_LOG10 : return getLog10FunctionExpression(pArgs);
      case Functions.FUNCTION_NUM_MOD : return getModFunctionExpression(pArgs);
      case Functions.FUNCTION_NUM_PI : return getPiFunctionExpression(pArgs);
      case Functions.FUNCTION_NUM_POWER : return getPowerFunctionExpression(pArgs);
      case Functions.FUNCTION_NUM_RADIANS : return getRadiansFunctionExpression(pArgs);
      case Functions.FUNCTION_NUM_RAND : return getRandFunctionExpression(pArgs);
      case Functions.FUNCTION_NUM_ROUND : return getRoundFunctionExpression(pArgs);
      case Functions.FUNCTION_NUM_SIGN : return getSignFunctionExpression(pArgs);
      case Functions.FUNCTION_NUM_SIN : return getSinFunctionExpression(pArgs);
      case Functions.FUNCTION_NUM_SQRT : return getSqrtFunctionExpression(pArgs);
      case Functions.FUNCTION_NUM_TAN : return getTanFunctionExpression(pArgs);
      case Functions.FUNCTION_NUM_TRUNCATE : return getTruncateFunctionExpression(pArgs);

      case Functions.FUNCTION_STR_ASCII : return getAsciiFunctionExpression(pArgs);
      case Functions.FUNCTION_STR_CHAR : return getCharFunctionExpression(pArgs);
      case Functions.FUNCTION_STR_CONCAT : return getConcatFunctionExpression(pArgs);
      case Functions.FUNCTION_STR_DIFF : return getDiffFunctionExpression(pArgs);
      case Functions.FUNCTION_STR_INSERT : return getInsertFunctionExpression(pArgs);
      case Functions.FUNCTION_STR_LCASE : return getLCaseFunctionExpression(pArgs);
      case Functions.FUNCTION_STR_LEFT : return getLeftFunctionExpression(pArgs);
      case Functions.FUNCTION_STR_LENGTH : return getLengthFunctionExpression(pArgs);
      case Functions.FUNCTION_STR_LOCATE : return getLocateFunctionExpression(pArgs);
      case Functions.FUNCTION_STR_LTRIM : return getLTrimFunctionExpression(pArgs);
      case Functions.FUNCTION_STR_REPEAT : return getRepeatFunctionExpression(pArgs);
      case Functions.FUNCTION_STR_REPLACE : return getReplaceFunctionExpression(pArgs);
      case Functions.FUNCTION_STR_RIGHT : return getRightFunctionExpression(pArgs);
      case Functions.FUNCTION_STR_RTRIM : return getRTrimFunctionExpression(pArgs);
      case Functions.FUNCTION_STR_SOUNDEX : return getSoundexFunctionExpression(pArgs);
      case Functions.FUNCTION_STR_SPACE : return getSpaceFunctionExpression(pArgs);
      case Functions.FUNCTION_STR_SUBSTR : return getSubStrFunctionExpression(pArgs);
      case Functions.FUNCTION_STR_UCASE : return getUCaseFunctionExpression(pArgs);

      case Functions.FUNCTION_DATE_CURDATE : return getCurDateFunctionExpression(pArgs);
      case Functions.FUNCTION_DATE_DAYNAME : return getDayNameFunctionExpression(pArgs);
      case Functions.FUNCTION_DATE_DAYOFMONTH : return getDayOfMonthFunctionExpression(pArgs);
      case Functions.FUNCTION_DATE_DAYOFWEEK : return getDayOfWeekFunctionExpression(pArgs);
      case Functions.FUNCTION_DATE_DAYOFYEAR : return getDayOfYearFunctionExpression(pArgs);
      case Functions.FUNCTION_DATE_MONTH : return getMonthFunctionExpression(pArgs);
      case Functions.FUNCTION_DATE_MONTHNAME : return getMonthNameFunctionExpression(pArgs);
      case Functions.FUNCTION_DATE_QTR : return getQuarterFunctionExpression(pArgs);
      case Functions.FUNCTION_DATE_WEEK : return getWeekFunctionExpression(pArgs);
      case Functions.FUNCTION_DATE_YEAR : return getYearFunctionExpression(pArgs);

      case Functions.FUNCTION_TIME_CURTIME : return getCurTimeFunctionExpression(pArgs);
      case Functions.FUNCTION_TIME_HOUR : return getHourFunctionExpression(pArgs);
      case Functions.FUNCTION_TIME_MIN : return getMinuteFunctionExpression(pArgs);
      case Functions.FUNCTION_TIME_SEC : return getSecondFunctionExpression(pArgs);

      case Functions.FUNCTION_TS_NOW : return getNowFunctionExpression(pArgs);
      case Functions.FUNCTION_TS_ADD : return getTimestampAddFunctionExpression(pArgs);
      case Functions.FUNCTION_TS_DIFF : return getTimestampDiffFunctionExpression(pArgs);

      case Functions.FUNCTION_SYS_DATABASE : return getDatabaseFunctionExpression(pArgs);
      case Functions.FUNCTION_SYS_IFNULL : return getIfNullFunctionExpression(pArgs);
      case Functions.FUNCTION_SYS_USER : return getUserFunctionExpression(pArgs);

      case Functions.FUNCTION_CNV_CONVERT : return getConvertFunctionExpression(pArgs);

      // Reached for any code that is not one of the listed constants, such as 0, 125 or 700. It
      // throws the same exception type, with no message, as an unsupported function does.
      default : throw new NotAdaptableException();
    }
  }

}
