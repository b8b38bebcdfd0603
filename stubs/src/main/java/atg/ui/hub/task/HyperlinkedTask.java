// Stand-in for the client host's HyperlinkedTask: a task other tasks can jump to.
package atg.ui.hub.task;

public interface HyperlinkedTask {
}
