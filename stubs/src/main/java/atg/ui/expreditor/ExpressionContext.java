// Stand-in for the client framework's ExpressionContext: what the expressions of one tree share.
package atg.ui.expreditor;

public class ExpressionContext {
}
