// Stand-in for the client framework's ComponentFilter: which components a list shows.
package atg.ui.component.model;

public interface ComponentFilter {
  boolean acceptComponent(ComponentTreeObject pComponent);
}
