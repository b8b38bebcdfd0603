package atg.reporting.service;

import atg.md.Domain;
import atg.nucleus.GenericService;
import atg.nucleus.PropertyValueParseException;
import atg.nucleus.ServiceException;
import atg.reporting.template.TemplateConstants;
import atg.service.registry.Descriptor;
import atg.service.registry.DirectoryDescriptor;
import atg.service.registry.Registry;
import atg.service.registry.RegistryException;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.SchedulePropertyValueParser;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

//--------------------------------------------------------------------
//--------------------------------------------------------------------
/**
 * This component schedules the execution of chart templates.
 */

public class ChartTemplateScheduler extends GenericService implements TemplateConstants
 {
//--------------------------------------------------------------------
// Class members
//--------------------------------------------------------------------

    /**
     * Class version string
     */

    public static String CLASS_VERSION =
               "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/ChartTemplateScheduler.java#2 $$Change: 651448 $";

    /**
     * Stores template-to-job mappings.
     */

    Map mJobs = new HashMap();

    /**
     * Scheduler component.
     */

    Scheduler mScheduler;

    /**
     * References the application domain.
     */

    Domain mDomain;

    /**
     * Stores the root template registry.
     */

    Registry mTemplateRegistry;

    /**
     * Stores the root dataset registry.
     */

    Registry mDatasetRegistry;

    /**
     * Stores the root mapper registry.
     */

    Registry mMapperRegistry;

    /**
     * Stores the root chart registry.
     */

    Registry mChartRegistry;

    /**
     * TRUE if charts will be generated according to their schedule.
     */

    boolean mScheduleCharts = false;


//--------------------------------------------------------------------
// Properties
//--------------------------------------------------------------------

    /**
     * Sets the scheduler.
     */

    public void setScheduler (Scheduler pScheduler)
       {
        mScheduler = pScheduler;
       }

    /**
     * Returns the scheduler.
     */

    public Scheduler getScheduler ()
       {
        return mScheduler;
       }

    /**
     * Sets the application domain.
     */

    public void setDomain (Domain pDomain)
       {
        mDomain = pDomain;
       }

    /**
     * Returns the application domain.
     */

    public Domain getDomain ()
       {
        return mDomain;
       }

    /**
     * Sets the root template registry.
     */

    public void setTemplateRegistry (Registry pTemplateRegistry)
       {
        mTemplateRegistry = pTemplateRegistry;
       }

    /**
     * Returns the root template registry
     */

    public Registry getTemplateRegistry ()
       {
        return mTemplateRegistry;
       }

    /**
     * Sets the root dataset registry.
     */

    public void setDatasetRegistry (Registry pDatasetRegistry)
       {
        mDatasetRegistry = pDatasetRegistry;
       }

    /**
     * Returns the root dataset registry.
     */

    public Registry getDatasetRegistry ()
       {
        return mDatasetRegistry;
       }

    /**
     * Sets the root mapper registry.
     */

    public void setMapperRegistry (Registry pMapperRegistry)
       {
        mMapperRegistry = pMapperRegistry;
       }

    /**
     * Returns the root mapper registry.
     */

    public Registry getMapperRegistry ()
       {
        return mMapperRegistry;
       }

    /**
     * Sets the root chart registry.
     */

    public void setChartRegistry (Registry pChartRegistry)
       {
        mChartRegistry = pChartRegistry;
       }

    /**
     * Returns the root chart registry.
     */

    public Registry getChartRegistry ()
       {
        return mChartRegistry;
       }


    /**
     * Returns TRUE if charts will be generated according to their schedule.
     */

    public boolean getScheduleCharts ()
       {
        return mScheduleCharts;
       }


    /**
     * Specifies whether or not charts should be generated according to their
     * schedule.
     */

    public void setScheduleCharts (boolean pScheduleCharts)
       {
        mScheduleCharts = pScheduleCharts;
       }


//--------------------------------------------------------------------
// Scheduling methods
//--------------------------------------------------------------------

   /**
    * Schedules or unschedules the specified template in response to a
    * change in it's schedule.
    */

    public boolean scheduleTemplate (String pPathname, Boolean pEnable)
       {
        // see if template had been previously scheduled, if so cancel
        // that old job.

        if (mJobs.containsKey(pPathname))
           {
            // The map key is the template pathname and the value is the id the scheduler returned
            // when the job was added. The old job is removed before the enable check, so a
            // disabled template loses its job.
            Integer jobId = (Integer)mJobs.get(pPathname);
            mScheduler.removeScheduledJob(jobId);
           }

        // When not enabled, only the removal above takes effect and false is returned.
        if (pEnable)
           {
            // get the template descriptor. the schedule and enabled values
            // are stored on the descriptor rather than the template itself.

            try
               {
                // A null descriptor means nothing is registered at this path. Directory
                // descriptors are never scheduled.
                Descriptor descriptor = getTemplateRegistry().getDescriptor(pPathname);

                if (descriptor == null)
                    return false;

                // The descriptor ID, not pPathname, is what the two-argument overload schedules
                // and stores as the job-map key.
                String id = descriptor.getID();

                if (descriptor instanceof DirectoryDescriptor)
                    return false;

                String scheduledValue = (String)descriptor.getValue("schedule");

                if (scheduledValue == null)
                    return false;

                SchedulePropertyValueParser parser =
                     new SchedulePropertyValueParser();

                Schedule schedule = null;

                try
                   {
                    // The schedule text is parsed with the default locale. A parse failure is
                    // printed and the template is not scheduled.
                    schedule =
                         (Schedule)parser.parsePropertyValue(scheduledValue,
                                                             null, Locale.getDefault());
                       }

                catch (PropertyValueParseException pvpe)
                   {
                    pvpe.printStackTrace();
                    return false;
                   }

                String enabledValue = (String)descriptor.getValue("enabled");

                // Only the exact lowercase string "true" enables the template. "TRUE", "yes" or a
                // missing value leave it unscheduled, even though any earlier job was already
                // removed above.
                if (enabledValue == null || !enabledValue.equals("true"))
                    return false;

                // schedule the template to be run again.

                return scheduleTemplate(id, schedule);
               }

            catch (RegistryException re)
               {
                re.printStackTrace();
                // A registry failure returns false, the same result as "not scheduled".
                return false;
               }
           }

        // if template was previously scheduled but is now disabled, no
        // need to schedule it again.

        return false;
       }


   /**
    * Schedules the specified template to be executed at the specified time.
    */

    boolean scheduleTemplate (String pPathname, Schedule pSchedule)
       {
        // This returns true even when no scheduler is set. In that case no job is created and the
        // job map is left unchanged.
        if (isLoggingInfo())
            logInfo(TemplateResources.format("scheduling", pPathname));

        // create an runnable object to run the template.

        ChartTemplateProcessor processor =
               new ChartTemplateProcessor(this, pPathname);

        // add job to the scheduler and update job mappings.

        if (mScheduler != null)
           {
            // The job runs a ChartTemplateProcessor for this path and is registered under this
            // component's absolute name.
            ScheduledJob job = new ScheduledJob("chartTemplate",
                    TemplateResources.format("scheduledJob"),
                             getAbsoluteName(), pSchedule, processor,
                                               2);

            if (mJobs.containsKey(pPathname))
                mScheduler.removeScheduledJob((Integer)mJobs.get(pPathname));

            int jobId = mScheduler.addScheduledJob(job);

            // put replaces any job id already stored for the same key.
            mJobs.put(pPathname, new Integer(jobId));
           }

        // success.

        return true;
       }


   /**
    * Generates the specified chart at the current time.
    */

    public String generateTemplate (String pPathname)
       {
        // This does not go through the scheduler or the job map, and it logs the same "scheduling"
        // message as a scheduled run.
        if (isLoggingInfo())
            logInfo(TemplateResources.format("scheduling", pPathname));

        // run the specified template.

        ChartTemplateProcessor processor =
               new ChartTemplateProcessor(this, pPathname);
        return processor.runNow();

       }

//--------------------------------------------------------------------
// Service methods
//--------------------------------------------------------------------

   /**
    * Called when the service is started.
    */

    public void doStartService () throws ServiceException
       {
        // make sure we have a template registry.

        if (getTemplateRegistry() == null && isLoggingError())
            logError(TemplateResources.format("missingTemplateRegistry"));

        // make sure we have a chart registry.

        if (getChartRegistry() == null && isLoggingError())
            logError(TemplateResources.format("missingChartRegistry"));
        
        // Missing registries are only logged, so the service still starts. Nothing is scheduled at
        // start unless scheduleCharts is true, and then the walk begins at the registry root.
        if (isLoggingInfo())
            logInfo(TemplateResources.format("scheduleServiceStarted"));
        
        // schedule all enabled templates in the registry.
        
        if (mScheduleCharts)
            schedule("/");
       }

    /**
     * Schedule all charts starting with the specified folder. Note that this is
     * recursive and will walk all nested folders looking for charts. 
     */

     void schedule (String pPathname)
        {
         // recursively process all descriptors in the template registry.
         
         Registry registry = getTemplateRegistry();
         
         // Each recursive call has its own try block. A registry failure in one folder is printed
         // and ends that folder only, and its siblings are still processed.
         try
            {
             // Directory IDs are passed back in as pathnames, so a directory ID must be listable
             // by the registry.
             Descriptor[] descriptors =
                   registry.getDirectoriesAndDescriptors(pPathname);
             
             // A null listing is treated as an empty folder.
             if (descriptors != null) 
                {
                 for (int index=0; index<descriptors.length; index++)
                    {                         
                     Descriptor descriptor = descriptors[index];
                     String     id         = descriptor.getID();
                     
                     // The walk is depth-first: a nested folder is fully processed before the next
                     // entry in this folder.
                     if (descriptor instanceof DirectoryDescriptor)
                        {
                         // process directories recursively.
                         
                         schedule(id);
                        }
                     else
                        {
                         // get descriptor values that determine how we schedule the template.
                         
                         String scheduledValue = (String)descriptor.getValue("schedule");

                         // Any existing job for a template is replaced when it is scheduled.
                         // Templates without a schedule value are skipped silently.
                         if (scheduledValue != null)
                            {
                             SchedulePropertyValueParser parser =
                                   new SchedulePropertyValueParser();

                             Schedule schedule = null;

                             try
                                {           
                                 schedule = (Schedule)parser.parsePropertyValue(scheduledValue,
                                                                                null, Locale.getDefault());
                                }

                             catch (PropertyValueParseException pvpe) { pvpe.printStackTrace();}                          

                             String enabledValue = (String)descriptor.getValue("enabled");

                             // The same exact-lowercase "true" rule as scheduleTemplate(String,
                             // Boolean) applies here.
                             if (schedule != null && enabledValue != null && enabledValue.equals("true"))
                                 scheduleTemplate (id, schedule);
                            }
                        }
                     }
                }
            }
          
         catch (RegistryException re) { re.printStackTrace();}    
        }    
        
    /**
     * Called when the service is stopped.
     */

    public void doStopService () throws ServiceException
       {
        // Stopping removes scheduled jobs and clears the job map.
        if (mScheduler != null)
           {
            for (Object jobId : mJobs.values())
                mScheduler.removeScheduledJob((Integer)jobId);
           }
        mJobs.clear();

        if (isLoggingInfo())
            logInfo(TemplateResources.format("scheduleServiceStopped"));
       }


//--------------------------------------------------------------------
// Local methods
//--------------------------------------------------------------------

   /**
    * Schedule all charts starting with the root folder. Note that this
    * is recursive and will walk all nested folders looking for charts.
    */

    void schedule ()
       {
        // This is the same walk as at start-up, but without the scheduleCharts check.
        schedule("/");
       } 
   }
