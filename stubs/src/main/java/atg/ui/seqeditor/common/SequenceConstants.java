// Stand-in for the client framework's SequenceConstants: the diagram colors.
package atg.ui.seqeditor.common;

import java.awt.Color;

public interface SequenceConstants {
  Color BACKGROUND_COLOR = Color.white;
  Color FOREGROUND_COLOR = Color.darkGray;
}
