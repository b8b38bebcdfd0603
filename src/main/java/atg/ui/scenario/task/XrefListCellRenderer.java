package atg.ui.scenario.task;

import atg.scenario.xref.XrefDateRange;
import atg.scenario.xref.XrefItem;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;

/**
 * A custom cell renderer for Xref view list items.
 * <p>
 **/

public class XrefListCellRenderer
    extends DefaultListCellRenderer {
  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/task/XrefListCellRenderer.java#2 $$Change: 651448 $";

  /**
   * Maps an xref type string to its icon. Hashtable rejects null keys and values, so addXrefIcon
   * with a null type or icon throws NullPointerException.
   */
  private Hashtable mIconTable = new Hashtable();
  private DateFormat mFormatter;

  /**
   * Add the icon to be displayed next to each xref item with the
   * given type.
   * <p>
   **/

  public void addXrefIcon(String pXrefType,
                          ImageIcon pIcon) {
    mIconTable.put(pXrefType, pIcon);
  }

  /**
   * Set a DateFormat to format date time items
   * <p>
   **/

  public void setDateFormatter(DateFormat pFormatter) {
    mFormatter = pFormatter;
  }

  public Component getListCellRendererComponent(JList pList, Object pValue,
                                                int index, boolean isSelected,
                                                boolean cellHasFocus) {
    // The superclass call applies the selection and focus colors first. The text and icon are then
    // overwritten below.
    super.getListCellRendererComponent(pList, pValue,
                                       index, isSelected,
                                       cellHasFocus);

    // Every list value must be an XrefListItem, otherwise this throws ClassCastException.
    XrefItem item = ( (XrefListItem)pValue).getXrefItem();
    Object targetObj = item.getReferenceTarget();

    String target = null;

    /**
     * Use formatter for date-related items
     **/

    if ( (targetObj instanceof XrefDateRange) &&
        (mFormatter != null)) {
      target = ( (XrefDateRange)targetObj).toString(mFormatter);
    }

    else if ( (targetObj instanceof Date) &&
             (mFormatter != null)) {
      target = mFormatter.format(targetObj);
    }

    else if (targetObj != null)
      target = targetObj.toString();

    // A null reference target leaves the cell with no text.
    setText(target);

    ImageIcon icon = (ImageIcon) mIconTable.get(item.getReferenceType());
    // For a type with no registered icon, the icon set by the superclass call stays.
    if (icon != null)
      setIcon(icon);

    return this;
  }
}
