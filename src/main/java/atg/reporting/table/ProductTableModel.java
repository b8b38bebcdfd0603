package atg.reporting.table;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * A table model which gives the exhaustive product of two table models.
 * <p>
 * This table model functions in a live manner -- any changes to the
 * component table are reflected in the containing table.
 *
 */
public class ProductTableModel extends TableModelSupport {
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/table/ProductTableModel.java#2 $$Change: 651448 $";

  //-----------------------------------
  // MEMBER VARIABLES
  //-----------------------------------
  /** The right table access. */
  TableModel mRight = null;
  /** The left table access. */
  TableModel mLeft = null;


  //-----------------------------------
  // CONSTRUCTOR(S)
  //-----------------------------------
  /**
   * Create a ProductTableModel.
   *
   * @param pRight the right table
   * @param pLeft the left table
   */
  public ProductTableModel(TableModel pRight, TableModel pLeft) {
    // The first argument is stored as the right table. Its columns come first, and its row index
    // varies slowest across the product rows.
    mRight = pRight;
    mLeft = pLeft;
  }


  //-----------------------------------
  // METHOD(S)
  //-----------------------------------
  /** 
   * Gets the row count.
   *
   * @return the row count
   */
  public int getRowCount() {
    // Every right row is paired with every left row, so two 3-row tables give 9 rows. An empty
    // table on either side gives no rows.
    return mRight.getRowCount() * mLeft.getRowCount();
  }

  /**
   * Gets the column count.
   *
   * @return column count
   */
  public int getColumnCount() {
    return mRight.getColumnCount() + mLeft.getColumnCount();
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
    // A valid row requires a non-empty product, so passing this check also guarantees leftRowCnt >
    // 0 for the modulo and division below.
    checkRowValidity(pRow);
    int row = -1;
    int col = -1;
    TableModel table = null;
    int rightColCnt = mRight.getColumnCount();
    int leftRowCnt = mLeft.getRowCount();
    // Row r pairs right row r / leftRowCnt with left row r % leftRowCnt. In main, row 4 reads
    // right row 1 (3, 4) and left row 1 (33, 44).
    if (pColumn >= rightColCnt) {
      table = mLeft;
      col = pColumn - rightColCnt;      
      row = pRow % leftRowCnt;
    } else {
      table = mRight;
      col = pColumn;
      row = (int)Math.floor(pRow/leftRowCnt);
    }
    // now get the value
    return table.getValueAt(row, col);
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
    int col = -1;
    TableModel table = null;
    int rightColCnt = mRight.getColumnCount();
    // Columns past the right table's count belong to the left table, shifted down by that count.
    if (pColumn >= rightColCnt) {
      table = mLeft;
      col = pColumn - rightColCnt;      
    } else {
      table = mRight;
      col = pColumn;
    }
    // now get the class
    return table.getColumnClass(col);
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
    int col = -1;
    TableModel table = null;
    int rightColCnt = mRight.getColumnCount();
    if (pColumn >= rightColCnt) {
      table = mLeft;
      col = pColumn - rightColCnt;      
    } else {
      table = mRight;
      col = pColumn;
    }
    // now get the name
    return table.getColumnName(col);
  }


  /**
   * Testing harness.
   */
  public static void main(String[] pArgs) {
    DefaultTableModel table1;
    DefaultTableModel table2;
    
    table1 = new DefaultTableModel();
    String[] data1header = new String[] { "A", "B" };
    String[][] data1 = new String[][] { new String[] { "1", "2" },
                                        new String[] { "3", "4" },
                                        new String[] { "5", "6" } };
    table1.setDataVector(data1, data1header);

    table2 = new DefaultTableModel();
    String[] data2header = new String[] { "C", "D" };
    String[][] data2 = new String[][] { new String[] { "11", "22" },
                                        new String[] { "33", "44" },
                                        new String[] { "55", "66" } };
    table2.setDataVector(data2, data2header);
    
    System.out.println("Printing Table Model:");
    System.out.println(new ProductTableModel(table1, table2));
  }
}
