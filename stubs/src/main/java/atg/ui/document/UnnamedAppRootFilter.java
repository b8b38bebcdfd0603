// Stand-in for the admin client host's UnnamedAppRootFilter (members the screens call).
package atg.ui.document;

public class UnnamedAppRootFilter {
}
