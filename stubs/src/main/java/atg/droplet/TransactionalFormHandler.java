// Stand-in for the host's atg.droplet.TransactionalFormHandler: a form handler whose submit may ask for its
// transaction to be rolled back (isRollbackTransaction tells whether it did).
package atg.droplet;

public class TransactionalFormHandler extends GenericFormHandler {
  boolean mRollbackTransaction;

  public void setRollbackTransaction(boolean pRollback) { mRollbackTransaction = pRollback; }

  public boolean isRollbackTransaction() { return mRollbackTransaction; }
}
