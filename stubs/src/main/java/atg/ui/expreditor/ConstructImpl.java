// Stand-in for the client framework's ConstructImpl: a construct the grammar builds in code.
package atg.ui.expreditor;

public class ConstructImpl extends Construct {
}
