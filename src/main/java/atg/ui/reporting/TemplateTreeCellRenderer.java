/*
 * Draws template tree nodes: for a ReportingTreeObject, the label becomes its display name and the
 * tooltip its description. The icon is a compound of a base icon and a marker: the directory icon
 * with a blank marker for folders, or the default icon with the enabled marker or a blank marker
 * for templates. The blank marker paints nothing but takes the enabled marker's size, so enabled
 * and disabled rows line up.
 */
package atg.ui.reporting;

import atg.ui.common.CompoundIcon;
import atg.ui.common.UIUtilities;
import atg.ui.reporting.model.ReportingTreeObject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class TemplateTreeCellRenderer
extends DefaultTreeCellRenderer {

  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/TemplateTreeCellRenderer.java#2 $$Change: 651448 $";

  static Color           REGULAR_COLOR = UIUtilities.parseEncodedColor ( ReportingResources.getString ( "templateTreeRegularColor" ) );

  static ImageIcon       DEFAULT_ICON   = UIUtilities.loadImageIcon ( ReportingResources.getString ( "templateDefaultIcon" ) );
  static ImageIcon       DIRECTORY_ICON   = UIUtilities.loadImageIcon ( ReportingResources.getString ( "templateDirectoryIcon" ) );
  
  static ImageIcon       ENABLED_ICON   = UIUtilities.loadImageIcon ( ReportingResources.getString ( "templateTreeEnabledIcon" ) );
  /**
   * Paints nothing but reports ENABLED_ICON's width and height, so it reserves the same space as
   * the enabled marker.
   */
  static Icon            DISABLED_ICON  = new Icon() {
    public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/TemplateTreeCellRenderer.java#2 $$Change: 651448 $";
    public void paintIcon(Component c, Graphics g, int x, int y) {
    }
    public int getIconWidth() {
      return ENABLED_ICON.getIconWidth();
    }
    public int getIconHeight() {
      return ENABLED_ICON.getIconHeight();
    }        
  };

  /**
   * Built once when the class loads, and shared by every renderer and every row.
   */
  static CompoundIcon DIRECTORY_COMPOUND_ICON = new CompoundIcon ( new Icon [ ] { DIRECTORY_ICON, DISABLED_ICON } );
  static CompoundIcon ENABLED_COMPOUND_ICON = new CompoundIcon ( new Icon [ ] { DEFAULT_ICON, ENABLED_ICON } );
  static CompoundIcon DISABLED_COMPOUND_ICON = new CompoundIcon ( new Icon [ ] { DEFAULT_ICON, DISABLED_ICON } );

  boolean mEnabled = false;

  public TemplateTreeCellRenderer () {
    super();
  }

  public java.awt.Component getTreeCellRendererComponent ( JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus ) {
    // The superclass sets the selection colours, the default text and the icon first; the code
    // below overrides them only for reporting nodes.
    super.getTreeCellRendererComponent ( tree, value, sel, expanded, leaf, row, hasFocus );
    // Assumes that the tree model holds DefaultMutableTreeNode nodes; any other node type would
    // fail this cast.
    Object   userObj = ((DefaultMutableTreeNode)value).getUserObject();
    // Other user objects keep the text and icon that the superclass gave them.
    if ( userObj instanceof ReportingTreeObject ) {
      ReportingTreeObject item = (ReportingTreeObject)userObj;
      setText ( item.getDisplayName() );

        if ( item.isDirectory()) {
            setIcon ( DIRECTORY_COMPOUND_ICON );
        }
        else {
            if ( item.isEnabled() ) setIcon ( ENABLED_COMPOUND_ICON );
            else setIcon ( DISABLED_COMPOUND_ICON );
        }
        setToolTipText ( item.getDescription() );
    }
    return this;
  }

  public Dimension getPreferredSize () {
    Dimension d = super.getPreferredSize();
    // Widens the preferred size by one marker width, because the compound icon is wider than the
    // superclass expects.
    if ( d != null ) d = new Dimension ( d.width+ENABLED_ICON.getIconWidth(), d.height );
    return d;
  }

  public void setToolTipText ( String text ) {
    // A blank or whitespace-only description becomes null, so those rows show no empty tooltip.
    if ( text != null && text.trim().length() == 0 ) text = null;
    super.setToolTipText ( text );
  }

}
