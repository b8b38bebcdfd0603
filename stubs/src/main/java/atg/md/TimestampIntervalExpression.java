// Stand-in for the host's multidimensional API: the interval unit of TIMESTAMPADD/TIMESTAMPDIFF (1 FRAC_SECOND .. 9 YEAR).
package atg.md;

public class TimestampIntervalExpression implements Expression, java.io.Serializable {
  final Integer mValue;

  public TimestampIntervalExpression(int pValue) { mValue = Integer.valueOf(pValue); }

  public Object getValue() { return mValue; }
  public Class getType() { return Integer.class; }
  public int getNumTerms() { return 0; }
  public Expression getTerm(int pTermIndx) throws MDException {
    throw new MDException("no term " + pTermIndx);
  }
}
