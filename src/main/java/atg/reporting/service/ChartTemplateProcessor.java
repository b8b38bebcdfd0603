package atg.reporting.service;

import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.md.Cube;
import atg.md.DimensionQuery;
import atg.md.Domain;
import atg.md.Expression;
import atg.md.ExpressionBuilder;
import atg.md.HierarchyQuery;
import atg.md.MDException;
import atg.md.MemberQuery;
import atg.md.Projection;
import atg.md.Space;
import atg.md.VariableDefinition;
import atg.nucleus.GenericService;
import atg.reporting.chart.Chart;
import atg.reporting.chart.ChartMetaData2;
import atg.reporting.dataset.Dataset;
import atg.reporting.dataset.DatasetMapping;
import atg.reporting.dataset.DatasetValue;
import atg.reporting.dataset.Mapper;
import atg.reporting.service.md.DatasetDomainService;
import atg.reporting.template.ChartTemplate;
import atg.reporting.template.CollageTemplate;
import atg.reporting.template.Frequency;
import atg.reporting.template.TimePeriod;
import atg.reporting.template.TimeValue;
import atg.service.registry.Descriptor;
import atg.service.registry.Registry;
import atg.service.registry.RegistryException;
import atg.service.scheduler.Schedulable;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.transaction.TransactionManager;

/**
 * This Service runs a scheduled chart template and saves the resulting chart.
 */

public class ChartTemplateProcessor extends GenericService implements Schedulable{
  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/ChartTemplateProcessor.java#2 $$Change: 651448 $";
  //-------------------------------------
  /**
   * Extension of saved charts.
   */
  public static final String SER_EXTENSION = ".ser";

  /**
   * Reference to the controlling ChartTemplateScheduler.
   */
  ChartTemplateScheduler mChartTemplateScheduler;

  String mTemplatePathname;

  /**
   * The full pathname of the chart.
   */
  String mChartPathname;

  /** Reference to the job being run (if this is a scheduled job.) This can
   *  be used to get metadata about the job schedule. */
  ScheduledJob mScheduledJob;

  /**
   * The last job time.
   */
  Long mTime;

  /**
   * The lower bound of the time window. It is set by setCalendarTimes, read by the keep expression
   * and getDateName, and shared with the chart meta data.
   */
  Calendar mGreaterThanOrEqualTo = null;

  Calendar mLessThanOrEqualTo = null;

  /**
   * The dataset being projected, set on each pass in performScheduledTask.
   */
  String mCurrentDataset;

  /**
   * Source of variable names and variable meta data keys.
   */
  int mVariableIndex = 0;

  public static final String DELIMITER = "-";
  //-------------------------------------
  /**
   * Debug logging is always off for this service.
   */
  @Override
  public boolean isLoggingDebug() {
    return false;
  }
//-------------------------------------
  /**
   * Default constructor.
   */
  public ChartTemplateProcessor() {
  }

