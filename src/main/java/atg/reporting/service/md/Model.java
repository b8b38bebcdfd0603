package atg.reporting.service.md;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract implementation of a multi-dimensional <code>Model</code>.
 * This implementation is independent of any physical model
 * (such as an RDBMS schema), do not use this in lieu of implementing
 * MD Services for a given schema.
 *
 * @version $Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/Model.java#2 $$Change: 651448 $
 */
public abstract class Model
{
  //---------------------------------------------------------------------
  // class version string
  //---------------------------------------------------------------------
  /** Class Version **/
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/Model.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------
  // property: Name
  String mName;
  /**
   * This is protected so that subclasses can name the model. The name is null until it is set.
   */
  protected void setName(String pName) { mName = pName; }
  /**
   * Returns the name of this model.
   * @return The name.
   **/
  public String getName() { return mName; }

  //---------------------------------------------------------------------
  // property: ColumnMap
  Map mColumnMap = new HashMap();
  /**
   * Replacing the map discards every column registered earlier through putColumn. getColumn casts
   * each entry to Column, so a map holding other types makes getColumn throw ClassCastException.
   */
  void setColumnMap(Map pColumnMap) { mColumnMap = pColumnMap; }
  /**
   * Returns the map used to store all column objects found in this model (keyed by alias).
   * @return The column map.
   **/
  Map getColumnMap() { return mColumnMap; }

  //---------------------------------------------------------------------
  // property: TableMap
  Map mTableMap = new HashMap();
  /**
   * Replacing the map discards every table registered earlier through putTable. getTable casts
   * entries to Table, so the map must hold only Table values.
   */
  void setTableMap(Map pTableMap) { mTableMap = pTableMap; }
  /**
   * Returns the internal map used to store all table objects found in this model (keyed by alias).
   * @return The table map.
   **/
  Map getTableMap() { return mTableMap; }

  //---------------------------------------------------------------------
  // property: BaseTable
  Table mBaseTable;
  /**
   * The base table stays null until a subclass or package class sets it.
   */
  protected void setBaseTable(Table pBaseTable) { mBaseTable = pBaseTable; }
  /**
   * Returns the base table object corresponding to the base table specified in this model.
   * @return The base table.
   **/
  public Table getBaseTable() { return mBaseTable; }

  //---------------------------------------------------------------------
  // property: BaseColumn
  Column mBaseColumn;
  protected void setBaseColumn(Column pBaseColumn) { mBaseColumn = pBaseColumn; }
  /**
   * Returns the base column object corresponding to the base column
   * specified in this model.
   * @return The base column.
   **/
  public Column getBaseColumn() { return mBaseColumn; }

  // other methods

  /**
   * Returns a <code>Column</code> object corresponding to
   * the specified column name. The column name is the same
   * as, or related to, the alias. If the column does not have
   * the specified alias, this method returns null.
   * @param pAlias alias used to identify a column
   * @return The column corresponding to pAlias, or null
   * if the column does not exist.
   */
  public Column getColumn(String pAlias) {
    // Returns null both for an unknown alias and for an alias stored with a null column. A HashMap
    // also accepts a null alias.
    return (Column)getColumnMap().get(pAlias);
  }   // end of getColumn(String)

  /**
   * Stores a column object under the given alias.
   * @param pAlias alias used to identify a column
   * @param pColumn column object that can be retrieved with the given alias.
   */
  protected void putColumn(String pAlias, Column pColumn) {
    // A repeated alias silently replaces the column stored earlier.
    getColumnMap().put(pAlias, pColumn);
  }   // end of putColumn(String,Column)

  /**
   * Returns a <code>Table</code> object corresponding to
   * the specified table name. The table name is the same
   * as, or related to, the alias. If the table does not have
   * the specified alias, this method returns null.
   * @param pAlias alias used to identify a table
   * @return The table corresponding to pAlias, or null
   * if the table does not exist.
   */
  public Table getTable(String pAlias) {
    // Returns null for an unknown alias, and also for an alias whose stored table is null.
    return (Table)getTableMap().get(pAlias);
  }   // end of getTable(String)

  /**
   * Stores a table object under the given alias.
   * @param pAlias alias used to identify a table
   * @param pTable table object that can be retrieved with the given alias.
   */
  protected void putTable(String pAlias, Table pTable) {
    // A repeated alias silently replaces the table stored earlier.
    getTableMap().put(pAlias, pTable);
  }   // end of putTable(String,Table)

}   // end of class
