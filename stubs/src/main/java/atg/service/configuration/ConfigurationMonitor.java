// Stands in for the host's configuration monitor: a component handed the journal entries of the
// configuration layer (added, changed, removed or renamed files), each passed to the subclass hook
// while the monitor is enabled.
package atg.service.configuration;

import atg.nucleus.GenericService;
import atg.vfs.journal.Journal;

public abstract class ConfigurationMonitor extends GenericService
{
  boolean mEnabled = true;
  public boolean isEnabled() { return mEnabled; }
  public void setEnabled(boolean pEnabled) { mEnabled = pEnabled; }

  /** Called for each journal entry of the configuration layer. */
  public void processJournalEntry(Journal.Entry pEntry) {
    if (isEnabled()) processServiceConfigurationEntry(pEntry);
  }

  protected abstract void processServiceConfigurationEntry(Journal.Entry pEntry);
}
