// Stand-in for the host's atg.service.scheduler.Schedule: when a scheduled job runs next.
package atg.service.scheduler;

public interface Schedule {
  /** The next time (ms) the job runs after pLastOccurrenceTime (-1 for the first time), or -1 for never. */
  long getNextJobTime(long pLastOccurrenceTime);

  /** True if the scheduler must pass the job's start time instead of -1 for the first occurrence. */
  boolean mustKnowFirstTime();

  String scheduleString();
}
