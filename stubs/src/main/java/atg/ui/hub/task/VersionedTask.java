// Stand-in for the client host's VersionedTask: a task that can work on versioned assets.
package atg.ui.hub.task;

public interface VersionedTask {
}
