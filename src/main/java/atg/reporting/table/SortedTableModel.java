package atg.reporting.table;

import atg.nucleus.ServiceException;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * A table model that sorts the rows of an existing table model.
 * <p>
 * This table model functions in a live manner -- any changes to the
 * component table's values are reflected in the containing table.
 * <p>
 * The sort order is determined based on a column as well as an 
 * arbitrary comparator.
 *
 */
public class SortedTableModel extends TableModelSupport {
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/table/SortedTableModel.java#2 $$Change: 651448 $";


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
  // PROPERTY: Comparator
  //-----------------------------------
  /** The comparator. */
  protected Comparator mComparator = null;
  /** Getter for property Comparator. @return Value of property Comparator. */
  public Comparator getComparator()
  {
    return mComparator;
  }
  /** Setter for property Comparator. @param pComparator New value of property Comparator. */
  public void setComparator(Comparator pComparator)
  {
    mComparator = pComparator;
  }

  //-----------------------------------
  // PROPERTY: SortColumn
  //-----------------------------------
  /** The column for which the sort will be performed. */
  protected int mSortColumn = -1;
  /** Getter for property SortColumn. @return Value of property SortColumn. */
  public int getSortColumn()
  {
    return mSortColumn;
  }
  /** Setter for property SortColumn. @param pSortColumn New value of property SortColumn. */
  public void setSortColumn(int pSortColumn)
  {
    mSortColumn = pSortColumn;
  }


  //-----------------------------------
  // MEMBER VARIABLES
  //-----------------------------------
  /** The source table row index for each row, in sorted order. */
  protected Integer[] mSortedRows = null;


  //-----------------------------------
  // CONSTRUCTOR(S)
  //-----------------------------------
  /**
   * Create an SortedTableModel.
   */
  public SortedTableModel() {
  }

  /**
   * Create an SortedTableModel.
   *
   * @param pTable the table whose rows are being sorted
   * @param pComparator the comparator to use for sorting
   * @param pSortColumn the column for which the sort will be performed
   */
  public SortedTableModel(TableModel pTable, Comparator pComparator, int pSortColumn) {
    super();
    setTable(pTable);
    setComparator(pComparator);
    setSortColumn(pSortColumn);
    initialize();
  }


  //-----------------------------------
  // METHOD(S)
  //-----------------------------------  
  /**
   * Initialize the row mapping and sort it.
   */
  protected void initialize() {
    // The permutation is sized from the row count at this moment. Cell values stay live, but the
    // order and the set of rows stay fixed until initialize runs again.
    int rc = getRowCount();
    mSortedRows = new Integer[rc];
    for (int r = 0; r < rc; r++) {
      // Starting from the identity order lets the sort permute source row numbers instead of
      // moving row data.
      mSortedRows[r] = new Integer(r);
    }
    sort();
  }

  /**
   * Gets the row count.
   *
   * @return the row count
   */
  public int getRowCount() { 
    // This is the live source count, while mSortedRows keeps the length it had at initialize.
    return getTable().getRowCount(); 
  }

  /**
   * Gets the column count.
   *
   * @return the column count
   */
  public int getColumnCount() { 
    return getTable().getColumnCount();
  }

  /**
   * Gets the indicated value.
   *
   * @param pRow the row of the value
   * @param pColumn the column of the value
   *
   * @return the value at (x, y)
   */
  public Object getValueAt(int pRow, int pColumn) {
    checkColumnValidity(pColumn);
    checkRowValidity(pRow);
    // Row pRow of this model is source row mSortedRows[pRow]. For example, values 3, 2, 4, 1
    // sorted ascending give [3, 1, 0, 2], and descending give [2, 0, 1, 3].
    return getTable().getValueAt(mSortedRows[pRow], pColumn);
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
    return getTable().getColumnClass(pColumn); 
  }

  /**
   * Return the column name of the specified column
   *
   * @param pColumn The column to return the name for
   *
   * @return the column name
   */
  public String getColumnName(int pColumn) { 
    checkColumnValidity(pColumn);
    return getTable().getColumnName(pColumn); 
  }


  /**
   * Sort the row mapping by the values of the sort column,
   * using the comparator.
   */
  protected void sort() {
    Comparator c = new Comparator() {
      public int compare(Object pObj1, Object pObj2) {
        Integer indx1 = (Integer)pObj1;
        Integer indx2 = (Integer)pObj2;

        // Sort values are read from the source on every comparison, so the sort column must be a
        // valid source column. The comparator receives raw cell values, including nulls.
        Object o1 = getTable().getValueAt(indx1.intValue(), getSortColumn());
        Object o2 = getTable().getValueAt(indx2.intValue(), getSortColumn());

        return getComparator().compare(o1, o2);
      }
    };

    // Arrays.sort on objects is stable, so rows whose values compare equal keep their source
    // order. With fewer than two rows the comparator is never called.
    Arrays.sort(mSortedRows, c);
  }

  // implements ServiceInterface
  /**
   * Lifecycle method called when the service is started.
   */
  public void doStartService() throws ServiceException {
    // Re-sorting on start picks up a table, comparator and sort column set as properties.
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
    String[] data1header = new String[] { "A" };
    String[][] data1 = new String[][] { new String[] { "3" },
                                        new String[] { "2" },
                                        new String[] { "4" },
                                        new String[] { "1" } };
    table.setDataVector(data1, data1header);
    
    String[] columnList = new String[] {"A" };
    System.out.println("Printing Table Model:");
    
    Comparator ascending = new Comparator() {
        public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/table/SortedTableModel.java#2 $$Change: 651448 $";
        public int compare(Object pObj1, Object pObj2) {
          String str1 = (String)pObj1;
          String str2 = (String)pObj2;
          return str1.compareTo(str2);
        }
    };
    Comparator descending = new Comparator() {
        public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/table/SortedTableModel.java#2 $$Change: 651448 $";
        public int compare(Object pObj1, Object pObj2) {
          String str1 = (String)pObj1;
          String str2 = (String)pObj2;
          return str1.compareTo(str2) * -1;
        }
    };
    
    // Prints A followed by 1, 2, 3, 4, then A followed by 4, 3, 2, 1.
    System.out.println(new SortedTableModel(table, ascending, 0));
    System.out.println(new SortedTableModel(table, descending, 0));
  }
}
