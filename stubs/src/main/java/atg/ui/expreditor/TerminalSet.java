// Stand-in for the client framework's TerminalSet: the expressions a user may type first.
package atg.ui.expreditor;

import java.util.ArrayList;

public class TerminalSet extends ArrayList {
}
