// Stand-in for the admin client host's SingleClickTableAdapter (members the screens call).
package atg.ui.common;

public class SingleClickTableAdapter extends java.awt.event.MouseAdapter {
  public SingleClickTableAdapter(atg.ui.common.registry.explorer.RegistryExplorerTable p0, int p1) {}
  public SingleClickTableAdapter() {}
}
