// Stand-in for the admin client host's ComponentFilter (members the screens call).
package atg.ui.component.model;

public interface ComponentFilter {
}
