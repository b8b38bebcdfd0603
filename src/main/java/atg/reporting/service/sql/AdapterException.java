/*
 * Checked exception that carries an optional source Throwable next to its own message, and prints
 * both traces and both descriptions.
 */
package atg.reporting.service.sql;

import java.io.PrintStream;
import java.io.PrintWriter;

public class AdapterException extends Exception {

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/sql/AdapterException.java#2 $$Change: 651448 $";
  /**
   * Kept in its own field rather than passed to the superclass, so getCause returns null; only
   * getSource and the overrides below expose it.
   */
  Throwable mSource=null;
  public void setSource(Throwable pSource) { mSource=pSource; }
  public Throwable getSource() { return mSource; }

  public AdapterException() { super(); }
  public AdapterException(String pMsg) { super(pMsg); }
  public AdapterException(Throwable pSource) {
    super();
    setSource(pSource);
  }
  public AdapterException(String pMsg, Throwable pSource) {
    super(pMsg);
    setSource(pSource);
  }
  public void printStackTrace()
  {
    // Routes to the PrintStream overload so the source trace is printed after this one.
    printStackTrace(System.err);
  }
  public void printStackTrace(PrintStream pStream)
  {
    super.printStackTrace(pStream);
    if (mSource!=null) {
      mSource.printStackTrace(pStream);
    }
  }
  public void printStackTrace(PrintWriter pWriter) 
  {
    super.printStackTrace(pWriter);
    if (mSource!=null) {
      mSource.printStackTrace(pWriter);
    }
  }
  public String toString()
  {
    if (getSource()!=null) {
      StringBuffer sb = new StringBuffer();
      sb.append(super.toString());
      // For message "bad" the result reads "atg.reporting.service.sql.AdapterException: bad:
      // source exception: " followed by the source's own toString.
      sb.append(": source exception: ");
      sb.append(getSource().toString());
      return sb.toString();
    } else return super.toString();
  }
}
