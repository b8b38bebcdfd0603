/*
 * Describes a named report frequency: its display text, the scheduler Schedule that drives runs, a
 * default time period name, a time index and an image resource. Template.getSchedule and
 * Template.getFrequencyName read the schedule and name from here whenever a template has a
 * Frequency set.
 */
package atg.reporting.template;

import atg.service.scheduler.Schedule;

import java.io.Serializable;

public class Frequency implements Serializable {

  /**
   * The serialVersionUID is the version of the class used when
   * serializing and deserializing object instances.
   */
  static final long serialVersionUID = -1377923613716362870L;

  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/template/Frequency.java#2 $$Change: 651448 $";

  /**
   * Leaves every field null or 0 until the setters are called.
   */
  public Frequency(){
  }

  public Frequency(String pName){
    setName(pName);
  }

  String mName;

  public void setName(String pName){
    mName = pName;
  }

  public String getName(){
    return mName;
  }

  String mDisplayName;

  public void setDisplayName(String pDisplayName){
    mDisplayName = pDisplayName;
  }

  public String getDisplayName(){
    return mDisplayName;
  }

  protected Schedule mSchedule;

  public void setSchedule(Schedule pSchedule){
    mSchedule = pSchedule;
  }

  public Schedule getSchedule(){
    return mSchedule;
  }

  /**
   * Holds a time period name as a String, not a TimePeriod object.
   */
  protected String mDefaultTimePeriod;

  public void setDefaultTimePeriod(String pDefaultTimePeriod){
    mDefaultTimePeriod = pDefaultTimePeriod;
  }

  public String getDefaultTimePeriod(){
    return mDefaultTimePeriod;
  }

  int mTimeIndex;

  public void setTimeIndex(int pTimeIndex){
    mTimeIndex = pTimeIndex;
  }

  public int getTimeIndex(){
    return mTimeIndex;
  }

  String mImageResource;

  public void setImageResource(String pImage){
    mImageResource = pImage;
  }

  public String getImageResource(){
    return mImageResource;
  }

  /**
   * Prefers the display name and falls back to the name, so it is null only when both are unset.
   */
  public String toString(){
    if (mDisplayName != null){
      return mDisplayName;
    }
    return mName;
  }
}
