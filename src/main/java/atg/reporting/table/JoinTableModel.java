package atg.reporting.table;

import atg.core.util.IntHashtable;
import atg.core.util.NumberTable;
import atg.reporting.ReportingRuntimeException;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**

  <p>
  This class takes two TableModels (left and right) and a join condition
  and provides the resulting 'joined' table.  The joined rows are copied
  into this table model when it is initialized.

  <p>
  Future considerations
  <ul>
  <li> Handle join conditions which don't use '=' (and join on literal values)
  </ul>

**/

public class JoinTableModel extends DefaultTableModel {
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/table/JoinTableModel.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Properties
  //-------------------------------------

  //-------------------------------------
  /**
    right table model
  **/
  protected TableModel mRight = null;

  public TableModel getLeftTable() { return mLeft; }

  public void setLeftTable(TableModel pLeftTable) {
    mLeft = pLeftTable;
  }

  //-------------------------------------
  /**
    left table model
  **/
  protected TableModel mLeft = null;
 
  public TableModel getRightTable() { return mRight; }

  public void setRightTable(TableModel pRightTable) {
    mRight = pRightTable;
  }

  //-------------------------------------
  /**
    This maps the left column name to the right column name in an equi-join.
  **/
  protected Map mEquiJoinMapping = null;

  public Map getEquiJoinMapping() { return mEquiJoinMapping; }

  /**
  * If the map is null, an empty Map is initialized in its place. 
  **/
  public void setEquiJoinMapping(Map pEquiJoinMapping) {
    if ( pEquiJoinMapping == null ) {
      // An empty mapping means no join columns, so no left row finds a match. Inner and right
      // joins then yield no rows, and left and full joins pad every left row with nulls.
      mEquiJoinMapping = Collections.EMPTY_MAP;
    } else {
      mEquiJoinMapping = pEquiJoinMapping;
    }
    
  }

  //-------------------------------------
  /**
    The join style
  **/
  protected JoinStyle mJoinStyle = null;

  public JoinStyle getJoinStyle() { return mJoinStyle; }

  public void setJoinStyle( JoinStyle pJoinStyle ) {
    mJoinStyle = pJoinStyle;
  }

  //-------------------------------------
  /**
    Creates an empty join table model.  The source tables, mapping and
    join style must be set and initialize() called before use.
  **/
  public JoinTableModel() {  
  }

  //-------------------------------------
  /**
    Creates a join of the left and right table models on the given
    equi-join mapping (left column name to right column name), using the
    given join style.  For example, a left outer join is akin to
    <tt>SELECT A, B, D, E FROM left LEFT OUTER JOIN right ON left.A = right.D</tt>
  **/
  public JoinTableModel(TableModel pLeft, TableModel pRight,
                        Map pEquiJoinMapping, JoinStyle pJoinStyle) {
    setLeftTable(pLeft);
    setRightTable(pRight);
    setEquiJoinMapping(pEquiJoinMapping);
    setJoinStyle(pJoinStyle);
    
    initialize();
  }

  public String toString(){
    return TableModelUtils.toString(this);
  }
    

  //-------------------------------------
  /**
    Returns true if the column source is in the left table model.
    This method depends upon the notion that the right columns will 
    be pushed to the end of this table model.
  **/
  protected boolean isColumnSourceLeft(int pColumn) {
        // This holds because initialize adds every left column before any right column.
        return pColumn < getLeftTable().getColumnCount();
  }

  //-------------------------------------
  /**
    Returns the index of the column in pSource which sources the given
    column of this model.  For the left table the column index is returned
    if it is in range, otherwise -1.  For any other source the cached
    right column index is returned.
  **/
  protected int getColumnSourceIndex(int pColumn,TableModel pSource) {
    if (pSource == getLeftTable()) {
      return (pColumn < getLeftTable().getColumnCount() ? pColumn : -1);
    } else {
      // For a left column this is the mapped right column or -1; for a right column, its index in
      // the right table.
      return mRightColumnSourceIndex[pColumn];
    }
  }

