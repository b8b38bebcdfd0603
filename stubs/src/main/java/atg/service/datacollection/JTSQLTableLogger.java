// Stand-in for the host's data collection API: a table logger that inserts one row per data
// item into tableName, one parameter per SQLColumnMapping (value read from the item by
// property path), through a connection of dataSource.
package atg.service.datacollection;

import atg.beans.DynamicBeans;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.sql.DataSource;
import javax.transaction.TransactionManager;

public class JTSQLTableLogger extends GenericService implements DataCollector {
  String mTableName;
  DataSource mDataSource;
  /**
   * This stub only stores the transaction manager and never uses it, while the host's JTA table
   * logger runs its inserts inside transactions from that manager.
   */
  TransactionManager mTransactionManager;
  SQLColumnMapping[] mSQLColumnMappings = new SQLColumnMapping[0];
  boolean mStarted = false;

  public void setTableName(String pTableName) { mTableName = pTableName; }
  public String getTableName() { return mTableName; }
  public void setDataSource(DataSource pDataSource) { mDataSource = pDataSource; }
  public DataSource getDataSource() { return mDataSource; }
  public void setTransactionManager(TransactionManager pTransactionManager) { mTransactionManager = pTransactionManager; }
  public TransactionManager getTransactionManager() { return mTransactionManager; }
  public void setSQLColumnMappings(SQLColumnMapping[] pMappings) { mSQLColumnMappings = pMappings; }
  public SQLColumnMapping[] getSQLColumnMappings() { return mSQLColumnMappings; }

  public void doStartService() throws ServiceException {
    if (mTableName == null || mDataSource == null)
      throw new ServiceException("tableName and dataSource must be set");
    mStarted = true;
  }

  public void doStopService() throws ServiceException {
    mStarted = false;
  }

  String insertStatement() {
    StringBuffer cols = new StringBuffer();
    StringBuffer params = new StringBuffer();
    for (int i = 0; i < mSQLColumnMappings.length; i++) {
      if (i > 0) { cols.append(", "); params.append(", "); }
      cols.append(mSQLColumnMappings[i].getColumnName());
      params.append('?');
    }
    return "INSERT INTO " + mTableName + " (" + cols + ") VALUES (" + params + ")";
  }

  static Object toColumnValue(Object pValue) {
    if (pValue == null || pValue instanceof String || pValue instanceof Number
        || pValue instanceof Boolean || pValue instanceof java.sql.Date
        || pValue instanceof java.sql.Time || pValue instanceof Timestamp)
      return pValue;
    if (pValue instanceof java.util.Date)
      return new Timestamp(((java.util.Date) pValue).getTime());
    return pValue.toString();
  }

  public void addDataItem(Object pDataItem) {
    if (!mStarted) {
      if (isLoggingError()) logError("logger " + getAbsoluteName() + " is not started; item dropped");
      return;
    }
    // Each item is inserted at once, in a connection and statement of its own; the host's table
    // logger gathers items and writes them in batches.
    try (Connection c = mDataSource.getConnection();
         PreparedStatement ps = c.prepareStatement(insertStatement())) {
      for (int i = 0; i < mSQLColumnMappings.length; i++)
        ps.setObject(i + 1, toColumnValue(DynamicBeans.getSubPropertyValue(pDataItem, mSQLColumnMappings[i].getName())));
      ps.executeUpdate();
    } catch (Exception e) {
      if (isLoggingError()) logError("could not log " + pDataItem + " into " + mTableName, e);
    }
  }
}
