// Stand-in for the client framework's RefreshableExpression: an expression whose choices can be rebuilt.
package atg.ui.expreditor;

public interface RefreshableExpression {
  void refresh();
}
