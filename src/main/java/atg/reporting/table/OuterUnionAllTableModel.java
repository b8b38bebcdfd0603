package atg.reporting.table;

import atg.nucleus.ServiceException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * A table model that groups the columns of two other tables by
 * column name.  That is, the left column set is ordered the same
 * as the left table's, with the remaining columns coming from the
 * right table in same order, and the left and right rows are
 * concatinated in that order.  In the case where the two tables
 * contain columns with the same name, they can be mapped together
 * by giving the right column name as the value in the compatibility
 * mapping, via the key of the left column name.
 * <p>
 * This table model functions in a live manner -- any changes to the
 * component tables' values are reflected in the containing table.
 *
 */
public class OuterUnionAllTableModel extends TableModelSupport {
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/table/OuterUnionAllTableModel.java#2 $$Change: 651448 $";


  //-----------------------------------
  // PROPERTY: LeftTable
  //-----------------------------------
  /** The right table model. */
  protected TableModel mRight = null;
  /** Getter for property LeftTable. @return Value of property LeftTable. */
  public TableModel getLeftTable() { return mLeft; }
  /** Setter for property LeftTable. @param pLeftTable New value of property LeftTable. */
  public void setLeftTable(TableModel pLeftTable) {
    mLeft = pLeftTable;
  }

  //-----------------------------------
  // PROPERTY: RightTable
  //-----------------------------------
  /** The left table model. */
  protected TableModel mLeft = null;
  /** Getter for property RightTable. @return Value of property RightTable. */
  public TableModel getRightTable() { return mRight; }
  /** Setter for property RightTable. @param pRightTable New value of property RightTable. */
  public void setRightTable(TableModel pRightTable) {
    mRight = pRightTable;
  }

  //-----------------------------------
  // PROPERTY: CompatibilityMapping
  //-----------------------------------
  /** The mapping from left columns to right columns.  Keys are left column names. */
  protected Map mCompatibilityMapping = Collections.EMPTY_MAP;
  /** Getter for property CompatibilityMapping. @return Value of property CompatibilityMapping. */
  public Map getCompatibilityMapping() { return mCompatibilityMapping; }
  /** Setter for property CompatibilityMapping. @param pCompatibilityMapping New value of property CompatibilityMapping. */
  public void setCompatibilityMapping(Map pCompatibilityMapping) {
    if (pCompatibilityMapping == null) {
      // An empty map stands for no merged columns, so initialize can call size and get on it
      // without a null check.
      mCompatibilityMapping = Collections.EMPTY_MAP;
    } else {
      mCompatibilityMapping = pCompatibilityMapping;
    }
  }


  //-----------------------------------
  // MEMBER VARIABLES
  //-----------------------------------
  /** The right table column index for each column, or -1 if there is none */
  protected int[] mRightColumnSourceIndex = null;


  //-----------------------------------
  // CONSTRUCTOR(S)
  //-----------------------------------
  /**
   * Create an OuterUnionAllTableModel.
   */
  public OuterUnionAllTableModel() {
  }

  /**
   * Create an OuterUnionAllTableModel.
   *
   * @param pLeft the left table
   * @param pRight the right table
   * @param pCompatibilityMapping the mapping from left column
   *        names to right column names.  Only mappings for
   *        actually mapped columns are needed.
   */
  public OuterUnionAllTableModel(TableModel pLeft, TableModel pRight, Map pCompatibilityMapping) {
    setLeftTable(pLeft);
    setRightTable(pRight);
    setCompatibilityMapping(pCompatibilityMapping);
    // The column layout is computed once here, from the current column sets and compatibility
    // mapping. Cell values stay live, but columns added to either table later are not picked up
    // until initialize runs again.
    initialize();
  }


  //-----------------------------------
  // METHOD(S)
  //-----------------------------------
  /**
   * Return the column class of the specified column
   *
   * @param pColumn The column to return the class for
   *
   * @return the column class
   */
  public Class getColumnClass(int pColumn) { 
    checkColumnValidity(pColumn);
    // Class and name always come from the column's source table: left for the first left-count
    // columns, right after that, whatever the row.
    TableModel source = getSourceColumnTableModel(pColumn);
    return source.getColumnClass(getColumnSourceIndex(pColumn, source));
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
    TableModel source = getSourceColumnTableModel(pColumn);
    return source.getColumnName(getColumnSourceIndex(pColumn, source));
  }


  /**
   * Gets the row count. 
   *
   * @return the row count
   */
  public int getRowCount() { 
    // Rows are the left table's rows followed by the right table's, so row r at or past the left
    // row count reads right row r minus the left row count.
    return getLeftTable().getRowCount() + getRightTable().getRowCount();
  }

  /**
   * Gets the column count.
   *
   * @return the column count
   */
  public int getColumnCount() {
    // initialize must have run, from the constructor or doStartService, because the index array is
    // null until then.
    return mRightColumnSourceIndex.length; 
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
    checkRowValidity(pRow);
    checkColumnValidity(pColumn);
    // The table is chosen by row, and the column is then translated into that table's own index.
    TableModel source = getSourceRowTableModel(pRow);
    int sourceRow = getRowSourceIndex(pRow);
    int sourceColumn = getColumnSourceIndex(pColumn, source);
    // -1 means the row's table has no counterpart for this column: a right-only column on a left
    // row, or an unmapped left column on a right row. Such cells read as null.
    if (sourceColumn == -1) {
      return null;
    } else {
      return source.getValueAt(sourceRow, sourceColumn);
    }
  }


