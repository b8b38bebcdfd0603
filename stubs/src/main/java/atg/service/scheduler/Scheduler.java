// Stand-in for the host's atg.service.scheduler.Scheduler: runs each added ScheduledJob on its Schedule from
// a daemon thread, calling the job's Schedulable directly; jobs are removed by the id addScheduledJob gave.
package atg.service.scheduler;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each job is run from one daemon thread. A job with the reused-thread method gets a new thread
 * for every run, and a run is skipped while the last one is still going. The host's scheduler
 * instead keeps reusing one thread for such a job.
 */
public class Scheduler extends GenericService {
  final Map<Integer, ScheduledJob> mJobs = new LinkedHashMap<>();
  int mNextId;
  Thread mThread;
  boolean mStopped;

  public synchronized int addScheduledJob(ScheduledJob pJob) {
    pJob.mJobId = mNextId++;
    Schedule s = pJob.getSchedule();
    long now = System.currentTimeMillis();
    pJob.mNextJobTime = s == null ? -1 : s.getNextJobTime(s.mustKnowFirstTime() ? now : -1);
    if (pJob.mNextJobTime < 0) return pJob.mJobId;
    mJobs.put(pJob.mJobId, pJob);
    if (isLoggingDebug()) logDebug("added job " + pJob + ", first run at " + new java.util.Date(pJob.mNextJobTime));
    if (mThread == null) {
      mStopped = false;
      mThread = new Thread(this::runJobs, "Scheduler " + (getAbsoluteName() == null ? "" : getAbsoluteName()));
      mThread.setDaemon(true);
      mThread.start();
    }
    notifyAll();
    return pJob.mJobId;
  }

  public synchronized void removeScheduledJob(int pJobId) {
    mJobs.remove(pJobId);
    notifyAll();
  }

  public synchronized ScheduledJob getScheduledJob(int pJobId) { return mJobs.get(pJobId); }

  public synchronized List<ScheduledJob> getScheduledJobs() { return new ArrayList<>(mJobs.values()); }

  public synchronized void doStopService() throws ServiceException {
    mStopped = true;
    mThread = null;
    notifyAll();
  }

  void runJobs() {
    while (true) {
      ScheduledJob due = null;
      synchronized (this) {
        if (mStopped || mThread != Thread.currentThread()) return;
        long now = System.currentTimeMillis(), first = Long.MAX_VALUE;
        for (ScheduledJob j : mJobs.values()) {
          if (j.mNextJobTime <= now) { due = j; break; }
          first = Math.min(first, j.mNextJobTime);
        }
        if (due == null) {
          try { wait(first == Long.MAX_VALUE ? 0 : first - now); } catch (InterruptedException e) { return; }
          continue;
        }
        due.mLastJobTime = now;
        due.mNextJobTime = due.getSchedule().getNextJobTime(now);
        if (due.mNextJobTime <= now)
          mJobs.remove(due.mJobId);
      }
      run(due);
    }
  }

  void run(ScheduledJob pJob) {
    Runnable task = () -> {
      try { pJob.getSchedulable().performScheduledTask(this, pJob); }
      catch (Throwable t) { logError("scheduled job " + pJob + " failed", t); }
      finally { pJob.mRunning = false; }
    };
    if (pJob.getThreadMethod() == ScheduledJob.SCHEDULER_THREAD) { pJob.mRunning = true; task.run(); return; }
    if (pJob.getThreadMethod() == ScheduledJob.REUSED_THREAD && pJob.mRunning) {
      if (isLoggingWarning()) logWarning("job " + pJob + " still running, this run is skipped");
      return;
    }
    pJob.mRunning = true;
    Thread t = new Thread(task, pJob.getJobName());
    t.setDaemon(true);
    t.start();
  }
}
