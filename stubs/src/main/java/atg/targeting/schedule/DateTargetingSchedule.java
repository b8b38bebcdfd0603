// Stand-in for the host's date-based targeting schedule.
package atg.targeting.schedule;

public abstract class DateTargetingSchedule extends TargetingSchedule {
}