  //-------------------------------------
  /**
   * Constructor.
   */
  public ChartTemplateProcessor(ChartTemplateScheduler pScheduler, String pPathname) {
    mChartTemplateScheduler = pScheduler;
    mTemplatePathname = pPathname;
  }
  //-------------------------------------
  /**
   * Accessor for the mChartTemplateScheduler property.
   */
  public ChartTemplateScheduler getTemplateScheduler() {
    return mChartTemplateScheduler;
  }
  //-------------------------------------
  /**
   * Setter for the mChartTemplateScheduler property.
   */
  public void setTemplateScheduler(ChartTemplateScheduler pTemplateScheduler) {
    mChartTemplateScheduler = pTemplateScheduler;
  }
  //-------------------------------------
  /**
   * Accessor for the mTemplate property.
   */
  public String getTemplate() {
    return mTemplatePathname;
  }
  //-------------------------------------
  /**
   * Setter for the mTemplate property.
   */
  public void setTemplate(String pTemplate) {
    mTemplatePathname = pTemplate;
  }
  //-------------------------------------
  /**
   * run the template now.
   */
  public String runNow() {
    // With no job, buildMetaDataMap uses the current time and writes no "schedule" entry.
    // mChartPathname is reassigned when a chart is built and cleared when building it fails.
    performScheduledTask(null, null);
    return mChartPathname;
  }
  //-------------------------------------
  /**
   * Run the report.
   */
  public void performScheduledTask(Scheduler pScheduler, ScheduledJob pJob){
    // Stored first because buildMetaDataMap reads it to choose between the job's last job time and
    // the current time.
    mScheduledJob = pJob;
    if(isLoggingDebug()){
      System.out.println("Processing chart " + mTemplatePathname);
    }
    Space space = null;
    List<Space> spaces = new ArrayList<Space>();
    TransactionDemarcation td = new TransactionDemarcation();
    // The domain must be a DatasetDomainService. The cast happens before the try, so another
    // domain type fails before any transaction begins.
    TransactionManager tm =  ((DatasetDomainService)mChartTemplateScheduler.getDomain()).getTransactionManager();
    try{
      td.begin(tm, TransactionDemarcation.REQUIRED);

      Registry templateRegistry = mChartTemplateScheduler.getTemplateRegistry();
      Descriptor desc = null;
      Object o = templateRegistry.getItem(mTemplatePathname);
      if(o != null){

        if(o instanceof ChartTemplate){
          ChartTemplate chartTemplate = (ChartTemplate)o;
          chartTemplate.setPathname(mTemplatePathname);
          desc = templateRegistry.getDescriptor(mTemplatePathname);
          chartTemplate.setTemplateDescriptor(desc);
          Domain domain = mChartTemplateScheduler.getDomain();
          if(domain != null){
            // Collect the distinct dataset names of the template values.
            Map datasets = new HashMap();
            List values = chartTemplate.getValues();
            Iterator itr = values.iterator();
            while(itr.hasNext()){
              DatasetValue dsv = (DatasetValue)itr.next();
              if(dsv != null){
                String datasetName = dsv.getDataset();
                // Used as a set with null values. A repeated name leaves one entry, and a null
                // dataset name can become a key; it is skipped when projecting.
                if(datasets.get(datasetName) == null)
                  datasets.put(datasetName, null);
              }
            }

            if(datasets.isEmpty() == false){
              // buildMetaDataMap must run before the dataset loop. It sets mTime and the two time
              // bounds that the keep and TIMESTAMPDIFF expressions read.
              List<Cube> cubes = new ArrayList<Cube>();
              // Build the chart meta data.
              Map metaData = buildMetaDataMap(chartTemplate);
              mVariableIndex = 0;

              Set keys = datasets.keySet();

              Iterator iter = keys.iterator();
              while(iter.hasNext()){
                // addMemberQueries and addVariableDefinitions read mCurrentDataset, so it must be
                // set before they run for each dataset.
                mCurrentDataset = (String)iter.next();
                if(mCurrentDataset != null){
                  space = domain.getSpace(mCurrentDataset, null);
                  if(space != null){
                    spaces.add(space);
                    space.getSpaceMetaData();
                    // Create a projection named after the template.
                    Projection projection = space.createProjection(mTemplatePathname);
                    // All datasets write into the one metaData map, and variable keys come from
                    // the shared mVariableIndex counter.
                    if(addMemberQueries(projection, metaData, chartTemplate) == false
                       || addVariableDefinitions(projection, metaData, chartTemplate) == false){
                      mChartPathname = null;
                      return;
                    }

                    // Execute the projection.
                    Cube cube = space.project(projection);
                    cubes.add(cube);
                  }
                }
              }

              // Make up a pathname for the chart.
              mChartPathname = makePathname(chartTemplate);
              // Create meta data.
              ChartMetaData2 chartMetaData = new ChartMetaData2(mChartPathname,
                                                                metaData);
              // Counts distinct dataset names, including any whose space was not found, so it can
              // differ from cubes.size().
              chartMetaData.setCubeCount(new Integer(datasets.size()));

              // Top-N index 0 is the axis and 1 the legend, matching the -0 and -1 suffixes of the
              // time meta data keys. A top-N of -1 records nothing.
              Object o1 = chartTemplate.getAxisItem(0);
              if(o1 instanceof TimeValue){
                TimeValue value = (TimeValue)o1;
                if(value.getTopN() != (-1))
                  chartMetaData.setTopN(0, new Integer(value.getTopN()));
              }else {
                if (o1 instanceof DatasetMapping){
                  DatasetMapping value = (DatasetMapping)o1;
                  if(value.getTopN() != (-1))
                    chartMetaData.setTopN(0, new Integer(value.getTopN()));
                }
              }
              o1 = chartTemplate.getLegendItem(0);
              if(o1 instanceof TimeValue){
                TimeValue value = (TimeValue)o1;
                if(value.getTopN() != (-1))
                  chartMetaData.setTopN(1, new Integer(value.getTopN())); // index is 1 for the legend
              }else {
                if (o1 instanceof DatasetMapping){
                  DatasetMapping value = (DatasetMapping)o1;
                  if(value.getTopN() != (-1))
                    chartMetaData.setTopN(1, new Integer(value.getTopN())); // index is 1 for the legend
                }
              }

              Chart chart = new Chart(chartMetaData, cubes);
              // Save the chart for display
              Registry chartRegistry = mChartTemplateScheduler.getChartRegistry();
              // Saved under the path from makePathname. That path includes the date name, so runs
              // with different windows get separate entries.
              chartRegistry.putItem(mChartPathname, chart);

            }
          }
        }else {
          if(o instanceof CollageTemplate){
          }
        }
      }else {
        if(isLoggingError())
          logError(TemplateResources.format("missingTemplate", mTemplatePathname));
      }
    }catch(RegistryException re){
      mChartPathname = null;
      if(isLoggingError())
        logError(re);
    }catch(MDException mde){
      mChartPathname = null;
      if(isLoggingError())
        logError(mde);
    }catch(TransactionDemarcationException tce){
      if(isLoggingError())
        logError(tce);
    } finally {
      // The nested finally ends the transaction even when closing a space throws.
      try{
        for(int i = 0; i < spaces.size(); i++)
          spaces.get(i).close();
      }catch(MDException mde){
        mde.printStackTrace();
      }finally {
        try{
          td.end();
        }catch(TransactionDemarcationException tce){
          if(isLoggingError())
            logError(tce);
        }
      }
    }
  }
  //-------------------------------------
  /// Create the meta data map for the chart meta data.
  Map buildMetaDataMap(ChartTemplate pTemplate){
    Map map = new HashMap();

    // Set the schedule on the chart meta data.
    if(mScheduledJob != null){
      Schedule sched = mScheduledJob.getSchedule();
      map.put("schedule", sched);
      // A scheduled run takes its reference time from the job's last job time rather than from the
      // clock.
      mTime = new Long(mScheduledJob.getLastJobTime());
    }else {
      mTime = new Long(System.currentTimeMillis());
    }
    map.put("lastruntime", mTime);
    if(isLoggingDebug())
      System.out.println("Adding meta data lastruntime " + mTime);

    // Get the time period
    TimePeriod timePeriod = pTemplate.getTimePeriod();
    // Without a time period the bounds are not touched, and neither bound key is written.
    if(timePeriod != null){
      setCalendarTimes(timePeriod, map);
    }

    pTemplate.getFrequency();
    // Get the name of the dataset.
    List values = pTemplate.getValues();
    Iterator itr = values.iterator();
    while(itr.hasNext()){
      // Only save the dataset of the first dataset value object.
      DatasetValue dsv = (DatasetValue)itr.next();
      if(dsv == null)
        continue;
      String dataset = dsv.getDataset();
      map.put("dataset", dataset);
      if(isLoggingDebug())
        System.out.println("Adding meta data dataset " + dataset);
      break;
    }

    // Get the chart type.
    map.put("charttype", pTemplate.getChartTypeName());
    if(isLoggingDebug())
      System.out.println("Adding meta data charttype " + pTemplate.getChartTypeName());

    // Save the date with milliseconds so that we can distinquish between runs.
    String date = getDateName(pTemplate);
    if(date != null){
      map.put("date", date);
      if(isLoggingDebug())
        System.out.println("Adding meta data date " + date);
    }

    // Put the title into the meta data.
    Object obj = pTemplate.getTemplateDescriptor();
    // The descriptor was set in performScheduledTask; the cast assumes a registry Descriptor.
    if(obj != null){
      Descriptor d = (Descriptor)obj;
      map.put("title", d.getValue("title"));
      if(isLoggingDebug())
        System.out.println("Adding meta data title " + d.getValue("title"));
    }
    return map;
  }
  //-------------------------------------
  /**
   * Set the calendar times.
   */
  void setCalendarTimes(TimePeriod pTime, Map map){
    if(isLoggingDebug())
      System.out.println("setCalendarTimes("+pTime+")");

    // A null from or to time leaves that bound at the moment of this call, since a new
    // GregorianCalendar starts at the current time.
    if(pTime.isCustom()){
      mGreaterThanOrEqualTo = new GregorianCalendar();
      if(pTime.getFromTime() != null)
        mGreaterThanOrEqualTo.setTime(pTime.getFromTime());
      mLessThanOrEqualTo = new GregorianCalendar();
      if(pTime.getToTime() != null)
        mLessThanOrEqualTo.setTime(pTime.getToTime());
    }else {
      // The lower bound starts from mTime, so buildMetaDataMap must assign mTime before calling
      // this method.
      mGreaterThanOrEqualTo = new GregorianCalendar();
      // force calendar to the last run time
      mGreaterThanOrEqualTo.setTime(new Date(mTime.longValue()));
      int field = pTime.getField();
      if(isLoggingDebug())
        System.out.println("field " + field);
      int amount = pTime.getAmount();
      if(isLoggingDebug())
        System.out.println("amount " + amount);
      // Entire periods skip all of this. Only the lower bound is reset, to the last run time, and
      // mLessThanOrEqualTo keeps the value it already had.
      if(pTime.isEntire() == false){
        // To-date periods are not shifted back. The start stays in the running unit and is only
        // snapped to its beginning, e.g. month to date starts on the first of the current month.
        if(pTime.isToDate() == false){
          if(pTime.getName().equals("previousNQuarters")){
            // previousNQuarters has the user specified number of quarters. In order
            // to have our calendar setup for the correct dates we multiple calendar
            // amount by 3 (# months / quarter). Then the logic below that looks at
            // the field value will set the calendar date to be those months - N.
            amount = amount * 3;
          }
          mGreaterThanOrEqualTo.add(field, amount);
        }
        if(field == Calendar.YEAR){
          mGreaterThanOrEqualTo.set(Calendar.DAY_OF_YEAR, 1);
        } else if(field == Calendar.WEEK_OF_YEAR){
          mGreaterThanOrEqualTo.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        }else if(field == Calendar.MONTH){
          // Worked case for previousNQuarters with amount -2: amount becomes -6, so a mid-May run
          // lands in mid-November. This snaps it to October 1. The end then adds 5 months and
          // takes the last day, March 31: the two quarters before the running one.
          if(pTime.isQuarterBased()){
            int month = mGreaterThanOrEqualTo.get(Calendar.MONTH);
            // Move to the first month of the quarter.
            switch(month){
              case Calendar.JANUARY:     case Calendar.FEBRUARY:    case Calendar.MARCH:
                mGreaterThanOrEqualTo.set(Calendar.MONTH, Calendar.JANUARY);
                break;
              case Calendar.APRIL:       case Calendar.MAY:         case Calendar.JUNE:
                mGreaterThanOrEqualTo.set(Calendar.MONTH, Calendar.APRIL);
                break;
              case Calendar.JULY:        case Calendar.AUGUST:      case Calendar.SEPTEMBER:
                mGreaterThanOrEqualTo.set(Calendar.MONTH, Calendar.JULY);
                break;
              case Calendar.OCTOBER:     case Calendar.NOVEMBER:    case Calendar.DECEMBER:
                mGreaterThanOrEqualTo.set(Calendar.MONTH, Calendar.OCTOBER);
                break;
            }
          }
          mGreaterThanOrEqualTo.set(Calendar.DAY_OF_MONTH, 1);
        }
        // set() only marks fields. Reading the time resolves the pending DAY_OF_WEEK or
        // DAY_OF_YEAR change now, so the midnight settings below apply to the resolved date.
        mGreaterThanOrEqualTo.getTime(); // force a re-compute
        // Set the time to midnight
        mGreaterThanOrEqualTo.set(Calendar.HOUR_OF_DAY, 0);
        mGreaterThanOrEqualTo.set(Calendar.MINUTE, 0);
        mGreaterThanOrEqualTo.set(Calendar.SECOND, 0);
        mGreaterThanOrEqualTo.set(Calendar.MILLISECOND, 0);
        if(isLoggingDebug())
          System.out.println("mGreaterThanOrEqualTo " + mGreaterThanOrEqualTo.getTime());

        // Set less than or equal to times.
        mLessThanOrEqualTo = (Calendar)mGreaterThanOrEqualTo.clone();
        if(amount < -1)
          mLessThanOrEqualTo.add(field, ((-1)*amount)-1); // number of weeks / months ago
        if(field == Calendar.YEAR){
          mLessThanOrEqualTo.set(Calendar.DAY_OF_YEAR, mLessThanOrEqualTo.getActualMaximum(Calendar.DAY_OF_YEAR));
        } else if(field == Calendar.WEEK_OF_YEAR){
          // The Sunday start plus 6 days is the Saturday of the same week.
          mLessThanOrEqualTo.add(Calendar.DAY_OF_YEAR, 6); // number of days in a week
        }else if(field == Calendar.MONTH){
          String name = pTime.getName();
          if(name.equals("previousQuarter")){
          }
          // getActualMaximum gives 28 to 31, depending on the month the end landed in.
          mLessThanOrEqualTo.set(Calendar.DAY_OF_MONTH, mLessThanOrEqualTo.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        // Day periods end at the following midnight, so a one-day window runs midnight to
        // midnight. Every other period ends at the last millisecond of its final day. To-date and
        // other periods follow the same rule.
        if(pTime.isToDate() == false){
          if(field == Calendar.DAY_OF_YEAR){
            // set next day at midnight
            mLessThanOrEqualTo.add(Calendar.DAY_OF_YEAR, 1);
            mLessThanOrEqualTo.set(Calendar.HOUR_OF_DAY, 0);
            mLessThanOrEqualTo.set(Calendar.MINUTE, 0);
            mLessThanOrEqualTo.set(Calendar.SECOND, 0);
            mLessThanOrEqualTo.set(Calendar.MILLISECOND, 0);
          }else {
            mLessThanOrEqualTo.set(Calendar.HOUR_OF_DAY, 23);
            mLessThanOrEqualTo.set(Calendar.MINUTE, 59);
            mLessThanOrEqualTo.set(Calendar.SECOND, 59);
            mLessThanOrEqualTo.set(Calendar.MILLISECOND, 999);
          }
        }
        else {
          Calendar currentCalendar = new GregorianCalendar();
          currentCalendar.setTime(new Date(mTime.longValue()));
          if(isLoggingDebug())
            System.out.println("currentTime " + currentCalendar.getTime());

          if(field == Calendar.DAY_OF_YEAR){
            // set next day at midnight
            mLessThanOrEqualTo.add(Calendar.DAY_OF_YEAR, 1);
            mLessThanOrEqualTo.set(Calendar.HOUR_OF_DAY, 0);
            mLessThanOrEqualTo.set(Calendar.MINUTE, 0);
            mLessThanOrEqualTo.set(Calendar.SECOND, 0);
            mLessThanOrEqualTo.set(Calendar.MILLISECOND, 0);
          }else {
            mLessThanOrEqualTo.set(Calendar.HOUR_OF_DAY, 23);
            mLessThanOrEqualTo.set(Calendar.MINUTE, 59);
            mLessThanOrEqualTo.set(Calendar.SECOND, 59);
            mLessThanOrEqualTo.set(Calendar.MILLISECOND, 999);
          }
          if(isLoggingDebug())
            System.out.println("mLessThanOrEqualTo " + mLessThanOrEqualTo.getTime());
        }
        mLessThanOrEqualTo.getTime(); // force a re-compute.
      }
    }

    // The same Calendar objects the fields hold go into the meta data. Changing either field in
    // place later would also change this map, which is why getDateName works on a clone.
    map.put("greaterThanOrEqualTo", mGreaterThanOrEqualTo);
    if(isLoggingDebug())
      System.out.println("Adding meta data greaterThanOrEqualTo " + mGreaterThanOrEqualTo.getTime());
    map.put("lessThanOrEqualTo", mLessThanOrEqualTo);
    if(isLoggingDebug())
      System.out.println("Adding meta data lessThanOrEqualTo " + mLessThanOrEqualTo.getTime());
  }
  //-------------------------------------
  /**
   * Adds the member queries to the projection.
   * <br> Also adds the time period meta data to the meta data map
   * when the member queries are time based.
   */
  boolean addMemberQueries(Projection pProjection, Map pMetaData, ChartTemplate pTemplate){
    if(isLoggingDebug())
      System.out.println("Adding member query");
    try {
      ExpressionBuilder builder = pProjection.getExpressionBuilder();
      Frequency freq = pTemplate.getFrequency();
      if(isLoggingDebug())
        System.out.println("frequency " + freq);
      TimePeriod time = pTemplate.getTimePeriod();
      if(isLoggingDebug())
        System.out.println("period " + time);

      if(isLoggingDebug())
        System.out.println("axis item proceessing");
      Object o = pTemplate.getAxisItem(0);
      // With no axis item, rows are grouped by time using the dataset's mapper and the period's
      // default function. For an entire period no dimension is added at all.
      if(o == null){
        if(isLoggingDebug())
          System.out.println("object  == null");
        // No axis item: group by time using the dataset's mapper.
        String mapperName = getMapperName(mCurrentDataset);
        if(isLoggingDebug())
          System.out.println("mapperName " + mapperName);
        // Make up a temporary TimeValue
        TimeValue temp = new TimeValue();
        temp.setMapper(mapperName);
        // Use the default grouping.
        temp.setFunction(time.getDefaultFunction());
        // The tsi dimension expression returns a timestamp difference for a dimension value.
        Expression tsi = buildTimeStampDiffExpression(temp, builder);
        // This dimension query is for the purpose of grouping along this dimension.
        DimensionQuery dimQ = pProjection.createDimensionQuery();
        // Create a hierarchy query.
        HierarchyQuery hierarchyQ = dimQ.createHierarchyQuery();
        // Create a member query. The member query is for a distinct dimension value.
        MemberQuery memberQ = hierarchyQ.createMemberQuery(tsi);
        // Do this only if the time period is not entire.
        if(time != null && time.isEntire() == false){
          if(mapperName != null){
            String id = getMapperTimeKey(mapperName);
            if(id != null){
              Expression prop = builder.createPropertyExpression(id);
              Expression keepExpression = buildTimePeriodKeepExpression(builder, prop);
              memberQ.setKeepExpression(keepExpression);
            }
          }
          hierarchyQ.addMemberQuery("axisTime", memberQ);
          dimQ.addHierarchyQuery("axisTime", hierarchyQ);
          // Add the dimension query to the projection.
          pProjection.addDimensionQuery("axisTime", dimQ);
        }
      }else {
        // Create a property expression for the time stamp diff function.
        // Because the user selected the timestamp diff function the dataset
        // mapping is a date / time one.
        if(o instanceof TimeValue){
          if(isLoggingDebug())
            System.out.println("object instanceof TimeValue");
          TimeValue timeValue = (TimeValue)o;

          String mapperName = getMapperName(mCurrentDataset);
          if(isLoggingDebug())
            System.out.println("mapperName " + mapperName);
          // This writes the current dataset's mapper into the template's own TimeValue,
          // overwriting it on each dataset pass. buildTimeStampDiffExpression reads it back, so it
          // must be set first.
          timeValue.setMapper(mapperName);
          // The tsi dimension expression returns a timestamp difference for a dimension value.
          Expression tsi = buildTimeStampDiffExpression(timeValue, builder);

          // This dimension query is for the purpose of grouping along this dimension.
          DimensionQuery dimQ = pProjection.createDimensionQuery();
          // Create a hierarchy query.
          HierarchyQuery hierarchyQ = dimQ.createHierarchyQuery();
          // Create a member query. The member query is for a distinct dimension value.
          MemberQuery memberQ = hierarchyQ.createMemberQuery(tsi);
          // Do this only if the time period is not entire.
          if(time != null && time.isEntire() == false && mapperName != null){
            String timeKeyName = getMapperTimeKey(mapperName);
            if(timeKeyName != null){
              Expression prop = builder.createPropertyExpression(timeKeyName);
              Expression keepExpression = buildTimePeriodKeepExpression(builder, prop);
              memberQ.setKeepExpression(keepExpression);
            }
          }
          hierarchyQ.addMemberQuery("axisTime", memberQ);
          dimQ.addHierarchyQuery("axisTime", hierarchyQ);
          pProjection.addDimensionQuery("axisTime", dimQ);
          pMetaData.put("time-timestampdiff"+DELIMITER+"0", timeValue.getFunction());
          if(isLoggingDebug())
            System.out.println("Adding meta data time-timestampdiff-0 " + timeValue.getFunction());
          // Requires a time period here; time is used without a null check.
          pMetaData.put("time-timeperiod"+DELIMITER+"0", time.getName());
          if(isLoggingDebug())
            System.out.println("Adding meta data time-timeperiod-0 " + time.getName());
          pMetaData.put("amount"+DELIMITER+"timeperiod"+DELIMITER+"0", new Integer(time.getAmount()));
          if(isLoggingDebug())
            System.out.println("Adding meta data amount-timeperiod-0 " + new Integer(time.getAmount()));
        }
        else {
          if(o instanceof DatasetMapping){
            if(isLoggingDebug())
              System.out.println("object instanceof DatasetMapping");
            DatasetMapping mapping = (DatasetMapping)o;
            // create a property expression for the dataset dimension.
            Expression mappingNameProperty = builder.createPropertyExpression(mapping.getID());
            // create a dimension query.
            DimensionQuery dimQuery = pProjection.createDimensionQuery();
            // create a hierarchy query
            HierarchyQuery hQ = dimQuery.createHierarchyQuery();
            MemberQuery mQ = hQ.createMemberQuery(mappingNameProperty);
            // Do this only if the time period is not entire.
            if(time != null && time.isEntire() == false){
              String mapperName = mapping.getMapperName();
              if(mapperName != null){
                String timeKeyName = getMapperTimeKey(mapperName);
                if(timeKeyName != null){
                  Expression prop = builder.createPropertyExpression(timeKeyName);
                  Expression keepExpression = buildTimePeriodKeepExpression(builder, prop);
                  mQ.setKeepExpression(keepExpression);
                }
              }
            }
            hQ.addMemberQuery("axisItem", mQ);
            dimQuery.addHierarchyQuery("axisItem", hQ);
            pProjection.addDimensionQuery("axisItem", dimQuery);
            // Records mapper and mapping names, plus enumerated or boolean flags, under axisItem-
            // keys.
            writeMetaData(pMetaData, mapping, "axisItem");
          }
        }
      }

      if(isLoggingDebug())
        System.out.println("legend item proceessing");
      // Only the first legend item is used, as with the first axis item. Legend keys end in 1.
      o = pTemplate.getLegendItem(0);
      if(o != null){
        if(o instanceof TimeValue){
          TimeValue timeValue = (TimeValue)o;
          // Get the mapper name from the dataset
          String mapperName = getMapperName(mCurrentDataset);
          timeValue.setMapper(mapperName);
          Expression tsi = buildTimeStampDiffExpression(timeValue, builder);
          // This dimension query is for the purpose of grouping along this dimension.
          DimensionQuery dimQ = pProjection.createDimensionQuery();
          // Create a hierarchy query.
          HierarchyQuery hierarchyQ = dimQ.createHierarchyQuery();
          // Create a member query. The member query is for a distinct dimension value.
          MemberQuery memberQ = hierarchyQ.createMemberQuery(tsi);
          // Do this only if the time period is not entire.
          if(time != null && time.isEntire() == false && mapperName != null){
            String timeKeyName = getMapperTimeKey(mapperName);
            if(timeKeyName != null){
              Expression prop = builder.createPropertyExpression(timeKeyName);
              Expression keepExpression = buildTimePeriodKeepExpression(builder, prop);
              memberQ.setKeepExpression(keepExpression);
            }
          }
          hierarchyQ.addMemberQuery("legendTime", memberQ);
          dimQ.addHierarchyQuery("legendTime", hierarchyQ);
          pProjection.addDimensionQuery("legendTime", dimQ);
          pMetaData.put("time-timestampdiff"+DELIMITER+"1", timeValue.getFunction());
          pMetaData.put("time-timeperiod"+DELIMITER+"1", time.getName());
          pMetaData.put("amount"+DELIMITER+"timeperiod"+DELIMITER+"1", new Integer(time.getAmount()));
        }else {
          if(o instanceof DatasetMapping){
            DatasetMapping mapping = (DatasetMapping)o;
            // create a property expression for the dataset dimension.
            Expression mappingNameProperty = builder.createPropertyExpression(mapping.getID());
            // create a dimension query.
            DimensionQuery dimQuery = pProjection.createDimensionQuery();
            // create a hierarchy query
            HierarchyQuery hQ = dimQuery.createHierarchyQuery();
            MemberQuery mQ = hQ.createMemberQuery(mappingNameProperty);
            // Do this only if the time period is not entire.
            if(time != null && time.isEntire() == false){
              String mapperName = mapping.getMapperName();
              if(mapperName != null){
                String timeKeyName = getMapperTimeKey(mapperName);
                if(timeKeyName != null){
                  Expression prop = builder.createPropertyExpression(timeKeyName);
                  Expression keepExpression = buildTimePeriodKeepExpression(builder, prop);
                  mQ.setKeepExpression(keepExpression);
                }
              }
            }
            hQ.addMemberQuery("legendItem", mQ);
            dimQuery.addHierarchyQuery("legendItem", hQ);
            pProjection.addDimensionQuery("legendItem", dimQuery);
            writeMetaData(pMetaData, mapping, "legendItem");
          }
        }
      }
      return true;
    }catch(MDException mde){
      mde.printStackTrace();
    }
    // Returns false when an MDException is printed, and any dimension queries already added
    // stay on the projection.
    return false;
  }
  //-------------------------------------
  /**
   * Retrieve the mapper name from a dataset name.
   */
  String getMapperName(String pDatasetName){
    Registry datasetRegistry = mChartTemplateScheduler.getDatasetRegistry();
    try{
      Object o = datasetRegistry.getItem(pDatasetName);
      if(o != null){
        if(o instanceof Dataset){
          Dataset dataset = (Dataset)o;
          // Returns null when the dataset is not registered, is not a Dataset, or the lookup
          // throws.
          return dataset.getMapperName();
        }
      }
    }catch(RegistryException re){
    }
    return null;
  }
  //-------------------------------------
  /**
   * Get the timestamp mapping. A mapper can have more than one column
   * of SQL type TimeStamp; only the time stamp member has a
   * DatasetMapping.isTimeKey() value of true.
   */
  String getMapperTimeKey(String pMapperName){
    Registry mapperRegistry = mChartTemplateScheduler.getMapperRegistry();
    try{
      Object o = mapperRegistry.getItem(pMapperName);
      if(o != null){
        if(o instanceof Mapper){
          Mapper mapper = (Mapper)o;
          DatasetMapping [] mappings = mapper.getMappings();
          if(mappings != null){
            // The first mapping marked as time key wins. Null is returned when there is none or
            // the lookup fails.
            for(int i=0;i<mappings.length;i++){
              DatasetMapping mapping = mappings[i];
              if(mapping.isTimeKey())
                return mapping.getID();
            }
          }
        }
      }
    }catch(RegistryException re){
    }
    return null;
  }
  //-------------------------------------
  /// In the case of enumerated and boolean we want to write mapping meta data
  /// that indicates the kind of axis or legend.
  void writeMetaData(Map pMap, DatasetMapping pMapping, String pMemberQueryName){
    Registry mapperRegistry = mChartTemplateScheduler.getMapperRegistry();
    try{
      Object o = mapperRegistry.getItem(pMapping.getMapperName());
      if(o != null){
        if(o instanceof Mapper){
          Mapper mapper = (Mapper)o;
          DatasetMapping mappings [] = mapper.getMappings();
          if(mappings != null){
            for(int i=0; i<mappings.length; i++){
              DatasetMapping dsm = mappings[i];
              String id = dsm.getID();
              // IDs match ignoring case, but the stored mappingName keeps the mapper's spelling.
              // Only the first match is written, and enumerated takes precedence over boolean.
              if(id.equalsIgnoreCase(pMapping.getID())){
                pMap.put(pMemberQueryName+"-mapperName", pMapping.getMapperName());
                pMap.put(pMemberQueryName+"-mappingName", id);
                if(dsm.isEnumerated()){
                  pMap.put(pMemberQueryName+"-enumerated", "true");
                  return;
                }else {
                  java.lang.Class clazz = dsm.getTypeClass();
                  if(clazz.equals(Boolean.class)){
                    pMap.put(pMemberQueryName+"-boolean", "true");
                  }
                  return;
                }
              }
            }
          }
        }
      }
    }catch(RegistryException re){
    }
  }
  //-------------------------------------
  /**
   * Build the TIMESTAMPDIFF function expression for a time value.
   */
  Expression buildTimeStampDiffExpression(TimeValue pTimeValue, ExpressionBuilder pBuilder){
    try {
      String timeKeyName = getMapperTimeKey(pTimeValue.getMapper());
      if(timeKeyName == null)
        return null;

      Expression [] terms = new Expression[3];
      String func = pTimeValue.getFunction();

      // Pick the timestampdiff interval.
      if(func.equals("SQL_TSI_HOUR"))
        terms[0] = ExpressionBuilder.TSI_HOUR;
      else if(func.equals("SQL_TSI_DAY"))
        terms[0] = ExpressionBuilder.TSI_DAY;
      else if(func.equals("SQL_TSI_WEEK"))
        terms[0] = ExpressionBuilder.TSI_WEEK;
      else if(func.equals("SQL_TSI_MONTH"))
        terms[0] = ExpressionBuilder.TSI_MONTH;
      else if(func.equals("SQL_TSI_QUARTER"))
        terms[0] = ExpressionBuilder.TSI_QUARTER;
      else if(func.equals("SQL_TSI_YEAR"))
        terms[0] = ExpressionBuilder.TSI_YEAR;
      // Each row's bucket is the distance, in the chosen unit, from its time key to the end of the
      // window. So mLessThanOrEqualTo must already be set.
      terms[1] = pBuilder.createPropertyExpression(timeKeyName);
      // The right side is a constant for the end of the time period.
      terms[2] = pBuilder.createConstantExpression(new Timestamp(mLessThanOrEqualTo.getTime().getTime()));
      return pBuilder.createFunctionExpression(terms, 451);
    }catch(MDException mde){
      mde.printStackTrace();
    }
    return null;
  }
  //-------------------------------------
  /**
   * Build the keep expression that bounds the dimension to the time period.
   */
  Expression buildTimePeriodKeepExpression(ExpressionBuilder pBuilder, Expression pDimensionProperty){
    try{
      // The bounds are read at call time. Rows are kept when their time key lies inside the window
      // built by setCalendarTimes.
      Expression constant = pBuilder.createConstantExpression(new Timestamp(mGreaterThanOrEqualTo.getTime().getTime()));
      Expression gte = pBuilder.createRelationalExpression(pDimensionProperty, constant, 205);

      constant = pBuilder.createConstantExpression(new Timestamp(mLessThanOrEqualTo.getTime().getTime()));
      Expression lte = pBuilder.createRelationalExpression(pDimensionProperty, constant, 204);

      // and the expressions together.
      return pBuilder.createLogicalExpression(gte, lte, 100);
    }catch(MDException mde){
      mde.printStackTrace();
    }
    return null;
  }
  //-------------------------------------
  /**
   * Add the variable definitions for the projection.
   */
  boolean addVariableDefinitions(Projection pProjection, Map pMetaData, ChartTemplate pTemplate){
    try {
      ExpressionBuilder builder = pProjection.getExpressionBuilder();
      List values = pTemplate.getValues();
      Iterator itr = values.iterator();
      while(itr.hasNext()){
        DatasetValue dsv = (DatasetValue)itr.next();
        String dataset = dsv.getDataset();
        // Values of other datasets are skipped, so each projection only gets its own dataset's
        // variables.
        if(mCurrentDataset.equals(dataset)==false)
          continue;
        String mappingName = dsv.getMappingID();
        String operation = dsv.getFunction();
        // Write the variable meta data, keyed by the variable index.
        Expression object = null;
        // mVariableIndex keeps rising across datasets in a run, so keys such as variable0- and
        // variable1- stay distinct in the shared map.
        pMetaData.put("variable"+mVariableIndex+"-datasetName", dataset);
        pMetaData.put("variable"+mVariableIndex+"-mappingName", mappingName);
        pMetaData.put("variable"+mVariableIndex+"-functionName", operation);
        pMetaData.put("variable"+mVariableIndex+"-labelName", dsv.getLabel());
        VariableDefinition varDef = null;
        if(operation.equals("total")){
          object = null;
          if(mappingName.equals("expanded_placeholder") == false)
            object = builder.createPropertyExpression(mappingName);
          varDef = pProjection.createVariableDefinition(builder.createAggregateExpression(object, 300));
        }else {
          // Builds the same aggregate as total. It differs only in the extrapolated- entry, keyed
          // by variable index, with the dataset name as value.
          if(operation.equals("extrapolatedTotal")){
            object = null;
            if(mappingName.equals("expanded_placeholder") == false)
              object = builder.createPropertyExpression(mappingName);
            varDef = pProjection.createVariableDefinition(builder.createAggregateExpression(object, 300));
            pMetaData.put("extrapolated-"+mVariableIndex, dsv.getDataset());
          }else {
            if(operation.equals("minimum")){
              varDef = pProjection.createVariableDefinition(builder.createAggregateExpression(builder.createPropertyExpression(mappingName), 303));
            }else {
              if(operation.equals("maximum")){
                varDef = pProjection.createVariableDefinition(builder.createAggregateExpression(builder.createPropertyExpression(mappingName), 304));
              }else {
                if(operation.equals("average")){
                varDef = pProjection.createVariableDefinition(builder.createAggregateExpression(builder.createPropertyExpression(mappingName), 302));
                }else {
                  if(operation.equals("sum")){
                    varDef = pProjection.createVariableDefinition(builder.createAggregateExpression(builder.createPropertyExpression(mappingName), 301));
                  }else {
                    if(operation.equals("actual")){
                      varDef = pProjection.createVariableDefinition(builder.createPropertyExpression(mappingName));
                    }
                  }
                }
              }
            }
          }
        }
        // Names join operation and index, e.g. "sum0" then "average1". The post-increment hands
        // the next variable the next index.
        pProjection.addVariableDefinition(operation+mVariableIndex++, varDef);
      }
      return true;
    }catch(MDException mde){
      mde.printStackTrace();
    }
    return false;
  }
  //-------------------------------------
  /**
   * Make up a pathname for the chart.
   * <br> In most cases the chart template will have a folder as the first partial
   * <br> of the pathname. It may also be at the root level, and this is accounted
   * <br> for in the naming algorithm.
   */
  String makePathname(ChartTemplate pTemplate){
    String pathname = pTemplate.getPathname();
    // The first character, normally the leading slash, is dropped. So index is relative to
    // rootFolder, and index+1 is the same slash in pathname.
    String rootFolder = pathname.substring(1);

    String path = "";
    String filename="";
    int index = rootFolder.indexOf("/");
    if(index == (-1)){
      rootFolder = "";
      filename = pathname;
    }
    else {
      rootFolder = rootFolder.substring(0,rootFolder.indexOf("/"));
      // keep the folder name.
      path = pathname.substring(index+1, pathname.lastIndexOf("/"));
      filename = pathname.substring(pathname.lastIndexOf("/"));
    }

    // Change the extension to ser.
    filename = filename.substring(0,filename.lastIndexOf(".")) + ".ser";

    // Append the date name to the root folder.
    String date = getDateName(pTemplate);
    // The date name goes right after the first folder, e.g. "reports/previousYear-…/sales/q.ser".
    // A root-level template gives "/previousYear-…/q.ser". A null date adds no folder.
    if(date != null)
      rootFolder += ("/" + date);

    return rootFolder + path + filename;
  }
  //-------------------------------------
  /**
   * Get the root folder name.
   */
  String getRootFolder(String pPathname){
    // "/reports/q.xml" gives "reports"; a root-level path gives "".
    String rootFolder = pPathname.substring(1);

    int index = rootFolder.indexOf("/");
    if(index == (-1)){
      return "";
    }
    else {
      return rootFolder.substring(0,rootFolder.indexOf("/"));
    }
  }
  //-------------------------------------
  /**
   * Get a name based upon the date. use the millisecond
   * which makes it easy to sort. Format is
   * Name<-N>-GTE<-END>
   *   Name - time period name such as monthToDate, previousYear etc.
   *   N - number of units, only for time periods that have one
   *   GTE - Greater than or equal to
   *   END - Less than or equal to for custom time periods, otherwise the
   *         last job time for to-date and entire time periods
   */
  String getDateName(ChartTemplate pTemplate){

    String path = null;
    Frequency freq = pTemplate.getFrequency();
    TimePeriod time = pTemplate.getTimePeriod();

    // Returns null without a time period, so neither the "date" meta data nor a date folder is
    // produced.
    if(time != null){
      // 1st item is time period name
      path = time.getName();
      // In order to facilitate unique pathnames we put the N value after the period.
      if(time.isN())
        path += (DELIMITER + time.getAmount()*(-1));
      // Second item is greater than or equal to.
      // Use a new calendar so that we don't alter the mGreaterThanOrEqualTo value
      // we stored (mGreaterThanOrEqualTo is instance var).
      if(mGreaterThanOrEqualTo != null) {
        Calendar temp = (Calendar)mGreaterThanOrEqualTo.clone();
        // For entire periods the lower bound is the last run time. It is truncated to midnight, or
        // to the hour for an hourly frequency; the frequency must be set here.
        if(time.isEntire()){
          // When the frequency is 'hour' and the timeperiod is entire, leaving
          // the hours unchanged keeps the hour of the template's scheduled time.
          if(freq.getName().equals("hour") == false)
            temp.set(Calendar.HOUR_OF_DAY, 0);
          temp.set(Calendar.MINUTE, 0);
          temp.set(Calendar.SECOND, 0);
          temp.set(Calendar.MILLISECOND, 0);
        }
        Date d = temp.getTime();
        path += (DELIMITER + d.getTime());
        // If the time period is custom we have both the gte time and the lte time.
        if(time.isCustom()){
          d = mLessThanOrEqualTo.getTime();
          path += (DELIMITER + d.getTime());
        }else {
          // Means to-date or entire
          if(time.isToDate() || time.isEntire()){
            // To-date and entire names end with the last run time truncated to the day, or to the
            // minute for hourly frequency. Runs inside that span produce the same name.
            temp = new GregorianCalendar();
            // Force the calendar to the last job time.
            temp.setTime(new Date(mTime.longValue()));
            // Hours and minutes are kept when the frequency is hour.
            if(freq.getName().equals("hour") == false){
              temp.set(Calendar.HOUR_OF_DAY, 0);
              temp.set(Calendar.MINUTE, 0);
            }
            temp.set(Calendar.SECOND, 0);
            temp.set(Calendar.MILLISECOND, 0);
            d = temp.getTime();
            path += (DELIMITER + d.getTime());
          }
        }
      }
    }
    return path;
  }
}
