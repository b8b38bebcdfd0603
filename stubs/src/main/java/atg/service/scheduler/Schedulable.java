// Stand-in for the host's atg.service.scheduler.Schedulable: the task a scheduled job runs.
package atg.service.scheduler;

public interface Schedulable {
  void performScheduledTask(Scheduler pScheduler, ScheduledJob pJob);
}
