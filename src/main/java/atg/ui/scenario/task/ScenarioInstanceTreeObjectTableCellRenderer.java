package atg.ui.scenario.task;

import atg.process.registry.ProcessTreeObject;
import atg.service.registry.RegistryTreeObject;
import atg.ui.common.CompoundIcon;
import atg.ui.common.UIUtilities;
import atg.ui.common.registry.explorer.RegistryTreeObjectTableCellRenderer;
import atg.ui.process.common.ProcessResources;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * This class renders a <code>RegistryTreeObject</code>'s icon and name in a table.
 *
 */
public class ScenarioInstanceTreeObjectTableCellRenderer extends RegistryTreeObjectTableCellRenderer {

    /**
     * Class version string.
     */
    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/task/ScenarioInstanceTreeObjectTableCellRenderer.java#2 $$Change: 651448 $";

    /**
     * The default icon for this renderer.
     */
    public static final ImageIcon DEFAULT_ICON = UIUtilities.loadImageIcon(ProcessResources.getString("processDefaultIcon"));

    /**
     * The enabled overlay icon.
     */
    public static final ImageIcon ENABLED_ICON = UIUtilities.loadImageIcon(ProcessResources.getString("processEnabledIcon"));

    /**
     * The disabled overlay icon.
     */
    public static final Icon DISABLED_ICON = new Icon() {
        /**
         * Class version string.
         */
        public static final String CLASS_VERSION =
            "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/task/ScenarioInstanceTreeObjectTableCellRenderer.java#2 $$Change: 651448 $";

        // This paints nothing, so the disabled overlay is blank and only reserves space.
        public void paintIcon(Component pComponent, Graphics pGraphics, int pX, int pY) {}

        // The width and height copy ENABLED_ICON, so both compound icons come out the same size.
        public int getIconWidth() {
            return ENABLED_ICON.getIconWidth();
        }

        public int getIconHeight() {
            return ENABLED_ICON.getIconHeight();
        }
    };

    /**
     * The full enabled icon.
     */
    public static final CompoundIcon ENABLED_COMPOUND_ICON = new CompoundIcon(new Icon[] {DEFAULT_ICON, ENABLED_ICON});

    /**
     * The full disabled icon.
     */
    public static final CompoundIcon DISABLED_COMPOUND_ICON = new CompoundIcon(new Icon[] {DEFAULT_ICON, DISABLED_ICON});


    /**
     * Returns the maximum icon size.
     */
    protected Dimension getMaximumIconSize() {
        // The size comes from the overlay icon, which DISABLED_ICON copies.
        return new Dimension(ENABLED_ICON.getIconWidth(), ENABLED_ICON.getIconHeight());
    }


    /**
     * Returns the icon for an object.
     */
    protected Icon getIconForObject(RegistryTreeObject pObject) {
        // The cast assumes every row is a ProcessTreeObject; any other type throws a
        // ClassCastException.
        return (((ProcessTreeObject)pObject).isEnabled() ? ENABLED_COMPOUND_ICON : DISABLED_COMPOUND_ICON);
    }
}
