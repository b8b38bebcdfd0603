package atg.process;

/**
 * An interface implemented by items that are remembered by the
 * manager and completed later.
 */

public interface PendingOperation
{
  //---------------------------------------
  /** Standard CLASS_VERSION string */

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/PendingOperation.java#2 $$Change: 651448 $";

  //-----------------------------------
  // complete
  //-----------------------------------

  /**
   * <p>
   * Completes a pending operation.
   * </p>
   *
   * @exception ProcessException if an error occurs
   */

  public void complete ()
    throws ProcessException;
}
