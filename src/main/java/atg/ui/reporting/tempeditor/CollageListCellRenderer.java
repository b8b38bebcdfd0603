/*
 * Renders a collage's template list: the base renderer sets selection and focus styling, then each
 * String value, a template pathname, is shown by its display path with the default template icon
 * and the full path as tooltip.
 */
package atg.ui.reporting.tempeditor;

import atg.ui.common.UIUtilities;
import atg.ui.reporting.ReportingResources;
import atg.ui.reporting.model.ReportingTreeObject;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;

/**
 * Renders the template pathnames of a collage's template list.
 **/
public class CollageListCellRenderer
extends DefaultListCellRenderer {

  /**
   * Loaded once when the class initializes and shared by every cell.
   */
  static ImageIcon DEFAULT_ICON = UIUtilities.loadImageIcon ( ReportingResources.getString ( "templateDefaultIcon" ) );

  public Component getListCellRendererComponent ( JList list, Object value, int index, boolean sel, boolean hasFocus ) {
    // Non-String values keep just this base rendering.
    super.getListCellRendererComponent ( list, value, index, sel, hasFocus );
    if ( value instanceof String ) {
      setText ( ReportingTreeObject.getDisplayPath ( (String)value ) );
      setIcon ( DEFAULT_ICON );
      setToolTipText ( (String)value );
    }
    return this;
  }

}
