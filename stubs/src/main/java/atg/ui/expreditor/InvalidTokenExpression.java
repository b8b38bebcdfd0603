// Stand-in for the client framework's InvalidTokenExpression: the token shown when no valid choice exists.
package atg.ui.expreditor;

public class InvalidTokenExpression extends TokenExpression {
}
