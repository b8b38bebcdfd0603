// Stand-in for the admin client host's DevMenu (members the screens call).
package atg.ui.common;

public class DevMenu extends javax.swing.JMenu {
}
