package atg.reporting.table;

import java.util.HashMap;
import java.util.Iterator;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**

  <p>This wrapper class exposes the rows of data in a <tt>TableModel</tt>
  using the <tt>java.util.Iterator</tt> interface, so that the data in
  the <tt>TableModel</tt> can be scanned sequentially without using a 
  numeric index.  The rows yielded by the Iterator are <tt>HashMap</tt>
  objects containing the column name/column value pairs for each row 
  in the underlying <tt>TableModel</tt>.

  The following <tt>TableModel</tt> methods are delegated to the wrapped
  underlying model:

  <tal><td>getColumnCount</td></tr>
    <tal><td>getRowCount</td></tr>
    <tal><td>getColumnClass</td></tr>
    <tal><td>getColumnName</td>
  </tr><tal><td>getValueAt</td></>
    <tal><td>setValueAt</td></tr>
  <tal><td>isCellEditable</td></tr>
    <tal><td>addTableModelListener</td></tr>
  <tal><td>removeTableModelListener</td></tr>

  </p>

**/
public class IterableTableModel implements TableModel {
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/table/IterableTableModel.java#2 $$Change: 651448 $";

  //----------------------------------------
  /**
    The delegate model object that we wrap
  **/

  protected TableModel mWrappedModel = null;


  //----------------------------------------
  /**

    Construct an IterableTableModel from the supplied wrapped 
    TableModel object.
    
  **/

  public IterableTableModel(TableModel pWrappedModel) {
    super();

    // The wrapped model must be non-null, since every delegate and the row iterator read it
    // directly.
    mWrappedModel = pWrappedModel;
  }

  //----------------------------------------
  /**

    This method is a delegate for the getColumnCount() of the wrapped
    model

  **/
  public int getColumnCount() {
    return mWrappedModel.getColumnCount();
  }

  //----------------------------------------
  /**

    This method is a delegate for the getRowCount() of the wrapped
    model

  **/
  public int getRowCount() {
    return mWrappedModel.getRowCount();
  }

  //----------------------------------------
  /**

    This method is a delegate for the isCellEditable() of the wrapped
    model

  **/
  public boolean isCellEditable(int pRowIndex, int pColumnIndex)
    { return mWrappedModel.isCellEditable(pRowIndex, pColumnIndex); }

  //----------------------------------------
  /**

    This method is a delegate for the getColumnClass() of the wrapped
    model

  **/
  public Class getColumnClass(int pColumnIndex) 
    { return mWrappedModel.getColumnClass(pColumnIndex); }

  //----------------------------------------
  /**

    This method is a delegate for the getValueAt() of the wrapped
    model

  **/
  public Object getValueAt(int pRowIndex, int pColumnIndex) 
    { return mWrappedModel.getValueAt(pRowIndex, pColumnIndex); }

  //----------------------------------------
  /**

    This method is a delegate for the setValueAt() of the wrapped
    model

  **/
  public void setValueAt( Object pValue, int pRowIndex, int pValueIndex)
    { mWrappedModel.setValueAt(pValue, pRowIndex, pValueIndex);  }

  //----------------------------------------
  /**

    This method is a delegate for the getColumnName() of the wrapped
    model

  **/
  public String getColumnName(int pColumnIndex) 
    { return mWrappedModel.getColumnName(pColumnIndex); }

  //----------------------------------------
  /**

    This method is a delegate for the addTableModelListener() of the 
    wrapped model

  **/
  public void addTableModelListener( TableModelListener pListener )
    { mWrappedModel.addTableModelListener(pListener); }

  //----------------------------------------
  /**

    This method is a delegate for the removeTableModelListener() of the 
    wrapped model

  **/
  public void removeTableModelListener(TableModelListener pListener) 
    { mWrappedModel.removeTableModelListener(pListener); }

  //----------------------------------------
  /**

    Return the wrapped underlying table model.

  **/
  public TableModel getWrappedModel() {
    return mWrappedModel;
  }

  //----------------------------------------
  /**

    Get an Iterator that will return a HashMap for each row in the model, 
    when doing so is semantically meaningful (i.e. when this is a leaf 
    relation and not a join.)

  **/
  public Iterator getRows() {
    // Each call returns a new iterator starting at row 0. It reads the wrapped model, so values
    // come from there even if a subclass overrides getValueAt here.
    return new RowIterator(getWrappedModel());
  }
  
  private String[] mColumnNames;

  public String[] getColumnNames() {
    // Names are read once and cached, so columns added or renamed in the wrapped model later are
    // not picked up. The cached array itself is returned, so changing its elements changes later
    // results.
    if (mColumnNames == null) {
      mColumnNames = new String[mWrappedModel.getColumnCount()];
      for (int ii = 0; ii < mColumnNames.length; ii++) {
        mColumnNames[ii] = mWrappedModel.getColumnName(ii);
      }
    }

    return mColumnNames;
  }

  
  //-------------------------------------
  /**
    Iterates over the rows of a table model, returning each row as a
    map of column name to column value.
  **/

  public class RowIterator implements java.util.Iterator {
    //-------------------------------------
    public static final String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/table/IterableTableModel.java#2 $$Change: 651448 $";

    //-------------------------------------
    
    protected TableModel mTableModel;

    //-------------------------------------
    /**
      The index of the row we should return next.
    **/

    protected int mIndex;

    //-------------------------------------
    /**
       Constructor
    **/
    
    public RowIterator(TableModel pTableModel) {
      mTableModel = pTableModel;
      mIndex = 0;
    }

    //-------------------------------------

    public boolean hasNext() {
      // The row count is read on every call, so rows added to the model during iteration are still
      // visited.
      return (mIndex < mTableModel.getRowCount());
    }

    //-------------------------------------
    
    public Object next() {
      // There is no hasNext check here; callers must call hasNext first, because mIndex is passed
      // to getValueAt as it stands.
      int columnCount = mTableModel.getColumnCount();
      // Keyed by column name, so if two columns share a name only the later column's value is
      // kept.
      HashMap columns = new HashMap();
      for ( int i = 0; i < columnCount; i++ ) {
        columns.put( 
                    mTableModel.getColumnName(i),
                    mTableModel.getValueAt(mIndex, i) );
      }
      // Advanced only after the whole row is read, so a failing getValueAt leaves the iterator on
      // the same row.
      mIndex++;

      return columns;
    }

    //-------------------------------------
    
    public void remove() {
      throw new UnsupportedOperationException( "remove" );
    }

  }	// End of RowIterator

} // End of IterableTableModel