  /**
   * Indicates whether the specified column comes from the left table or the right table.
   */
  protected boolean isColumnSourceLeft(int pColumn) {
    return pColumn < getLeftTable().getColumnCount();
  }

  /**
   * Returns the source table model of the specified column
   */
  protected TableModel getSourceColumnTableModel(int pColumn) {
    return isColumnSourceLeft(pColumn) ? getLeftTable() : getRightTable();
  }

  /**
   * Returns the source table model column index of the specified column.  If the source
   * is the left table, then this is the same index, or -1 if the column lies beyond it.
   * If it's the right table, then the real column is taken from the computed mapping.
   */
  protected int getColumnSourceIndex(int pColumn, TableModel pSource) {
    if (pSource == getLeftTable()) {
      // A column index beyond the left table is a right-only column, which left rows do not have.
      return (pColumn < getLeftTable().getColumnCount()) ? pColumn : -1;
    } else {
      return mRightColumnSourceIndex[pColumn];
    }
  }

  /**
   * Indicates whether the specified row comes from the left table or the right table.
   */
  protected boolean isRowSourceLeft(int pRow) {
    return pRow < getLeftTable().getRowCount();
  }

  /**
   * Returns the source table model of the specified row.
   */
  protected TableModel getSourceRowTableModel(int pRow) {
    return isRowSourceLeft(pRow) ? getLeftTable() : getRightTable();
  }

  /**
   * Returns the source row index of the specified row.
   */
  protected int getRowSourceIndex(int pRow) {
    if (isRowSourceLeft(pRow)) {
      return pRow;
    } else {
      return pRow - getLeftTable().getRowCount();
    }
  }

  /**
   * Initialize the column maping.
   */
  protected void initialize() {
    int leftCount = getLeftTable().getColumnCount();
    // Each mapping entry merges one right column into a left column, so it removes one column from
    // the total. Example from main: 3 left + 4 right - 2 mappings = 5 columns. The count assumes
    // every mapping value names a distinct right column.
    int columnCount = leftCount + getRightTable().getColumnCount() - getCompatibilityMapping().size();
    mRightColumnSourceIndex = new int[columnCount];
    int shift = 0;
    for (int i = 0; i < columnCount; i++) {
      if (isColumnSourceLeft(i)) {
        String leftName = getLeftTable().getColumnName(i);
        Object mappingCol = getCompatibilityMapping().get(leftName);
        if (mappingCol == null) {
          mRightColumnSourceIndex[i] = -1;
        } else {
          // A mapping value that names no right column gets -1 from findColumn, so that column
          // reads null on right rows.
          mRightColumnSourceIndex[i] = findColumn(getRightTable(), mappingCol.toString());
        }
      } else {
        // skip right columns that are already mapped onto left columns
        boolean found = false;
        // shift counts the mapped right columns skipped so far, and the loop keeps advancing past
        // consecutive mapped ones. Example: left A,B,C, right D,A,B,E, with A->A and B->B, gives
        // right source indexes [1, 2, -1, 0, 3], that is, columns A,B,C,D,E. The inverse in main
        // gives [-1, 0, 1, -1, 2].
        while (! found) {
          boolean shifted = false;
          // Each candidate index is checked against every mapping value. A match bumps shift and
          // restarts the scan for the next candidate.
          Iterator values = getCompatibilityMapping().values().iterator();
          while (values.hasNext()) {
            String mappingCol = values.next().toString();
            if (findColumn(getRightTable(), mappingCol) == (i - leftCount + shift)) {
              shifted = true;
              shift++;
              break;
            }
          }
          if (! shifted) {
            found = true;
          }
        }
        mRightColumnSourceIndex[i] = i - leftCount + shift;
      }
    }
  }

  // implements ServiceInterface
  /**
   * Lifecycle method called when the service is started.
   */
  public void doStartService() throws ServiceException {
    // The layout is rebuilt on every start, so tables and mapping set as properties after
    // construction take effect.
    super.doStartService();

    // recompute the mapping
    initialize();
  }


  /**
   * Testing harness.
   */
  public static void main(String[] pArgs) {
    DefaultTableModel left;
    DefaultTableModel right;
    Map compatibilityMapping;

    left = new DefaultTableModel();
    right = new DefaultTableModel();
    String[] data1header = new String[] { "A", "B", "C" };
    String[][] data1 = new String[][] { new String[] { "1", "2", "3" },
                                        new String[] { "4", "5", "6" },
                                        new String[] { "7", "8", "9" } };
    String[] data2header = new String[] { "D", "A", "B", "E" };
    String[][] data2 = new String[][] { new String[] { "10", "11", "12", "13" },
                                        new String[] { "14", "15", "16", "17" },
                                        new String[] { "18", "19", "20", "21" } };
    compatibilityMapping = new HashMap();
    compatibilityMapping.put("A", "A");
    compatibilityMapping.put("B", "B");
    left.setDataVector(data1, data1header);
    right.setDataVector(data2, data2header);
    
    System.out.println("Printing Table Model:");
    System.out.println(new OuterUnionAllTableModel(left, right, compatibilityMapping));

    // test the inverse as well
    System.out.println("\nPrinting Inverse Table Model:");
    System.out.println(new OuterUnionAllTableModel(right, left, compatibilityMapping));
  }
}
