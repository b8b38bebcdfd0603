package atg.process.filter;

import atg.nucleus.naming.ComponentName;
import atg.process.ProcessConstants;
import atg.process.ProcessExecutionContext;
import atg.service.dynamo.LangLicense;
import atg.service.util.CurrentDate;
import atg.targeting.schedule.TargetingSchedule;

import java.util.Date;
import java.util.ResourceBundle;

/**
 *  A TimeFilter matches according to whether a given targeting schedule 
 *  is active.
 **/
public class TimeFilter extends Filter
  implements ProcessConstants
{

  //---------------------------------------------------------------------------
  // static members

  // class version string
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/filter/TimeFilter.java#2 $$Change: 651448 $";

  /** The name of the resources used for this Filter object. */
  final static String MY_RESOURCE_NAME = "atg.process.ProcessResources";

  static private ResourceBundle sResourceBundle =
      ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  /** ComponentName of the CurrentDate component used to get the current
   *  time.
   **/
  static final ComponentName CURRENT_DATE_COMPONENT_NAME = 
    ComponentName.getComponentName("/atg/dynamo/service/CurrentDate");

  //---------------------------------------------------------------------------
  // member variables

  TargetingSchedule mTargetingSchedule;

  //-----------------------------------
  // Constructors
  //-----------------------------------

  /**
   *  Construct a new TimeFilter object with the given targeting schedule.
   **/
  public TimeFilter(TargetingSchedule pTargetingSchedule)
  {
    // The schedule is kept as given. evaluate, equals and toString dereference it, so it must be
    // non-null.
    mTargetingSchedule = pTargetingSchedule;
  }

  //-----------------------------------
  // Property accessors
  //-----------------------------------

  /** Return the targeting schedule for this filter. **/
  public TargetingSchedule getTargetingSchedule()
  { 
    return mTargetingSchedule; 
  }

  //---------------------------------------------------------------------------
  // Methods

  /** 
   *  Return TRUE if the given targeting schedule is active at the current
   *  time.
   **/
  @Override
  protected Filter evaluate(ProcessExecutionContext pContext) 
  {
    // The CurrentDate component is resolved on every evaluation. When it cannot be resolved, the
    // system clock is used instead.
    CurrentDate currentDate = (CurrentDate) 
      pContext.resolveName(CURRENT_DATE_COMPONENT_NAME);    
    Date date;
    if (currentDate == null)
    {
      date = new Date(System.currentTimeMillis());
    }
    else
    {
      date = currentDate.getTimeAsDate();
    }
    // The result is always the constant TRUE or FALSE, never this or null, so evaluation always
    // fully resolves a TimeFilter.
    if (getTargetingSchedule().isInSchedule(date))
    {
      return Filter.TRUE;
    }
    else
    {
      return Filter.FALSE;
    }
  }

  //---------------------------------------------------------------------------
  // other Object methods

  /** Return true if this object is equal to pObject, false otherwise. **/
  @Override
  public boolean equals(Object pObject)
  {
    if (pObject == this)
    {
      return true;
    }

    if (! (pObject instanceof TimeFilter))
    {
      return false;
    }
    TimeFilter other = (TimeFilter) pObject;
    // Equality is delegated to the schedule's own equals.
    return getTargetingSchedule().equals(other.getTargetingSchedule());
  }

  /** Return a String representation of this object. **/
  @Override
  public String toString()
  {
    return "(inSchedule " + getTargetingSchedule().toString() + ")";
  }

}
