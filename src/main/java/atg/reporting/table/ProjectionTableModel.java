package atg.reporting.table;

import atg.nucleus.ServiceException;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * A table model that projects only a subset of the columns from another
 * table.
 * <p>
 * This table model functions in a live manner -- any changes to the
 * component table's values are reflected in the containing table.
 *
 */
public class ProjectionTableModel extends TableModelSupport {
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/table/ProjectionTableModel.java#2 $$Change: 651448 $";


  //-----------------------------------
  // PROPERTY: Table
  //-----------------------------------
  /** The table matrix. */
  protected TableModel mTable = null;
  /** Getter for property Table. @return Value of property Table. */
  public TableModel getTable()
  {
    return mTable;
  }
  /** Setter for property Table. @param pTable New value of property Table. */
  public void setTable(TableModel pTable)
  {
    mTable = pTable;
  }

  //-----------------------------------
  // PROPERTY: ColumnList
  //-----------------------------------
  /** The column names.  These must all be names of actual columns in the table. */
  protected String[] mColumnList = null;
  /** Getter for property ColumnList. @return Value of property ColumnList. */
  public String[] getColumnList()
  {
    return mColumnList;
  }
  /** Setter for property ColumnList. @param pColumnList New value of property ColumnList. */
  public void setColumnList(String[] pColumnList)
  {
    if (pColumnList == null) {
      // An empty list projects zero columns but keeps every row.
      mColumnList = new String[0];
    } else {
      mColumnList = pColumnList;
    }
  }


  //-----------------------------------
  // MEMBER VARIABLES
  //-----------------------------------
  /** The source table column index for each projected column */
  protected int[] mColumnIndexes;


  //-----------------------------------
  // CONSTRUCTOR(S)
  //-----------------------------------
  /**
   * Create an ProjectionTableModel.
   */
  public ProjectionTableModel() {
  }

  /**
   * Create an ProjectionTableModel.
   *
   * @param pTable the table who's columns are being projected from
   * @param pColumnList an array of column names to project.  The columns
   *        will be projected in the order appearing in the array.  All
   *        column name must be names of actual columns in the table.
   */
  public ProjectionTableModel(TableModel pTable, String[] pColumnList) {
    super();
    setTable(pTable);
    setColumnList(pColumnList);
    // Column indexes are resolved once here; a source table whose columns change needs initialize
    // again.
    initialize();
  }


  //-----------------------------------
  // METHOD(S)
  //-----------------------------------  
  /**
   * Initialize the column mappings (the source columns for the
   * project ones in the table).
   */
  protected void initialize() {
    // Validation runs first so every name is known to match. Without it the search below would
    // leave the entry at its default 0 and project the first column.
    if (! isValidColumnList(getColumnList())) {
      throw new IllegalArgumentException("illegal argument specified: columnList=" + getColumnList());
    }
    mColumnIndexes = new int[getColumnList().length];
    for (int i = 0; i < mColumnIndexes.length; i++) {
      String columnName = getColumnList()[i];
      // If the table has duplicate names, the first match wins. A name listed twice projects the
      // same source column twice.
      for (int j = 0; j < getTable().getColumnCount(); j++) {
        if (columnName.equals(getTable().getColumnName(j))) {
          mColumnIndexes[i] = j;
          break;
        }
      }
    }
  }

  /**
   * Gets the row count. 
   *
   * @return the row count
   */
  public int getRowCount() { 
    // Rows pass through unchanged; only columns are selected.
    return getTable().getRowCount(); 
  }

  /**
   * Gets the column count.
   *
   * @return the column count
   */
  public int getColumnCount() { 
    return getColumnList().length;
  }

  /**
   * Gets the indicated value.
   *
   * @param pRow the row of the value
   * @param pColumn the column of the value
   *
   * @return the value at (pRow, pColumn)
   */
  public Object getValueAt(int pRow, int pColumn) {
    checkColumnValidity(pColumn);
    checkRowValidity(pRow);
    // mColumnIndexes maps projected position to source position. For example, list {"C", "A"} over
    // columns A,B,C gives [2, 0].
    return getTable().getValueAt(pRow, mColumnIndexes[pColumn]);
  }

  /**
   * Return the column class of the specified column
   *
   * @param pColumn The column to return the class for
   *
   * @return the column class
   */
  public Class getColumnClass(int pColumn) { 
    checkColumnValidity(pColumn);
    return getTable().getColumnClass(mColumnIndexes[pColumn]); 
  }

  /**
   * Return the column name of the specified column.
   *
   * @param pColumn The column to return the name for
   *
   * @return the column name
   */
  public String getColumnName(int pColumn) { 
    checkColumnValidity(pColumn);
    // The listed name equals the source column's name, since initialize matched it exactly.
    return getColumnList()[pColumn]; 
  }

  /**
   * Indicates whether the specified column array is a valid one.
   */
  protected boolean isValidColumnList(String[] pColumnList) {
    // make sure that all the columns exist in the table
    for (int j = 0; j < getColumnList().length; j++) {
      // Names are matched exactly and case-sensitively; a null entry throws NullPointerException.
      String columnName = pColumnList[j];
      boolean valid = false;
      for (int i = 0; i < getTable().getColumnCount(); i++) {
        if (columnName.equals(getTable().getColumnName(i))) {
          valid = true;
        }
      }
      if (! valid) {
        return false;
      }
    }
    return true;
  }

  // implements ServiceInterface
  /**
   * Lifecycle method called when the service is started.
   */
  public void doStartService() throws ServiceException {
    // The mapping is rebuilt on start, so a table and list set as properties take effect.
    super.doStartService();

    // recompute the mapping
    initialize();
  }


  /**
   * Testing harness.
   */
  public static void main(String[] pArgs) {
    DefaultTableModel table;
    
    table = new DefaultTableModel();
    String[] data1header = new String[] { "A", "B", "C" };
    String[][] data1 = new String[][] { new String[] { "1", "2", "3" },
                                        new String[] { "4", "5", "6" },
                                        new String[] { "7", "8", "9" } };
    table.setDataVector(data1, data1header);
    
    String[] columnList = new String[] {"A"};
    System.out.println("Printing Table Model:");
    System.out.println(new ProjectionTableModel(table, columnList));
  }
}
