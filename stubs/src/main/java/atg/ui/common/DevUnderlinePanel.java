// Stand-in for the admin client host's DevUnderlinePanel (members the screens call).
package atg.ui.common;

public class DevUnderlinePanel extends javax.swing.JPanel {
}