  //-------------------------------------
  /**
    Returns the table model which sources the column index 
    given this table model is a view over them
  **/
  protected TableModel getSourceColumnTableModel(int pColumn) {
    return (isColumnSourceLeft(pColumn)  ? getLeftTable() : 
            getRightTable());
  }


  //-------------------------------------
  /**
    The column indexes for the right columns in the models.  For 
    each column in this model, this array references the column
    index in this.getRightTable.  If the column index in this
    table is associated with a left column, the value is the index of
    the mapped right column, or -1 if there is none.
  **/
  protected int[] mRightColumnSourceIndex = null;

  /**
   * Copies all joined rows once, so later changes to the source tables are not reflected. It
   * appends columns and rows, so call it once per instance, after the tables, the mapping (which
   * starts null) and the style are set.
   */
  public void initialize() {
    int leftColumnCount = getLeftTable().getColumnCount();    
    // Mapped right columns merge into their left partners. With left A,B,C, right D,A,B,E and
    // mapping A→A, B→B: 3 + 4 - 2 = 5 columns, A,B,C,D,E.
    int columnCount = leftColumnCount + getRightTable().getColumnCount() - 
      getEquiJoinMapping().size();
    mRightColumnSourceIndex = new int[columnCount];


    // Add all the Left columns first, and then the right columns
    // Set up column source mappings too
    int shift = 0;
    for (int i = 0; i < columnCount; i++) {
      // Should be making a left column
      if (isColumnSourceLeft(i)) {
        String leftName = getLeftTable().getColumnName(i);
        addColumn(leftName);

        // If there's a mapping from this left column, find its corresponding
        // right column's index. Otherwise, remember -1 (no right column for a
        // left column).
        Object mappingCol = getEquiJoinMapping().get(leftName);
        if (mappingCol == null) {
          // The -1 makes fillRowWithRightValues put null in this column for right-only rows.
          mRightColumnSourceIndex[i] = -1;
        } else {
          // This lets right-only rows carry their key values into the merged left columns.
          mRightColumnSourceIndex[i] = 
            TableModelUtils.findColumn(getRightTable(),
                                       mappingCol.toString());
	}
      } // Make a right column
      else {
        boolean found=false;
        // shift persists across right columns and grows by one per mapped right column skipped;
        // the scan restarts after each skip so consecutive mapped columns are all passed. With
        // right D,A,B,E: column 3 takes D (0), and column 4 skips A and B and takes E (3).
        while(!found) {
          boolean shifted = false;
          // Loop for shifting
          for (Iterator iter = getEquiJoinMapping().values().iterator(); 
               iter.hasNext();) {
            String mappingCol = iter.next().toString();
            int rightIndex = TableModelUtils.findColumn(getRightTable(),
                                                        mappingCol);

            // Mapped right columns are merged into the left ones, so skip them
            if (rightIndex == (i - leftColumnCount + shift)) {
              shifted = true;
              // Shift the iteration up by one - correction for columns drop
              shift++;
              break;
            }
          }
          if (!shifted) {
            found = true;
          }
        }
        // Record the shifted source column index
        mRightColumnSourceIndex[i]= i-leftColumnCount+shift;

        String rightName = getRightTable().
          getColumnName(mRightColumnSourceIndex[i]);
        addColumn(rightName);
      }
    }

    //
    // Reverse-engineer and cache the equi-join mapping
    //
    int[] leftJoinCols = new int[getEquiJoinMapping().size()];
    int[] rightJoinCols = new int[getEquiJoinMapping().size()];

    // Both key arrays are filled in one pass over the same entries, so position idx holds a mapped
    // pair and both hashes combine the columns in the same order.
    Iterator mappingEntries = getEquiJoinMapping().entrySet().iterator();
    for (int idx = 0; mappingEntries.hasNext(); idx++)
      {
        Map.Entry entry = (Map.Entry)mappingEntries.next();
        leftJoinCols[idx]= 
          TableModelUtils.findColumn(getLeftTable(), 
                                     entry.getKey().toString());

	// A mapping naming a column that is absent from either table fails here, after the columns
	// have already been added.
	if (leftJoinCols[idx] == -1)
	  throw new ReportingRuntimeException("Unable to find column \"" + 
                                              entry.getKey().toString() + 
                                              "\" in left source table: " + 
					      "\n" + getLeftTable());

        rightJoinCols[idx] = 
          TableModelUtils.findColumn(getRightTable(), 
                                     entry.getValue().toString());

        if (rightJoinCols[idx] == -1)
          throw new ReportingRuntimeException("Unable to find column \"" + 
                                              entry.getValue().toString() + 
                                              "\" in right source table: " +
                                              "\n" + getRightTable());
      }
    

    //
    // Build an index of the right/slave table values for quick merging
    //
    IntHashtable rightEquiJoinIndex = new IntHashtable();
    IntHashtable unmappedRightColumns = null;

    // We need to cache all the unmapped rows
    if (JoinStyle.getRightOuter() == getJoinStyle() ||
        JoinStyle.getFullOuter() == getJoinStyle()) {
      unmappedRightColumns = new IntHashtable();
    }

    if (leftJoinCols.length > 0) {
      // This condition only considers * = * at this point
      
      for (int i = 0, n = getRightTable().getRowCount(), hashcode; i < n; i++){
        hashcode = computeJoinHashcode( getRightTable(), i, rightJoinCols );

        // A bucket holds an Integer for one right row and becomes a List from the second row on.
        Object val = rightEquiJoinIndex.get(hashcode);
        Integer rowIdx = NumberTable.getInteger(i);

        // First value, OK
        if (val == null) {
          rightEquiJoinIndex.put(hashcode, rowIdx);

          if (unmappedRightColumns != null) {
            unmappedRightColumns.put(hashcode, rowIdx);
          }
        }

        // Need to add multiple values to the table
        // two rows or more in the right table which map 
        else if (val instanceof Integer) {
          // List must be used in this circumstance
          List list = new LinkedList();
          list.add(val);
          list.add(rowIdx);
          rightEquiJoinIndex.put(hashcode, list);

          // The same List goes into both tables, so rows added in the List branch reach both
          // without another put.
          if (unmappedRightColumns != null) {
            unmappedRightColumns.put(hashcode, list);
          }

        } else if (val instanceof List) {
          // If it's a List, we know it's the above multi-block.
          // Add the value to the right row array 
          ((List) val).add(rowIdx);
        }
      }
    }

    //
    // iterate over the master/left table and do the equi-joins.
    //
    int leftRowCount = getLeftTable().getRowCount();
    boolean[] matchedRightRows = new boolean[getRightTable().getRowCount()];
    // One buffer serves every output row. DefaultTableModel.addRow copies the array into a new
    // Vector, so reusing it does not alias earlier rows.
    Object[] row = new Object[columnCount];
    for (int i = 0; i < leftRowCount; i++) {
      for (int j = 0; j < leftColumnCount; j++)
        row[j] = getLeftTable().getValueAt(i, j);
      int rowKey = computeJoinHashcode( getLeftTable(), i, leftJoinCols );

      Object rightRows = matchingRightRows(rightEquiJoinIndex.get(rowKey), i,
                                           leftJoinCols, rightJoinCols);

      // BTW, we don't care which of these it is.  This object is used to 
      // determine the rows which should be in a full join, irrespective of
      // whether the end product is multiple rows in a full/right join
      if (unmappedRightColumns != null) {
        // Any right row matched by this left row is marked here and left out of the right-only rows.
        if (rightRows != null)
          for (Iterator iter = ((List) rightRows).iterator(); iter.hasNext(); )
            matchedRightRows[((Integer) iter.next()).intValue()] = true;
      }

      // Do a left join right now
      if ((rightRows == null && 
           ( JoinStyle.getLeftOuter() == getJoinStyle() ||
             JoinStyle.getFullOuter() == getJoinStyle())
           )) {
	// If there were no matches to a left row, fill right section of the row 
        // in with nulls
        for (int j = leftColumnCount; j < columnCount; j++) {
          // A left row with no match is emitted only for left and full joins; inner and right
          // joins drop it, since neither branch below takes null.
          row[j] = null;
	}
	addRow(row);
        
      } else if (rightRows instanceof Integer) {
        // Equi-join or Cross join for 1 row only
        fillRowWithRightValues((Integer) rightRows, row, 
                               leftColumnCount,columnCount);
        // Only the right part is overwritten; the left part from this left row stays.
        addRow(row);
      } else if (rightRows instanceof List) {
        // Equi-join or Cross join for multiple rows
	for (Iterator iter = ((List) rightRows).iterator(); iter.hasNext(); ) {
          Integer rightRow = (Integer) iter.next();
          fillRowWithRightValues(rightRow,row,leftColumnCount,columnCount);
          // There is one output row per matching right row. In main, left row (a,a,c) matches
          // right rows g and h and gives two rows.
          addRow(row);
	}
      }
    }


    // Fill in the unmatched right rows for right and full join
    if (JoinStyle.getRightOuter() == getJoinStyle() ||
        JoinStyle.getFullOuter() == getJoinStyle()) {
      // unmappedRightColumns is non-null here because this test matches the one that created it.
      for (Enumeration rightRows = unmappedRightColumns.elements();
           rightRows.hasMoreElements();){
        Object rightRow = rightRows.nextElement();

        if (rightRow instanceof Integer &&
            !matchedRightRows[((Integer) rightRow).intValue()]) {
          // Starting at 0 also fills the left columns: mapped ones get the right row's key values,
          // and unmapped ones get null. In main, right row (k,b,c,p) becomes (b,c,null,k,p).
          fillRowWithRightValues((Integer) rightRow,row, 0,columnCount);
          addRow(row);
        } else if (rightRow instanceof List) {
          for (Iterator iter = ((List) rightRow).iterator(); iter.hasNext(); ) {
            Integer rightRowIdx = (Integer) iter.next();
            if (matchedRightRows[rightRowIdx.intValue()])
              continue;
            fillRowWithRightValues(rightRowIdx,row,0,columnCount);
            addRow(row);
          }
        }
      }
    }
  }

