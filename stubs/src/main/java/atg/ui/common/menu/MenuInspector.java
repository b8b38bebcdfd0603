// Stand-in for the client framework's MenuInspector: a module that adjusts the host's navigation menu.
package atg.ui.common.menu;

public interface MenuInspector {
  void inspectMenu(atg.ui.common.model.ProjectModel pModel, atg.ui.common.MenuFactory pFactory);
}
