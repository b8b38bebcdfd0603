// Stands in for the host's configuration monitor: a component handed the journal entries of the configuration
// layer (added, changed, removed or renamed files), each passed to the subclass hook while the monitor is enabled.
// From its start it watches the folders watchedFolders (config paths such as /atg/registry/data/scenarios, with
// their sub-folders) in every config folder, and hands it an entry (path relative to the config folder) for each
// file added, changed or removed there; changes that come together (within 200 ms) are handed over once settled.
package atg.service.configuration;

import static java.nio.file.StandardWatchEventKinds.*;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.vfs.VirtualPath;
import atg.vfs.journal.Journal;
import java.io.File;
import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

public abstract class ConfigurationMonitor extends GenericService
{
  boolean mEnabled = true;
  String[] mWatchedFolders = new String[0];
  WatchService mWatcher;
  /** watched folder -> {its config folder, the folder} */
  final Map<WatchKey, Path[]> mKeys = new ConcurrentHashMap<WatchKey, Path[]>();

  public boolean isEnabled() { return mEnabled; }
  public void setEnabled(boolean pEnabled) { mEnabled = pEnabled; }
  public String[] getWatchedFolders() { return mWatchedFolders; }
  public void setWatchedFolders(String[] p) { mWatchedFolders = p == null ? new String[0] : p; }

  /** Called for each journal entry of the configuration layer. */
  public void processJournalEntry(Journal.Entry pEntry) {
    if (isEnabled()) processServiceConfigurationEntry(pEntry);
  }

  protected abstract void processServiceConfigurationEntry(Journal.Entry pEntry);

  public void doStartService() throws ServiceException {
    if (mWatchedFolders.length == 0) return;
    try {
      mWatcher = FileSystems.getDefault().newWatchService();
      for (File root : getNucleus().getConfigPath())
        for (String f : mWatchedFolders) watch(root.toPath(), root.toPath().resolve(f.trim().substring(1)), null);
    }
    catch (IOException e) { throw new ServiceException(e); }
    Thread t = new Thread(this::watchChanges, "ConfigurationMonitor " + getAbsoluteName());
    t.setDaemon(true);
    t.start();
  }

  public void doStopService() {
    try { if (mWatcher != null) mWatcher.close(); } catch (IOException e) { }
  }

  /** Watches pDir and its sub-folders; the files found in them are added to pAdded if given. */
  void watch(Path pRoot, Path pDir, Map<String, Integer> pAdded) throws IOException {
    if (!Files.isDirectory(pDir)) return;
    try (Stream<Path> all = Files.walk(pDir)) {
      for (Iterator<Path> i = all.iterator(); i.hasNext(); ) {
        Path p = i.next();
        if (Files.isDirectory(p)) mKeys.put(p.register(mWatcher, ENTRY_CREATE, ENTRY_MODIFY, ENTRY_DELETE), new Path[] { pRoot, p });
        else if (pAdded != null) pAdded.put(path(pRoot, p), Journal.ADD);
      }
    }
  }

  static String path(Path pRoot, Path pFile) { return pRoot.relativize(pFile).toString().replace(File.separatorChar, '/'); }

  void watchChanges() {
    try {
      while (true) {
        Map<String, Integer> entries = new LinkedHashMap<String, Integer>();
        for (WatchKey key = mWatcher.take(); key != null; key = mWatcher.poll(200, TimeUnit.MILLISECONDS)) {
          Path[] dir = mKeys.get(key);
          for (WatchEvent<?> e : key.pollEvents()) {
            if (dir == null || e.kind() == OVERFLOW) continue;
            Path file = dir[1].resolve((Path) e.context());
            if (e.kind() == ENTRY_CREATE && Files.isDirectory(file)) { watch(dir[0], file, entries); continue; }
            int op = e.kind() == ENTRY_CREATE ? Journal.ADD : e.kind() == ENTRY_DELETE ? Journal.DELETE : Journal.UPDATE;
            entries.merge(path(dir[0], file), op, (a, b) -> a == Journal.ADD && b == Journal.UPDATE ? a : b);
          }
          if (!key.reset()) mKeys.remove(key);
        }
        for (Map.Entry<String, Integer> e : entries.entrySet()) {
          try { processJournalEntry(new Journal.Entry(new VirtualPath(e.getKey()), e.getValue())); }
          catch (RuntimeException x) { if (isLoggingError()) logError("journal entry " + e, x); }
        }
      }
    }
    catch (InterruptedException | ClosedWatchServiceException e) { }
    catch (IOException e) {
      if (isLoggingError()) logError("configuration changes are no longer watched", e);
    }
  }
}
