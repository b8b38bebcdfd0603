/*
 * Describes a report time period: a name, display texts, a type code, allowed time value names, a
 * field and amount, a default function and optional start and end timestamps. The type code drives
 * the isN, isToDate, isEntire and isCustom checks, and ChartTemplate reads the name back through
 * getTimePeriodName.
 */
package atg.reporting.template;

import java.io.Serializable;
import java.sql.Timestamp;

public class TimePeriod implements Serializable, Cloneable {

  /**
   * The serialVersionUID is the version of the class used when
   * serializing and deserializing object instances.
   */
  static final long serialVersionUID = -4867107902012820165L;

  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/template/TimePeriod.java#2 $$Change: 651448 $";

  /**
   * These codes are what setType expects; since mType defaults to 0, a new instance counts as
   * TIME_PERIOD and every is-check below returns false.
   */
  public static final int TIME_PERIOD = 0;
  public static final int TIME_PERIOD_N = 1;
  public static final int TIME_PERIOD_TO_DATE = 2;
  public static final int TIME_PERIOD_ENTIRE = 3;
  public static final int TIME_PERIOD_CUSTOM = 4;

  String mName;

  public TimePeriod(){
  }

  public TimePeriod(String pName){
    mName = pName;
  }

  public void setName(String pName){
    mName = pName;
  }

  public String getName(){
    return mName;
  }

  /**
   * Matches three exact, case-sensitive names; it throws NullPointerException when no name was
   * set, as after the no-argument constructor.
   */
  public boolean isQuarterBased(){
    if (mName.equals("previousQuarter") || 
        mName.equals("previousNQuarters") ||
        mName.equals("quarterToDate")){
      return true;
    }
    return false;
  }

  String mDisplayName;

  public void setDisplayName(String pDisplayName){
    mDisplayName = pDisplayName;
  }

  public String getDisplayName(){
    return mDisplayName;
  }

  int mType;

  public void setType(int pType){
    mType = pType;
  }

  public int getType(){
    return mType;
  }

  public boolean isN(){
    return (mType == TIME_PERIOD_N);
  }

  /**
   * Custom periods also count as to-date: with type 4 both isToDate and isCustom return true,
   * while type 2 makes only isToDate true.
   */
  public boolean isToDate(){
    return ((mType == TIME_PERIOD_TO_DATE) || isCustom());
  }

  public boolean isEntire(){
    return (mType == TIME_PERIOD_ENTIRE);
  }

  public boolean isCustom(){
    return (mType == TIME_PERIOD_CUSTOM);
  }

  String mPreviousDisplayName;

  public void setPreviousDisplayName(String pPreviousDisplayName){
    mPreviousDisplayName = pPreviousDisplayName;
  }

  public String getPreviousDisplayName(){
    return mPreviousDisplayName;
  }

  String[] mAllowedValues;

  public void setAllowedValues(String[] pAllowedValues){
    mAllowedValues = pAllowedValues;
  }

  public String[] getAllowedValues(){
    return mAllowedValues;
  }

  /**
   * Scans the allowed names in order and returns true at the first equal one; setAllowedValues
   * must be called first, since a null array throws NullPointerException, and a null argument
   * never matches.
   */
  public boolean isAllowed(String pTimeValue){
    for (int index = 0; index < mAllowedValues.length; index++){
      if (mAllowedValues[index].equals(pTimeValue)){
        return true;
      }
    }
    return false;
  }

  int mField;

  public void setField(int pField){
    mField = pField;
  }

  public int getField(){
    return mField;
  }

  int mAmount;

  public void setAmount(int pAmount){
    mAmount = pAmount;
  }

  public int getAmount(){
    return mAmount;
  }

  String mDefaultFunction;

  public void setDefaultFunction(String pDefaultFunction){
    mDefaultFunction = pDefaultFunction;
  }

  public String getDefaultFunction(){
    return mDefaultFunction;
  }

  Timestamp mFromTime = null;

  public void setFromTime(Timestamp pTimestamp){
    mFromTime = pTimestamp;
  }

  public Timestamp getFromTime(){
    return mFromTime;
  }

  Timestamp mToTime = null;

  public void setToTime(Timestamp pTimestamp){
    mToTime = pTimestamp;
  }

  public Timestamp getToTime(){
    return mToTime;
  }

  /**
   * Object.clone copies fields one by one, so the copy shares the Timestamp objects and the
   * allowed-values array with the original; changing them through one object affects the other.
   */
  public Object clone(){
    try {
      return super.clone();
    } 
    catch (CloneNotSupportedException e){
      return null;
    }
  }

  public String toString(){
    if (mDisplayName != null){
      return mDisplayName;
    }
    return mName;
  }
}
