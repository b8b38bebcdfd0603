// Stand-in for the host's atg.service.scheduler.ScheduledJob: a Schedulable with its Schedule, as given to the
// Scheduler. Thread methods: 1 runs on the scheduler's thread, 2 on a new thread each time, 3 on a separate
// thread but never two runs of the job at once (a run due while the last one goes on is skipped).
package atg.service.scheduler;

public class ScheduledJob {
  public static final int SCHEDULER_THREAD = 1;
  public static final int SEPARATE_THREAD = 2;
  public static final int REUSED_THREAD = 3;

  final String mJobName, mJobDescription, mSourceName;
  final Schedule mSchedule;
  final Schedulable mSchedulable;
  final int mThreadMethod;
  int mJobId = -1;
  long mLastJobTime = -1;
  long mNextJobTime = -1;
  volatile boolean mRunning;

  public ScheduledJob(String pJobName, String pJobDescription, String pSourceName, Schedule pSchedule,
                      Schedulable pSchedulable, int pThreadMethod) {
    mJobName = pJobName;
    mJobDescription = pJobDescription;
    mSourceName = pSourceName;
    mSchedule = pSchedule;
    mSchedulable = pSchedulable;
    mThreadMethod = pThreadMethod;
  }

  public String getJobName() { return mJobName; }
  public String getJobDescription() { return mJobDescription; }
  public String getSourceName() { return mSourceName; }
  public Schedule getSchedule() { return mSchedule; }
  public Schedulable getSchedulable() { return mSchedulable; }
  public int getThreadMethod() { return mThreadMethod; }
  public int getJobId() { return mJobId; }
  /** When the job last ran (ms), -1 if it has not run. */
  public long getLastJobTime() { return mLastJobTime; }
  /** When the job runs next (ms), -1 if never. */
  public long getNextJobTime() { return mNextJobTime; }

  public String toString() { return mJobName + " #" + mJobId + " (" + mSchedule + ")"; }
}