  //-------------------------------------
  /** 
    Compute hashcode for equi-join mapping.
  **/
  protected int computeJoinHashcode(TableModel pTableModel,int pRow,
                                  int[] pColumns)
  {
    int hashcode = 0;
    Object o;

    for (int i = 0; i < pColumns.length; i++) {
      // Multiply-then-add combines the key values in column order; null adds nothing, and int
      // overflow wraps. For keys "a","b": 97 * 29 + 98 = 2911. No key columns gives 0.
      hashcode *= 29;
      o = pTableModel.getValueAt(pRow,pColumns[i]);

      if (o != null)
        hashcode += o.hashCode();
    }

    return hashcode;
  }

  //-------------------------------------
  /**
    Returns the right rows of the given hash bucket whose key values equal
    those of the left row, or null if there are none.
  **/
  private List matchingRightRows(Object pBucket, int pLeftRow,
                                 int[] pLeftColumns, int[] pRightColumns)
  {
    if (pBucket == null)
      return null;
    List candidates = (pBucket instanceof List) ? (List) pBucket :
      Collections.singletonList(pBucket);
    List matches = new LinkedList();
    for (Iterator iter = candidates.iterator(); iter.hasNext(); ) {
      Integer rightRow = (Integer) iter.next();
      boolean equal = true;
      for (int i = 0; equal && i < pLeftColumns.length; i++) {
        Object l = getLeftTable().getValueAt(pLeftRow, pLeftColumns[i]);
        Object r = getRightTable().getValueAt(rightRow.intValue(),
                                              pRightColumns[i]);
        equal = (l == null ? r == null : l.equals(r));
      }
      if (equal)
        matches.add(rightRow);
    }
    return matches.isEmpty() ? null : matches;
  }

