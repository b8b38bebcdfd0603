// Stand-in for the admin client host's RepositoryItemSetAssistant (members the screens call).
package atg.ui.expreditor.targeting;

public class RepositoryItemSetAssistant extends atg.ui.expreditor.ButtonAssistant {
}
