// Stands in for the host's previewable-asset manager: keeps the handlers that registered for asset version
// events (the preview scenario manager registers itself at start) and tells them of the versions of file assets
// in the projects (the workspaces workspaceNames of versionManager), looked at on its schedule: initialize for a
// version first seen (and, for a handler that registers later, for every version known), refresh for a new version
// of an asset, shutdown when the project has none any more (checked in or dropped).
package atg.userprofiling.preview;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.service.scheduler.Schedulable;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.VersionManager;
import atg.versionmanager.Workspace;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PreviewableAssetManager extends GenericService implements Schedulable
{
  List<PreviewableAssetHandler> mHandlers = new ArrayList<PreviewableAssetHandler>();
  VersionManager mVersionManager;
  String[] mWorkspaceNames = new String[0];
  Scheduler mScheduler;
  Schedule mSchedule;
  /** "workspace asset" -> the version the handlers were told of last */
  Map<String, AssetVersion> mVersions = new LinkedHashMap<String, AssetVersion>();

  public VersionManager getVersionManager() { return mVersionManager; }
  public void setVersionManager(VersionManager p) { mVersionManager = p; }
  public String[] getWorkspaceNames() { return mWorkspaceNames; }
  public void setWorkspaceNames(String[] p) { mWorkspaceNames = p == null ? new String[0] : p; }
  public Scheduler getScheduler() { return mScheduler; }
  public void setScheduler(Scheduler p) { mScheduler = p; }
  public Schedule getSchedule() { return mSchedule; }
  public void setSchedule(Schedule p) { mSchedule = p; }

  public void doStartService() throws ServiceException {
    if (mScheduler != null && mSchedule != null)
      mScheduler.addScheduledJob(new ScheduledJob("PreviewableAssets", "Tells the preview handlers of project versions",
                                                  getAbsoluteName(), mSchedule, this, ScheduledJob.SCHEDULER_THREAD));
  }

  public synchronized void addHandler(PreviewableAssetHandler pHandler) {
    if (mHandlers.contains(pHandler)) return;
    mHandlers.add(pHandler);
    for (AssetVersion v : mVersions.values()) tell(pHandler, v, 0);
  }

  public synchronized List<PreviewableAssetHandler> getHandlers() {
    return new ArrayList<PreviewableAssetHandler>(mHandlers);
  }

  public void performScheduledTask(Scheduler pScheduler, ScheduledJob pJob) { update(); }

  /** Compares the projects' file versions with those told last and tells every handler of the changes. */
  public synchronized void update() {
    Map<String, AssetVersion> now = new LinkedHashMap<String, AssetVersion>();
    try {
      for (String name : mWorkspaceNames) {
        Workspace ws = mVersionManager == null ? null : mVersionManager.getWorkspaceByName(name);
        if (ws != null)
          for (Object o : new ArrayList(ws.getWorkingVersions()))
            if (((AssetVersion) o).getVirtualFile() != null) now.put(name + " " + ((AssetVersion) o).getAsset().getName(), (AssetVersion) o);
      }
    }
    catch (Exception e) {
      if (isLoggingError()) logError("cannot read the projects' versions", e);
      return;
    }
    for (Map.Entry<String, AssetVersion> e : mVersions.entrySet())
      if (!now.containsKey(e.getKey())) for (PreviewableAssetHandler h : mHandlers) tell(h, e.getValue(), 2);
    for (Map.Entry<String, AssetVersion> e : now.entrySet()) {
      AssetVersion old = mVersions.get(e.getKey());
      if (old != e.getValue()) for (PreviewableAssetHandler h : mHandlers) tell(h, e.getValue(), old == null ? 0 : 1);
    }
    mVersions = now;
  }

  /** 0 initialize, 1 refresh, 2 shutdown */
  void tell(PreviewableAssetHandler pHandler, AssetVersion pVersion, int pWhat) {
    try {
      if (pWhat == 0) pHandler.initialize(pVersion);
      else if (pWhat == 1) pHandler.refresh(pVersion);
      else pHandler.shutdown(pVersion);
    }
    catch (RuntimeException e) {
      if (isLoggingError()) logError("preview handler " + pHandler + " failed on " + pVersion, e);
    }
  }
}
