// Stand-in for the client host's TransientTask: a screen opened from another task (an editor).
package atg.ui.hub.task;

public interface TransientTask {
  java.awt.Component getComponent();
  atg.xcl.XclContext getMenuDefinition();
  String getTaskDisplayName();
  /** Asked before closing; false keeps it open. */
  boolean shutdown();
}
