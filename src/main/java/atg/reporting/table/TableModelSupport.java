package atg.reporting.table;

import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;
import atg.nucleus.ServiceListener;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A base class for custom table models.  It handles associated
 * infrastructure that is reused by the custom table models.
 *
 */
public abstract class TableModelSupport 
  extends AbstractTableModel
  implements ServiceListener
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/table/TableModelSupport.java#2 $$Change: 651448 $";


  //-----------------------------------
  // MEMBER VARIABLES
  //-----------------------------------
  /** Indicates whether the service has been started. */
  protected boolean mRunning;
  /** Locks access to the mRunning variable. */
  protected Object mRunningLock = new Object();


  //-----------------------------------
  // CONSTRUCTOR(S)
  //-----------------------------------
  /**
   * Create a TableModelSupport.
   */
  public TableModelSupport() {
  }


  //-----------------------------------
  // METHOD(S)
  //-----------------------------------  
  /** 
   * Indicates whether the specified row is valid.
   *
   * @param pRow the row to be checked
   * @returns true if the row is valid.
   */
  public boolean isValidRow(int pRow) {
    // This uses the subclass's live row count, so validity follows the current size of the wrapped
    // tables.
    return ((pRow >= 0) && (pRow < getRowCount()));
  }

  /**
   * Indicates whether the specified column is valid.
   *
   * @param pColumn the column to be checked
   * @returns true if the column is valid.
   */
  public boolean isValidColumn(int pColumn) {
    return ((pColumn >= 0) && (pColumn < getColumnCount()));
  }

  /**
   * Throws an exception if the indicated row is not vaild.
   *
   * @param pRow the row to test
   *
   * @throws IllegalArgumentException thrown when the argument is not valid
   */
  protected void checkRowValidity(int pRow) throws IllegalArgumentException {
    if (! isValidRow(pRow)) {
      // Out-of-range indexes are reported as IllegalArgumentException before subclasses do any
      // index arithmetic with them.
      throw new IllegalArgumentException("Illegal argument: row=" + pRow);
    }
  }

  /**
   * Throws an exception if the indicated column is not vaild.
   *
   * @param pColumn the column to test
   *
   * @throws IllegalArgumentException thrown when the argument is not valid
   */
  protected void checkColumnValidity(int pColumn) throws IllegalArgumentException {
    if (! isValidColumn(pColumn)) {
      throw new IllegalArgumentException("Illegal argument: column=" + pColumn);
    }
  }

  /**
   * Finds the column index of a table given its name.
   *
   * @param pTableModel the table model
   * @param columnName the column name
   *
   * @return the column index or -1 if column not found
   */
  public static int findColumn(TableModel pTableModel, String columnName) {
    return TableModelUtils.findColumn(pTableModel, columnName);
  }

  /**
   * Compute the string representation of the table.
   *
   * @return the string representaion of the table
   */
  public String toString() {
    return TableModelUtils.toString(this);
  }


  // implements ServiceInterface
  //-----------------------------------
  // startService()
  //-----------------------------------
  /**
   * Calls doStartService on the first
   * invocation for this service.
   */
  public void startService(ServiceEvent pEvent) throws ServiceException
  {
    synchronized (mRunningLock)
    {
      // Events for other services are ignored, and a repeated start while running does nothing, so
      // doStartService runs once per start.
      if (pEvent.getService() == this &&
          mRunning == false)
      {
        mRunning = true;
        // The flag is set before the call, so if doStartService throws, the service still counts
        // as running. The call runs while holding mRunningLock, so a concurrent stopService waits
        // for it to finish.
        doStartService();
      }
    }
  }


  /**
   * Subclasses may have work that they need
   * to when the service has started other than
   * the setting of the mRunning flag.
   *
   * @throws ServiceException To cause a rejection of the event.
   */
  public void doStartService() throws ServiceException {
  }


  //-----------------------------------
  // stopService()
  //-----------------------------------
  /**
   * Calls doStopService on the first
   * invocation.
   */
  public void stopService()
    throws ServiceException
  {
    synchronized (mRunningLock)
    {
      if (mRunning)
      {
        // Clearing the flag lets a later startService run doStartService again, which rebuilds the
        // subclasses' mappings.
        mRunning = false;
        doStopService();
      }
    }
  }

  //-----------------------------------
  /**
   * Subclasses may have work that they need
   * to when the service has stoppep other than
   * the setting of the mRunning flag.
   *
   * @throws ServiceException To cause a rejection of the event.
   */
  public void doStopService()
    throws ServiceException
  {
  }
}
