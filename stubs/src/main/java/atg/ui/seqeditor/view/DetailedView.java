// Stand-in for the client framework's DetailedView: a view that can open its details for editing.
package atg.ui.seqeditor.view;

public interface DetailedView extends SequenceableView {
  boolean isEditingDetails();
  void startEditingDetails();
  void stopEditingDetails(boolean pCommit);
}
