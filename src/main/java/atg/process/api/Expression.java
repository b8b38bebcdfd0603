package atg.process.api;

/*
 * Expression is tagging interface used to parameterize Filter's and Action's
 * @see Filter
 * @see Action
 *
 */
public interface Expression {
  /**
   * This interface declares no methods; implementing it lets a value be used as a Filter operand.
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/api/Expression.java#2 $$Change: 651448 $";
}
