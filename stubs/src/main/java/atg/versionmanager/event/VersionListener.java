/* Stand-in for the host's listener on version manager changes. */
package atg.versionmanager.event;

public interface VersionListener {
  void managedItemChanged(VersionEvent pEvent);
}
