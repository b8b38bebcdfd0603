// Stand-in for the admin client host's DevScrollPane (members the screens call).
package atg.ui.common;

public class DevScrollPane extends javax.swing.JScrollPane {
}
