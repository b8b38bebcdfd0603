// Stand-in for the host's user-transaction demarcation: begin() starts a transaction if none is active on the
// thread (the thread's transactions are shared by every TransactionManagerImpl), end() completes it.
package atg.dtm;

public class UserTransactionDemarcation {
  final TransactionDemarcation mDemarcation = new TransactionDemarcation();

  public void begin() throws TransactionDemarcationException {
    mDemarcation.begin(new TransactionManagerImpl(), TransactionDemarcation.REQUIRED);
  }
  public int end() throws TransactionDemarcationException { return mDemarcation.end(); }
}
