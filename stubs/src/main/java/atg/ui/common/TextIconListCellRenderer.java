// Stand-in for the admin client host's TextIconListCellRenderer (members the screens call).
package atg.ui.common;

public class TextIconListCellRenderer extends javax.swing.DefaultListCellRenderer {
}
