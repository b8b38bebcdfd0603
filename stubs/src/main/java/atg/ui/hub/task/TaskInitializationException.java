// Stand-in for the client host's TaskInitializationException.
package atg.ui.hub.task;

public class TaskInitializationException extends Exception {
  public TaskInitializationException(String pMessage) { super(pMessage); }
}
