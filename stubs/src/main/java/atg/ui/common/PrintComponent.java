// Stand-in for the admin client host's PrintComponent (members the screens call).
package atg.ui.common;

public class PrintComponent {
  public static void printComponent(atg.ui.seqeditor.editor.SequenceEditorPanel p0, int p1) {}
}
