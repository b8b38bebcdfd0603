// Stand-in for the admin client host's SimpleComponentRegistry (members the screens call).
package atg.ui.targeting.common.registry;

public class SimpleComponentRegistry {
  protected java.lang.String getComponentItemType(java.lang.Class p0) { return null; }
}
