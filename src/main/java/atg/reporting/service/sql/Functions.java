/*
 * Assigns an int code to each function the reporting engine can translate into an ODBC escape of
 * the form {fn name()}, and names the interval keywords used by the timestamp functions. The
 * hundreds digit marks the family: 1 numeric, 2 string, 3 date, 4 time, 5 timestamp, 6 system, 7
 * conversion, with codes counting up from 01 within each family. FunctionAdapterImpl switches on
 * these codes to pick a hook, so each value must stay unique.
 */
package atg.reporting.service.sql;

/**
 * This interface defines a set of functions that the reporting engine
 * knows how to translate into SQL-92 style ODBC CLI escapes.  The query
 * should include a format {fn <function>()} for the function.
 *
 *
 */
public interface Functions {
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/sql/Functions.java#2 $$Change: 651448 $";

  /**
   * Numeric functions
   */
  public static final int FUNCTION_NUM_ABS = 101;
  /**
   * Numeric codes run consecutively up to 124. A new code also needs a case and hook in
   * FunctionAdapterImpl; otherwise the dispatcher's default branch throws NotAdaptableException
   * for it.
   */
  public static final int FUNCTION_NUM_ACOS = 102;
  public static final int FUNCTION_NUM_ASIN = 103;
  public static final int FUNCTION_NUM_ATAN = 104;
  public static final int FUNCTION_NUM_ATAN2 = 105;
  public static final int FUNCTION_NUM_CEIL = 106;
  public static final int FUNCTION_NUM_COS = 107;
  public static final int FUNCTION_NUM_COT = 108;
  public static final int FUNCTION_NUM_DEGREES = 109;
  public static final int FUNCTION_NUM_EXP = 110;
  public static final int FUNCTION_NUM_FLOOR = 111;
  public static final int FUNCTION_NUM_LOG = 112;
  public static final int FUNCTION_NUM_LOG10 = 113;
  public static final int FUNCTION_NUM_MOD = 114;
  public static final int FUNCTION_NUM_PI = 115;
  public static final int FUNCTION_NUM_POWER = 116;
  public static final int FUNCTION_NUM_RADIANS = 117;
  public static final int FUNCTION_NUM_RAND = 118;
  public static final int FUNCTION_NUM_ROUND = 119;
  public static final int FUNCTION_NUM_SIGN = 120;
  public static final int FUNCTION_NUM_SIN = 121;
  public static final int FUNCTION_NUM_SQRT = 122;
  public static final int FUNCTION_NUM_TAN = 123;
  public static final int FUNCTION_NUM_TRUNCATE = 124;

  /**
   * String functions
   */
  public static final int FUNCTION_STR_ASCII = 201;
  public static final int FUNCTION_STR_CHAR = 202;
  public static final int FUNCTION_STR_CONCAT = 203;
  public static final int FUNCTION_STR_DIFF = 204;
  public static final int FUNCTION_STR_INSERT = 205;
  public static final int FUNCTION_STR_LCASE = 206;
  public static final int FUNCTION_STR_LEFT = 207;
  public static final int FUNCTION_STR_LENGTH = 208;
  public static final int FUNCTION_STR_LOCATE = 209;
  public static final int FUNCTION_STR_LTRIM = 210;
  public static final int FUNCTION_STR_REPEAT = 211;
  public static final int FUNCTION_STR_REPLACE = 212;
  public static final int FUNCTION_STR_RIGHT = 213;
  public static final int FUNCTION_STR_RTRIM = 214;
  public static final int FUNCTION_STR_SOUNDEX = 215;
  public static final int FUNCTION_STR_SPACE = 216;
  public static final int FUNCTION_STR_SUBSTR = 217;
  public static final int FUNCTION_STR_UCASE = 218;

  /**
   * Date functions
   */
  public static final int FUNCTION_DATE_CURDATE = 301;
  public static final int FUNCTION_DATE_DAYNAME = 302;
  public static final int FUNCTION_DATE_DAYOFMONTH = 303;
  public static final int FUNCTION_DATE_DAYOFWEEK = 304;
  public static final int FUNCTION_DATE_DAYOFYEAR = 305;
  public static final int FUNCTION_DATE_MONTH = 306;
  public static final int FUNCTION_DATE_MONTHNAME = 307;
  public static final int FUNCTION_DATE_QTR = 308;
  public static final int FUNCTION_DATE_WEEK = 309;
  public static final int FUNCTION_DATE_YEAR = 310;

  /**
   * Time functions
   */
  public static final int FUNCTION_TIME_CURTIME = 401;
  public static final int FUNCTION_TIME_HOUR = 402;
  public static final int FUNCTION_TIME_MIN = 403;
  public static final int FUNCTION_TIME_SEC = 404;

  /**
   * Timestamp functions
   */
  public static final int FUNCTION_TS_NOW = 501;
  /**
   * The add and diff functions take one of the SQL_TSI_ names below as their interval argument.
   */
  public static final int FUNCTION_TS_ADD = 502;
  public static final int FUNCTION_TS_DIFF = 503;

  /**
   * Interval names are strings, not codes. The Oracle adapter compares them with the interval
   * argument's SQL after trimming and upper-casing it, so " sql_tsi_day " matches SQL_TSI_DAY.
   */
  public static final String SQL_TSI_FRAC_SECOND = "SQL_TSI_FRAC_SECOND";
  public static final String SQL_TSI_SECOND = "SQL_TSI_SECOND";
  public static final String SQL_TSI_MINUTE = "SQL_TSI_MINUTE";
  public static final String SQL_TSI_HOUR = "SQL_TSI_HOUR";
  public static final String SQL_TSI_DAY = "SQL_TSI_DAY";
  public static final String SQL_TSI_WEEK  = "SQL_TSI_WEEK";
  public static final String SQL_TSI_MONTH = "SQL_TSI_MONTH";
  public static final String SQL_TSI_QUARTER = "SQL_TSI_QUARTER";
  public static final String SQL_TSI_YEAR = "SQL_TSI_YEAR";

  /**
   * System functions
   */
  public static final int FUNCTION_SYS_DATABASE = 601;
  public static final int FUNCTION_SYS_IFNULL = 602;
  public static final int FUNCTION_SYS_USER = 603;

  /**
   * Conversion fuctions
   */
  public static final int FUNCTION_CNV_CONVERT = 701;
}
