// Stand-in for the client framework's DetailEditor: the open editor of a view's details.
package atg.ui.seqeditor.view;

public interface DetailEditor {
  void ok();
  void cancel();
}
