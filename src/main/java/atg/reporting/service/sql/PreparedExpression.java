package atg.reporting.service.sql;

import atg.core.util.StringUtils;

/**
 * Used internally for cases where parameters to the HQL query should be passed separately (as is sometimes needed with
 * "in" lists, where multiple parameters are necessary.)
 */
public class PreparedExpression {
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/sql/PreparedExpression.java#2 $$Change: 651448 $";

  String mSQL;

  /**
   * @beaninfo description: The HQL query string represented by this expression.
   */
  void setSQL(String pSQL) {
    mSQL = pSQL;
  }

  public String getSQL() {
    return mSQL;
  }

  Object[] mParameters;

  /**
   * @beaninfo description: The parameters to set in the query string
   */
  void setParameters(Object[] pParameters) {
    mParameters = pParameters;
  }

  public Object[] getParameters() {
    return mParameters;
  }

  /**
   * Create this prepared expression based on the given prepared SQL query string.
   */
  public PreparedExpression(String pSQL) {
    setSQL(pSQL);
    // One slot per '?' counted by getNumParameters, all null until setObject fills them; a query
    // with three markers gets a three-element array.
    setParameters(new Object[getNumParameters()]);
  }

  /**
   * Return the number of parameters for filling in this expression (by looking for ? marks in the query string.)
   */
  int getNumParameters() {
    return StringUtils.numOccurrences(getSQL(), '?');
  }

  /**
   * Sets the value of the designated parameter using the given object. The index is the same as the index in
   * {@link java.sql.PreparedStatement}.
   */
  public void setObject(int pParamIndex, Object pParam) {
    // The index is 1-based, as in PreparedStatement, so index 1 fills slot 0. An index of 0, or
    // one above the marker count, throws ArrayIndexOutOfBoundsException.
    getParameters()[pParamIndex - 1] = pParam;
  }
}
