// Stand-in for the admin client host's ComponentEditor (members the screens call).
package atg.ui.component;

public class ComponentEditor {
  public ComponentEditor(Object p0) {}
  public void showComponentEditor(atg.ui.component.model.ComponentTreeObject p0) {}
  public ComponentEditor() {}
}
