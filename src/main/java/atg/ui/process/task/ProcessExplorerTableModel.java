package atg.ui.process.task;

import atg.process.registry.ProcessTreeObject;
import atg.service.registry.RegistryTreeObject;
import atg.ui.common.registry.explorer.RegistryExplorerTableModel;
import atg.ui.process.common.ProcessResources;

import java.util.Date;

/**
 * A TableModel for displaying information about RegistryTreeObjects
 */
public class ProcessExplorerTableModel
  extends RegistryExplorerTableModel
{

  /**
   * Class version string, kept as a public static field.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/task/ProcessExplorerTableModel.java#2 $$Change: 651448 $";
  
  /**
   * These indices are set in initColumns. They stay 0 until that runs.
   */
  private int mAuthorColumnIndex;
  private int mCreationDateColumnIndex;
  private int mModificationDateColumnIndex;
  private int mModifierColumnIndex;

  //-------------------------------------
  /** 
   * The date columns hold Dates; all others are handled by the base class
   **/
  @Override
  public Class getColumnClass(int columnIndex) {
    // Reporting Date for these columns lets the table's Date renderer draw them.
    if(columnIndex == getCreationDateColumnIndex() ||
       columnIndex == getModificationDateColumnIndex()) {
      return Date.class;
    }

    return super.getColumnClass(columnIndex);
  }

  @Override
  protected void initColumns() {
    super.initColumns();
    // New columns are numbered after the base columns. With 3 base columns, author is 3, creation
    // date 4, modifier 5 and modification date 6. Each addColumn must stay paired with its index
    // setter in the same order.
    int index = getColumnCount();

    // Add columns for all additional info created at the subclass level
    addColumn( ProcessResources.getString( "tableColumnTitles.author" ) );
    setAuthorColumnIndex( index++ );

    addColumn( ProcessResources.getString( "tableColumnTitles.creationDate" ) );
    setCreationDateColumnIndex( index++ );

    addColumn( ProcessResources.getString( "tableColumnTitles.modifier" ) );
    setModifierColumnIndex( index++ );

    addColumn( ProcessResources.getString( "tableColumnTitles.modificationDate" ) );
    setModificationDateColumnIndex( index++ );
  }

  //-------------------------------------
  /**
   * Construct a row of table data for a particular RegistryTreeObject
   * @param pRowData The fully allocated array that should be filled in.  Can be assumed
   *                 to be the right size.
   * @param pObject  The object whose data is to be stored in pRowData.
   **/
  @Override
  protected void buildRow( Object[] pRowData, RegistryTreeObject pObject )
  {
    super.buildRow(pRowData,pObject);

    // Retrieve the info from the ProcessTreeObject
    ProcessTreeObject processObj = (ProcessTreeObject) pObject;
    String  author           = processObj.getProcessAuthor();
    String  lastModifier     = processObj.getProcessLastModifiedBy();

    // Fix up lastModifier if it's not set
    if ( ( lastModifier == null ) || ( lastModifier.length() == 0 ) ) {
      lastModifier = author;
    }

    // Add this info into the table
    pRowData[ getAuthorColumnIndex() ] = author;
    pRowData[ getModifierColumnIndex() ] = lastModifier;

    // The times are passed to Date(long), which reads them as milliseconds since the epoch.
    pRowData[ getCreationDateColumnIndex() ] =
      new Date(processObj.getProcessCreationTime());
    pRowData[ getModificationDateColumnIndex() ] =
      new Date(processObj.getProcessModificationTime());

  }

  public int getAuthorColumnIndex() {
    return( mAuthorColumnIndex );
  }

  public void setAuthorColumnIndex( int pAuthorColumnIndex ) {
    mAuthorColumnIndex = pAuthorColumnIndex;
  }

  public int getCreationDateColumnIndex() {
    return( mCreationDateColumnIndex );
  }

  public void setCreationDateColumnIndex( int pCreationDateColumnIndex ) {
    mCreationDateColumnIndex = pCreationDateColumnIndex;
  }

  public int getModifierColumnIndex() {
    return( mModifierColumnIndex );
  }

  public void setModifierColumnIndex( int pModifierColumnIndex ) {
    mModifierColumnIndex = pModifierColumnIndex;
  }

  public int getModificationDateColumnIndex() {
    return( mModificationDateColumnIndex );
  }

  public void setModificationDateColumnIndex( int pModificationDateColumnIndex ) {
    mModificationDateColumnIndex = pModificationDateColumnIndex;
  }

}