  //-------------------------------------
  /** 
    Fill in the dest row from the right row index
  **/
  void fillRowWithRightValues(int pSourceRowIndex,Object[] pDestRow, 
                             int pDestRowStartIndex,int pDestRowEndIndex) 
  {
    int col;
    for (int i = pDestRowStartIndex; i < pDestRowEndIndex; i++) {
      col = getColumnSourceIndex(i,getRightTable());
      if (col == -1) {
        pDestRow[i] = null;
      } else {
        pDestRow[i] = getRightTable().getValueAt(pSourceRowIndex,col);
      }
    }
  }

  
  //-------------------------------------
  /** 
    Prints sample joins of two small tables in each join style.
  **/
  public static void main(String[] pArgs) {
    DefaultTableModel left = new DefaultTableModel();
    DefaultTableModel right = new DefaultTableModel();


    String[] data1header = new String[] {"A", "B", "C"};
    String [][] data1= new String[][] { 
      { "a", "a", "c" }, 
      { "a", "b", "d" }, 
      { "b", "a", "e" }, 
      { "b", "b", "f" }  };

    String[] data2header = new String[] {"D", "A", "B", "E"};
    String [][] data2 = new String[][] {
      { "g", "a", "a", "l" },
      { "h", "a", "a", "m" },
      { "i", "a", "b", "n" },
      { "j", "b", "b", "o" },
      { "k", "b", "c", "p" }
    };

    Map equiJoinMapping = new HashMap();
    equiJoinMapping.put("A", "A");
    equiJoinMapping.put("B", "B");

    left.setDataVector(data1, data1header);
    right.setDataVector(data2, data2header);

    // For this data the inner join yields (a,a,c,g,l), (a,a,c,h,m), (a,b,d,i,n) and (b,b,f,j,o);
    // left row (b,a,e) and right row k have no match.
    System.out.println ( "INNER JOIN:" );
    System.out.println (new JoinTableModel(left, right, equiJoinMapping,
                                           JoinStyle.getInner()));

    System.out.println ( "\nLEFT OUTER JOIN:" );
    System.out.println(new JoinTableModel(left, right, equiJoinMapping,
                                          JoinStyle.getLeftOuter()));

    System.out.println ( "\nRIGHT OUTER JOIN:" );
    System.out.println(new JoinTableModel(left, right, equiJoinMapping,
                                          JoinStyle.getRightOuter()));

    System.out.println ( "\nFULL OUTER JOIN:" );
    System.out.println(new JoinTableModel(left, right, equiJoinMapping,
                                          JoinStyle.getFullOuter()));



    System.out.println ( "\n\nINVERSES:\n\n" );


    System.out.println ( "INNER JOIN:" );
    System.out.println (new JoinTableModel(right, left, equiJoinMapping,
                                           JoinStyle.getInner()));

    System.out.println ( "\nLEFT OUTER JOIN:" );
    System.out.println(new JoinTableModel(right, left, equiJoinMapping,
                                          JoinStyle.getLeftOuter()));

    System.out.println ( "\nRIGHT OUTER JOIN:" );
    System.out.println(new JoinTableModel(right, left, equiJoinMapping,
                                          JoinStyle.getRightOuter()));

    System.out.println ( "\nFULL OUTER JOIN:" );
    System.out.println(new JoinTableModel(right, left, equiJoinMapping,
                                          JoinStyle.getFullOuter()));
  }

} // End of JoinTableModel
