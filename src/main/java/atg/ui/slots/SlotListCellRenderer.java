/*
 * Paints each entry of a component or slot list with the default renderer, then swaps the icon for
 * a plus-sign or check-mark icon built from the icon the default renderer left, based on the
 * item's added or checked-out state, and colours unselected rows by whether the item is foreign.
 */
package atg.ui.slots;

import atg.service.registry.RegistryTreeObject;
import atg.ui.common.DevApp;
import atg.ui.common.StencilIcons;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * A ListCellRenderer for use with component and slot lists.
 */
public
class SlotListCellRenderer
  extends DefaultListCellRenderer
{
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/slots/SlotListCellRenderer.java#2 $$Change: 651448 $";

  public static final Color NORMAL_TEXT_COLOR = DevApp.getResourceColor("normalCellForeground");
  public static final Color FOREIGN_TEXT_COLOR = DevApp.getResourceColor("foreignTextColor");
  
  public SlotListCellRenderer()
  {
      setBackground(Color.white);
  }
  
  /**
   * Return the <TT>Component</TT> used for painting the cell
   */
  public Component getListCellRendererComponent(
    JList pList,
    Object pValue,
    int pIndex,
    boolean pSelected,
    boolean pCellHasFocus)
  {
    super.getListCellRendererComponent(pList, pValue, pIndex, pSelected, pCellHasFocus);

    // Every list value must be a RegistryTreeObject; any other value makes this cast throw
    // ClassCastException.
    RegistryTreeObject item = (RegistryTreeObject)pValue;
    // The same renderer instance paints every cell, so the final branch clears the icon to stop
    // one row's icon leaking into the next.
    if (item.isAdded())
      setIcon(StencilIcons.createPlusSignIcon(getIcon(), this));
    else if (item.isCheckedOut())
      setIcon(StencilIcons.createCheckedIcon(getIcon(), this));
    else
      setIcon(null);
      
    // Selected rows keep the selection foreground set by the superclass call.
    if (!pSelected)
        setForeground(item.isForeign() ? FOREIGN_TEXT_COLOR : NORMAL_TEXT_COLOR);
    
    return this;
  }
}
