// Stand-in for the host's exception of transaction demarcation.
package atg.dtm;

public class TransactionDemarcationException extends Exception {
  public TransactionDemarcationException(String pMsg) { super(pMsg); }
  public TransactionDemarcationException(String pMsg, Throwable pCause) { super(pMsg, pCause); }
  public TransactionDemarcationException(Throwable pCause) { super(pCause); }
  public Throwable getSourceException() { return getCause(); }
}
