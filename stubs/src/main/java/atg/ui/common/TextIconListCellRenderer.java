// Stand-in for the client framework's TextIconListCellRenderer: a list cell with text and icon.
package atg.ui.common;

public class TextIconListCellRenderer extends javax.swing.DefaultListCellRenderer {
}
