// Stand-in for the admin client host's DynamoExpressionConstants (members the screens call).
package atg.ui.expreditor.dynamo;

public interface DynamoExpressionConstants {
}
