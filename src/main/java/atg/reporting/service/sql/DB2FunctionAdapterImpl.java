/*
 * Rewrites a timestamp-difference call into DB2 SQL text: three prepared arguments, an interval
 * name and two timestamps, become TIMESTAMPDIFF with a numeric interval code and the character
 * form of the second timestamp minus the first. Timestamp arguments written as JDBC escapes are
 * first turned into TIMESTAMP calls by makeTimestamp.
 */
package atg.reporting.service.sql;

public class DB2FunctionAdapterImpl
  extends FunctionAdapterImpl
{
    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/sql/DB2FunctionAdapterImpl.java#2 $$Change: 651448 $";

    protected PreparedExpression getTimestampDiffFunctionExpression(PreparedExpression[] pArguments)
        throws
          AdapterException
    {
        // A null array or any count other than three cannot be rewritten, which
        // NotAdaptableException signals.
        if(
            pArguments == null
                || pArguments.length != 3)
        {
            throw new NotAdaptableException();
        }
        // DB2 interval codes: 1, 2, 4, 8, 16, 32, 64, 128, 256
        PreparedExpression intervalArg = pArguments[0];
        PreparedExpression timestamp1Arg = pArguments[1];
        PreparedExpression timestamp2Arg = pArguments[2];
        PreparedExpression expression = null;
        StringBuffer exp = new StringBuffer("TIMESTAMPDIFF(");
        // Trimming and upper-casing let " sql_tsi_day " match SQL_TSI_DAY, which appends code 16.
        String intervalArgStr = intervalArg.getSQL().trim().toUpperCase();
        if("SQL_TSI_FRAC_SECOND".equals(intervalArgStr)) {
            exp.append("1");
        } else if("SQL_TSI_SECOND".equals(intervalArgStr)){
            exp.append("2");
        } else if("SQL_TSI_MINUTE".equals(intervalArgStr)) {
            exp.append("4");
        } else if("SQL_TSI_HOUR".equals(intervalArgStr)) {
            exp.append("8");
        } else if("SQL_TSI_DAY".equals(intervalArgStr)) {
            exp.append("16");
        } else if("SQL_TSI_WEEK".equals(intervalArgStr)) {
            exp.append("32");
        } else if("SQL_TSI_MONTH".equals(intervalArgStr)) {
            exp.append("64");
        } else if("SQL_TSI_QUARTER".equals(intervalArgStr)) {
            exp.append("128");
        } else if("SQL_TSI_YEAR".equals(intervalArgStr)) {
            exp.append("256");
        }
        exp.append(",");
        // test the time args for fixed values
        String time1Str = timestamp1Arg.getSQL();
        // A brace marks a JDBC escape such as {ts '...'}, which is replaced before it goes into
        // the expression.
        if(time1Str.indexOf('{') > -1) {
            time1Str = makeTimestamp(time1Str);
        }
        String time2Str = timestamp2Arg.getSQL();
        if(time2Str.indexOf('{') > -1) {
            time2Str = makeTimestamp(time2Str);
        }
        // The second timestamp comes first: arguments (SQL_TSI_DAY, a, b) give
        // TIMESTAMPDIFF(16,CHAR(b - a)).
        exp.append("CHAR(" + time2Str + " - "
            + time1Str + ")");
        exp.append(")");
        expression = new PreparedExpression(exp.toString());
        return expression;
    }
    /**
     * Turns a JDBC escape of the form {ts '...'} into TIMESTAMP('...').
     */
    private String makeTimestamp(String pFunc)
    {
        int funcStart = pFunc.indexOf('{');
        // Searching from the brace finds the "ts" keyword, and skipping its two letters keeps
        // everything up to the closing brace, so {ts '...'} yields TIMESTAMP( '...') with the
        // leading space kept.
        int funcTSStart = pFunc.indexOf("ts",funcStart);
        funcTSStart += 2;
        int funcEnd = pFunc.indexOf('}');
        String funcStripped = pFunc.substring(funcTSStart,funcEnd);
        String newTimestamp = "TIMESTAMP(" + funcStripped + ")";
        return newTimestamp;
    }
}
