package atg.ui.process.task;

import atg.service.registry.RegistryTreeObject;
import atg.ui.common.UIUtilities;
import atg.ui.common.registry.explorer.RegistryTreeObjectTableCellRenderer;
import atg.ui.process.common.ProcessResources;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * This subclass of RegistryTreeObjectTableCellRenderer renders every
 * process with the default process icon.
 */
public class ProcessTreeObjectTableCellRenderer
     extends RegistryTreeObjectTableCellRenderer
{
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/task/ProcessTreeObjectTableCellRenderer.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Class constants
  
  /// Default Process icon
  public static final ImageIcon DEFAULT_ICON = 
    UIUtilities.loadImageIcon(ProcessResources.getString("processDefaultIcon"));
  
  //-------------------------------------
  /**
   * Returns the maximum bound for the size of the icon displayed in each
   * item field within the table.
   *
   * @return the maximum icon size
   */
  protected Dimension getMaximumIconSize()
  {
    // Every row draws the same icon, so that icon's own size is the maximum. It is loaded once,
    // when the class initializes.
    return(new Dimension(DEFAULT_ICON.getIconWidth(),
                DEFAULT_ICON.getIconHeight()));
  }

  //---------------------------------------
  /**
   * Returns an Icon object for the specified RegistryTreeObject to
   * be drawn on the table.
   *
   * @param pObject the object whose icon is to be retrieved
   *
   * @return the tree object's icon
   */
  protected Icon getIconForObject(RegistryTreeObject pObject)
   {
     // The object is ignored, so every item gets the default process icon regardless of its state.
     return (DEFAULT_ICON);
   }
}
