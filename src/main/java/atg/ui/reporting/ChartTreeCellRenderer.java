/*
 * Renders reporting tree nodes with a title, a tooltip and a two-part icon chosen by the node's
 * state. getTreeCellRendererComponent lets the default renderer set up the cell, then replaces
 * text, icon and tooltip for ReportingTreeObject nodes. getPreferredSize widens the cell by
 * ENABLED_ICON's width, and setToolTipText turns blank tooltips into none.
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

public class ChartTreeCellRenderer extends DefaultTreeCellRenderer {
    //-------------------------------------
    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/ChartTreeCellRenderer.java#2 $$Change: 651448 $";


    

    static Color REGULAR_COLOR = 
        UIUtilities.parseEncodedColor(ReportingResources.getString(
		"chartTreeRegularColor"));

    //-------------------------------------
    static ImageIcon DEFAULT_ICON = UIUtilities.loadImageIcon(
        ReportingResources.getString("chartDefaultIcon"));
    static ImageIcon DIRECTORY_ICON = UIUtilities.loadImageIcon(
        ReportingResources.getString("chartDirectoryIcon"));
    static ImageIcon ENABLED_ICON = UIUtilities.loadImageIcon(
        ReportingResources.getString("chartTreeEnabledIcon"));
    /**
     * Paints nothing but reports ENABLED_ICON's size, so a compound icon using it takes up the
     * same space as one using ENABLED_ICON.
     */
    static Icon DISABLED_ICON = new Icon() {
            //-------------------------------------
            public static final String CLASS_VERSION =
                "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/ChartTreeCellRenderer.java#2 $$Change: 651448 $";

            //-------------------------------------
            /**
             * @beaninfo
             *	description: no-op
             */
            public void paintIcon(Component c, Graphics g, int x, int y) {
            }
            /**
             * @beaninfo
             *	description: return ENABLED_ICONS's width
             */
            public int getIconWidth() {
                return ENABLED_ICON.getIconWidth();
            }
            /**
             * @beaninfo
             *	description: return ENABLED_ICONS's height
             */
            public int getIconHeight() {
                return ENABLED_ICON.getIconHeight();
            }
        };

    /**
     * Directories and disabled items pair their base icon with the blank DISABLED_ICON, while
     * enabled items get ENABLED_ICON as the second part.
     */
    static CompoundIcon DIRECTORY_COMPOUND_ICON = new CompoundIcon
        (new Icon[] {DIRECTORY_ICON, DISABLED_ICON});             
    static CompoundIcon ENABLED_COMPOUND_ICON = new CompoundIcon
        (new Icon[] {DEFAULT_ICON, ENABLED_ICON}); 
    static CompoundIcon DISABLED_COMPOUND_ICON = new CompoundIcon
        (new Icon[] {DEFAULT_ICON, DISABLED_ICON}); 

    boolean mEnabled = false;

    //-------------------------------------
    /**
     * Overrides DefaultTreeCellRenderer.getTreeCellRendererComponent
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value, 
                                                  boolean sel, boolean expanded, boolean leaf, 
                                                  int row, boolean hasFocus) {

        // The superclass call sets the default text, icon and selection colours first; nodes whose
        // user object is not a ReportingTreeObject keep those defaults.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
                                           row, hasFocus);

        // The value must be a DefaultMutableTreeNode, or this cast throws ClassCastException.
        Object userObj = ((DefaultMutableTreeNode)value).getUserObject();
        if (userObj instanceof ReportingTreeObject) {
            ReportingTreeObject item = (ReportingTreeObject) userObj;

            String text = item.getTitle();
            // Only a null title falls back to the display name; an empty title is kept.
            if (text == null) {
                text = item.getDisplayName();
            }
            this.setText(text);
            // The directory check comes first, so a directory gets the directory icon whatever
            // isEnabled returns.
            if (item.isDirectory()) {
                this.setIcon(DIRECTORY_COMPOUND_ICON);
            }
            else if (item.isEnabled()) {
                this.setIcon(ENABLED_COMPOUND_ICON);
            }
            else {
                this.setIcon(DISABLED_COMPOUND_ICON);
            }
            // Goes through the override below, so a description of only spaces shows no tooltip.
            this.setToolTipText(item.getDescription());
        }
        // The same renderer instance is returned for every cell, configured for the current row.
        return this;
    }

    //-------------------------------------
    /**
     * Override getPreferredSize to make room for ENABLED_ICON's width
     */
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        if (d != null) {
            // For example, a width of 120 with a 16-pixel ENABLED_ICON becomes 136; the height is
            // unchanged and a null size is returned as is.
            d = new Dimension(d.width + ENABLED_ICON.getIconWidth(), d.height);
        }
        return d;
    }

    //------------------------------------
    /**
     * Override setToolTipText so that a value of all spaces
     * results in no tooltip being displayed
     * @param String
     */
    public void setToolTipText(String text) {
        // Both "" and "   " trim to length 0 and become null; null itself passes through
        // unchanged.
        if (text != null && text.trim().length() == 0)
            text = null;
        super.setToolTipText(text);
    }
}
