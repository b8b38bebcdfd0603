// Stand-in for the admin client host's PopupAdapter (members the screens call).
package atg.ui.common;

public class PopupAdapter extends java.awt.event.MouseAdapter {
}
