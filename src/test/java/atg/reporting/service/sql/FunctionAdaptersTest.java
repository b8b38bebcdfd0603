/*
 * Checks the SQL that database-specific function adapters write for a timestamp difference, and
 * the cases they refuse. AdapterMap looks an adapter up by database product name and returns null
 * for H2; an adapter's getFunctionExpression takes a function code and prepared argument
 * expressions and returns an expression whose getSQL is the text.
 */
package atg.reporting.service.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import atg.nucleus.Nucleus;

import org.junit.Test;

/** The configured AdapterMap picks a function adapter by database name; each gives its SQL. */
public class FunctionAdaptersTest {

  static Object resolve(String pName) {
    return Nucleus.startNucleus("config").resolveName(pName);
  }

  /**
   * Arguments of a timestamp difference in order: interval name, start column, and end as a JDBC
   * timestamp escape literal.
   */
  static PreparedExpression[] diffArgs(String pInterval) {
    return new PreparedExpression[] {
      new PreparedExpression(pInterval),
      new PreparedExpression("t1.event_time"),
      new PreparedExpression("{ts '2024-03-01 10:00:00'}") };
  }

  @Test
  public void timestampDiffPerDatabase() throws Exception {
    AdapterMap map = (AdapterMap) resolve("/atg/reporting/AdapterMap");
    FunctionAdapter oracle = map.getFunctionAdapter("Oracle");
    assertTrue(oracle instanceof OracleFunctionAdapterImpl);
    // For days, Oracle subtracts the start column from the end literal, rewritten with TO_DATE,
    // and truncates the result.
    assertEquals("TRUNC(TO_DATE( '2024-03-01 10:00:00', 'YYYY-MM-DD HH24:MI:SS')-t1.event_time)",
                 oracle.getFunctionExpression(Functions.FUNCTION_TS_DIFF, diffArgs("SQL_TSI_DAY")).getSQL());
    // The interval " sql_tsi_month " still matches, so the name is trimmed and compared ignoring
    // case; months use MONTHS_BETWEEN with the literal left in escape form.
    assertEquals("TRUNC(MONTHS_BETWEEN({ts '2024-03-01 10:00:00'},t1.event_time))",
                 oracle.getFunctionExpression(Functions.FUNCTION_TS_DIFF, diffArgs(" sql_tsi_month ")).getSQL());

    // The DB2 adapter is found from a full product name that carries a platform suffix.
    FunctionAdapter db2 = map.getFunctionAdapter("DB2/LINUXX8664");
    assertTrue(db2 instanceof DB2FunctionAdapterImpl);
    assertEquals("TIMESTAMPDIFF(16,CHAR(TIMESTAMP( '2024-03-01 10:00:00') - t1.event_time))",
                 db2.getFunctionExpression(Functions.FUNCTION_TS_DIFF, diffArgs("SQL_TSI_DAY")).getSQL());

    // the in-process database needs no adapter
    assertNull(map.getFunctionAdapter("H2"));
  }

  @Test
  public void refusals() throws Exception {
    FunctionAdapter plain = (FunctionAdapter) resolve("/atg/reporting/sql/DefaultFunctionAdapter");
    // The default adapter refuses every code tried, a known code with valid arguments included, by
    // throwing NotAdaptableException.
    int[] functions = {Functions.FUNCTION_TS_DIFF, Functions.FUNCTION_DATE_YEAR, 9999};
    for (int i = 0; i < functions.length; i++) {
      try {
        plain.getFunctionExpression(functions[i], diffArgs("SQL_TSI_DAY"));
        fail("adapted " + functions[i]);
      } catch (NotAdaptableException e) {
      }
    }
    FunctionAdapter oracle = (FunctionAdapter) resolve("/atg/reporting/sql/OracleFunctionAdapter");
    try {
      // Oracle refuses an interval it has no SQL for, and a call with one argument instead of
      // three.
      oracle.getFunctionExpression(Functions.FUNCTION_TS_DIFF, diffArgs("SQL_TSI_CENTURY"));
      fail("unknown interval adapted");
    } catch (NotAdaptableException e) {
    }
    try {
      oracle.getFunctionExpression(Functions.FUNCTION_TS_DIFF, new PreparedExpression[] {new PreparedExpression("x")});
      fail("wrong argument count adapted");
    } catch (NotAdaptableException e) {
    }
  }
}
