package atg.ui.process.task;

import atg.service.registry.RegistryTreeObject;
import atg.ui.common.DateTableCellRenderer;
import atg.ui.common.model.ProjectModel;
import atg.ui.common.registry.explorer.RegistryExplorer;
import atg.ui.common.registry.explorer.RegistryExplorerTable;
import atg.ui.common.registry.explorer.RegistryExplorerTableModel;
import atg.ui.process.common.ProcessResources;

import java.util.Date;

//---------------------------------------------------------------------

public class ProcessExplorer
  extends RegistryExplorer
{
  /**
   * Class version string, kept as a public static field.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/task/ProcessExplorer.java#2 $$Change: 651448 $";
  
  /**
   * Preferred width, in pixels, of the name column.
   */
  public static final int NAME_COLUMN_WIDTH = 125;

  //-----------------------------------
  /**
   * Constructor
   **/
  public ProcessExplorer( ProjectModel pProjectModel, String pRegistryName ) {
    super( pProjectModel, pRegistryName );

    // Customize the table a bit
    RegistryExplorerTable table = getTable();

    // Install a custom cell renderer for displaying RegistryTreeObjects
    table.setDefaultRenderer(RegistryTreeObject.class,
      new ProcessTreeObjectTableCellRenderer());

    // Install a date cell renderer for displaying creation / mod times
    table.setDefaultRenderer( Date.class, new DateTableCellRenderer( null, -1L ) );

    // Prettify the columns a bit
    adjustNameColumnWidth();
    // Header format string taken from the process resources.
    setTableLabelFormat( ProcessResources.getString( "processTableHeaderFormat" ) );

  }

  //-----------------------------------
  /**
   * Create the correct RegistryExplorerTableModel for use with this class
   */
  protected RegistryExplorerTableModel createTableModel() {
    return( new ProcessExplorerTableModel() );
  }
  
  //-----------------------------------
  /**
   * Fix the size of the name column
   */
  protected void adjustNameColumnWidth() {
    RegistryExplorerTable table = getTable();
    // The name column is looked up from the model rather than assumed to be at a fixed position.
    int nameColumn = ((RegistryExplorerTableModel)table.getModel()).getItemNameColumnIndex();
    table.getColumnModel().getColumn( nameColumn ).setPreferredWidth( NAME_COLUMN_WIDTH );
  }
}
