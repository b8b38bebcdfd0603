package atg.process;

import java.util.ArrayList;
import java.util.List;

import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

/**
 * This is a helper class for the process manager service. It is a
 * transaction synchronization object that holds pending operations which
 * are originated inside a transaction, and queues them with the process
 * manager only if the transaction commits.
 *
 * @see ProcessManagerService
 */
class ProcessSynchronization
    implements Synchronization
{
    /** Class identification. */
    public static final String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/process/ProcessManagerService.java#2 $$Change: 651448 $";

    //-----------------------------------------------------------------
    // Member Variable Definitions
    //-----------------------------------------------------------------

    Transaction mTransaction;

    ProcessManagerService mProcessManager;

    /**
     * Operations are kept in the order added and are queued in that order on commit.
     */
    List mPendingOperations = new ArrayList();

    //-----------------------------------------------------------------
    // Method Definitions
    //-----------------------------------------------------------------

    /**
     * Constructor. Registers this synchronization with the transaction.
     */
    public ProcessSynchronization(Transaction pTransaction,
                                  ProcessManagerService pProcessManager)
        throws ProcessException
    {
        mTransaction = pTransaction;
        mProcessManager = pProcessManager;

        try
        {
            pTransaction.registerSynchronization(this);
        }
        catch (RollbackException e)
        {
            // afterCompletion, which normally unregisters, never runs for a synchronization that
            // failed to register, so the manager's entry for this transaction is removed here
            // before rethrowing.
            pProcessManager.unregisterSynchronization(pTransaction);
            throw new ProcessException(e);
        }
        catch (SystemException e)
        {
            pProcessManager.unregisterSynchronization(pTransaction);
            throw new ProcessException(e);
        }
    }

    /**
     * Enqueues a pending operation to be executed if and only if the
     * transaction we are synchronized with commits successfully.
     */
    public void addPendingOperation(PendingOperation pPendingOperation)
    {
        mPendingOperations.add(pPendingOperation);
    }

    /** X/Open callback. */
    public void beforeCompletion()
    {
    }

    /**
     * X/Open callback. If the transaction we were synchronized with
     * commited, enqueues all the pending operations.
     */
    public void afterCompletion(int pStatus)
    {
        // Unregistering comes first and happens for every outcome, committed or not.
        mProcessManager.unregisterSynchronization(mTransaction);

        int numOperations = mPendingOperations.size();

        // Any other status, including rolled back or unknown, drops the operations without
        // queueing them.
        if (pStatus == Status.STATUS_COMMITTED)
        {
            if (mProcessManager.isLoggingDebug())
                mProcessManager.logDebug("process synchronization " + this +
                    " queueing " + numOperations + " pending operations");

            for (int i = 0; i < numOperations; i++)
            {
                PendingOperation op = (PendingOperation)
                    mPendingOperations.get(i);
                mProcessManager.queuePendingOperation(op);
            }
        }
        else
        {
            if (mProcessManager.isLoggingDebug())
                mProcessManager.logDebug("process synchronization " + this +
                    " aborting " + numOperations + " pending operations " +
                    "because the transaction was not commited");
        }
    }

    /** Returns 'ProcessSynchronization[" + transaction + "]'. */
    public String toString()
    {
        return "ProcessSynchronization[" + mTransaction + "]";
    }
}
