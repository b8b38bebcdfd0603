/*
 * Oracle adapter that overrides only timestamp difference; every other function still throws
 * NotAdaptableException from the base class. An ODBC {ts ...} literal in either timestamp argument
 * is rewritten into a TO_DATE call, and the interval is expressed with Oracle date arithmetic. The
 * diff method binds the arguments' parameters in the order their SQL appears in the generated
 * text.
 */
package atg.reporting.service.sql;

public class OracleFunctionAdapterImpl extends FunctionAdapterImpl {
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/sql/OracleFunctionAdapterImpl.java#2 $$Change: 651448 $";

  /** Set to true if we need to turn the char{ts ...} into a date. */
  boolean mTransferTimeStamp = false;

  /** Transfer format:</br>
   * TO_DATE('2000-09-17 14:00:00', 'YYYY-MM-DD HH24:MI:SS') */
  public void setTransferTimeStamp(boolean pTransferTimeStamp) {
    mTransferTimeStamp = pTransferTimeStamp;
  }

  /** Transfer format:</br>
   * TO_DATE('2000-09-17 14:00:00', 'YYYY-MM-DD HH24:MI:SS') */
  public boolean isTransferTimeStamp() {
    return mTransferTimeStamp;
  }

   /** Transfer the time stamp if in ODBC format */
  public String transferTimeStamp(String pTimeStamp) {
    return "TO_DATE(" + makeTimestamp(pTimeStamp) + ")";
  }

  /** Transfer format:</br>
   * TO_DATE('2000-09-17 14:00:00', 'YYYY-MM-DD HH24:MI:SS') */
  private String makeTimestamp(String pFunc) {
    // Keeps the text between the "ts" that follows the first '{' and the first '}'. For {ts 'v'}
    // the start lands just past "ts", giving " 'v', 'YYYY-MM-DD HH24:MI:SS'", which
    // transferTimeStamp wraps as TO_DATE( 'v', 'YYYY-MM-DD HH24:MI:SS').
    int funcStart = pFunc.indexOf('{');
    int funcTSStart = pFunc.indexOf("ts", funcStart);
    funcTSStart += 2;
    int funcEnd = pFunc.indexOf('}');
    String funcStripped = pFunc.substring(funcTSStart, funcEnd);


    return funcStripped + ", 'YYYY-MM-DD HH24:MI:SS'";
  }

  protected PreparedExpression getTimestampDiffFunctionExpression(PreparedExpression[] pArgs) throws AdapterException {
    // Exactly three arguments are required: the interval name, the start and the end. Any other
    // count, or a null array, throws NotAdaptableException.
    if ((pArgs != null) && (pArgs.length == 3) ) {
      PreparedExpression intervalArg = pArgs[0];
      PreparedExpression timestamp1Arg = pArgs[1];
      PreparedExpression timestamp2Arg = pArgs[2];
      PreparedExpression expression = null;
      String time1Str = timestamp1Arg.getSQL();
      if (time1Str.indexOf('{') > -1) {
        time1Str = transferTimeStamp(time1Str);
      }
      String time2Str  = timestamp2Arg.getSQL();
      // A literal is turned into a TO_DATE call here. Any other second timestamp is used as it is.
      if (time2Str.indexOf('{') > -1 ) {
        time2Str = transferTimeStamp(time2Str);
      }

      // Subtracting Oracle dates gives days, so the factor converts that to the unit and TRUNC
      // then drops the fraction: 1.5 days becomes 129600 seconds, 2160 minutes or 36 hours, and 10
      // days becomes 1 week. Fractional seconds use the seconds formula.
      if (Functions.SQL_TSI_FRAC_SECOND.equals(intervalArg.getSQL().trim().toUpperCase())) {
        expression = new PreparedExpression("TRUNC(("+time2Str+"-"+time1Str+")*(24 * 60 * 60))");
      } else if (Functions.SQL_TSI_SECOND.equals(intervalArg.getSQL().trim().toUpperCase())) {
        expression = new PreparedExpression("TRUNC(("+time2Str+"-"+time1Str+")*(24 * 60 * 60))");
      } else if (Functions.SQL_TSI_MINUTE.equals(intervalArg.getSQL().trim().toUpperCase())) {
        expression = new PreparedExpression("TRUNC(("+time2Str+"-"+time1Str+")*(24 * 60))");
      } else if (Functions.SQL_TSI_HOUR.equals(intervalArg.getSQL().trim().toUpperCase())) {
        expression = new PreparedExpression("TRUNC(("+time2Str+"-"+time1Str+")*(24))");
      } else if (Functions.SQL_TSI_DAY.equals(intervalArg.getSQL().trim().toUpperCase())) {
        expression = new PreparedExpression("TRUNC("+time2Str+"-"+time1Str+")");
      } else if (Functions.SQL_TSI_WEEK.equals(intervalArg.getSQL().trim().toUpperCase())) {
        expression = new PreparedExpression("TRUNC(("+time2Str+"-"+time1Str+")/7)");
      } else if (Functions.SQL_TSI_MONTH.equals(intervalArg.getSQL().trim().toUpperCase())) {
        // Month-based units pass the arguments' original SQL to MONTHS_BETWEEN, without the
        // TO_DATE rewrite. 7 months gives 2 quarters and 0 years.
        expression = new PreparedExpression("TRUNC(MONTHS_BETWEEN("+timestamp2Arg.getSQL()+","+timestamp1Arg.getSQL()+"))");
      } else if (Functions.SQL_TSI_QUARTER.equals(intervalArg.getSQL().trim().toUpperCase())) {
        expression = new PreparedExpression("TRUNC((MONTHS_BETWEEN("+timestamp2Arg.getSQL()+","+timestamp1Arg.getSQL()+"))/3)");
      } else if (Functions.SQL_TSI_YEAR.equals(intervalArg.getSQL().trim().toUpperCase())) {
        expression = new PreparedExpression("TRUNC((MONTHS_BETWEEN("+timestamp2Arg.getSQL()+","+timestamp1Arg.getSQL()+"))/12)");
      } else {
        throw new NotAdaptableException();
      }

      // The end timestamp's parameters are bound first because its SQL comes before the start's in
      // every generated expression. j keeps counting across both loops, so the end fills positions
      // 1 to n and the start continues from n+1. The interval argument contributes no parameters.
      int j = 1;
      Object[] timestamp2ArgParams = timestamp2Arg.getParameters();
      if (timestamp2ArgParams != null) {
        for (int i = 0; i < timestamp2ArgParams.length; i++)
          expression.setObject(j++, timestamp2ArgParams[i]);
      }

      Object[] timestamp1ArgParams = timestamp1Arg.getParameters();
      if (timestamp1ArgParams != null) {
        for (int i = 0; i < timestamp1ArgParams.length; i++)
          expression.setObject(j++, timestamp1ArgParams[i]);
      }

      return expression;
    } else {
      throw new NotAdaptableException();
    }

  }

}
