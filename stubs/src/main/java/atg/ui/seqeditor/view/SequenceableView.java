// Stand-in for the client framework's SequenceableView: a view in a flow diagram, with the heights where
// lines join it on the left and right and its selection and highlight state (0 none, 1 on, 2 drop target).
package atg.ui.seqeditor.view;

public interface SequenceableView {
  int getLeftPortHeight();
  int getRightPortHeight();
  void setHighlighted(int pHighlighted);
  void setSelected(int pSelected);
}
