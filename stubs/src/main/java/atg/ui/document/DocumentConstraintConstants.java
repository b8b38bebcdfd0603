// Stand-in for the admin client host's DocumentConstraintConstants (members the screens call).
package atg.ui.document;

public interface DocumentConstraintConstants {
}
