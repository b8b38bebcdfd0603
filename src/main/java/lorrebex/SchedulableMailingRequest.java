package lorrebex;

import atg.service.scheduler.Schedulable;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;

/**
 * Mailing request that runs on a Scheduler according to its Schedule instead of immediately.
 */
public class SchedulableMailingRequest extends MailingRequest implements Schedulable {
  // -------------------------------------
  // Class version string

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/release/DSSJ2EEDemo/src/lorrebex/SchedulableMailingRequest.java#2 $$Change: 651448 $";
  
    // The schedule
	protected Schedule mSchedule;
	
	// The scheduler
	protected Scheduler mScheduler;
  
  // -------------------------------------
  // Member variables

	/**
	 * The job ID returned by the scheduler
	 */
	int mJobId = -1;
	  
  // -------------------------------------
  // Schedulable interface methods

	// The scheduler calls this method when the job needs to be run - we run the mailing request
	public void performScheduledTask(Scheduler pScheduler, ScheduledJob pJob) {
		// Called on every trigger of the schedule, so one request may send its mailing many times.
		runMailingRequest();
	}

	// Gets the schedule
	public Schedule getSchedule() {
		return mSchedule;
	}
	
	// Sets the schedule
	public void setSchedule(Schedule pSchedule) {
		mSchedule = pSchedule;		
	}
	
	// Gets the scheduler
	public Scheduler getScheduler() {
		return mScheduler;
	}
	
	// Sets the scheduler
	public void setScheduler(Scheduler pScheduler) {
		mScheduler = pScheduler;
	}
	
	// -------------------------------------
	  // Methods
	  
	  /**
	   * This method is overridden because we do not run the mailing request immediately
	   * when it is started - rather we add the request to the scheduler
	   */
	  @Override
	  public void startMailingRequest () {
      // Without a scheduler or schedule, nothing is added and mJobId stays -1, so
      // stopMailingRequest will also do nothing.
      if (mScheduler == null || mSchedule == null)
        return;

	    // add a new scheduled job for this request
	    ScheduledJob job = new ScheduledJob(
	      "ScheduledMailingRequest", 
	      "Sends targeted email",
	      getAbsoluteName(),
	      mSchedule,
	      this, 
	      3);
      
	    // The job ID is kept so that stopMailingRequest can remove this exact job.
	    mJobId = mScheduler.addScheduledJob(job);		
	  }	
	  
	  @Override
	  public void stopMailingRequest () {
	    // -1 means no job was ever added for this request.
	    if (mScheduler == null || mJobId == -1)
	      return;
	    
	    mScheduler.removeScheduledJob (mJobId);
	  }
}
