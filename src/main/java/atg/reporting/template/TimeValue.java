/*
 * Holds the settings for one time value: name and display name, a time index, field and amount,
 * and the function, mapping and mapper names plus a top-N limit. It has no behaviour beyond
 * getters, setters and a toString that labels it for display.
 */
package atg.reporting.template;

import java.io.Serializable;

public class TimeValue implements Serializable {

  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/template/TimeValue.java#2 $$Change: 651448 $";

  public TimeValue(){
  };

  public TimeValue(String pName){
    mName = pName;
  };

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

  int mTimeIndex;

  public void setTimeIndex(int pTimeIndex){
    mTimeIndex = pTimeIndex;
  }

  public int getTimeIndex(){
    return mTimeIndex;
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

  String mFunction;

  public void setFunction(String pFunction){
    mFunction = pFunction;
  }

  public String getFunction(){
    return mFunction;
  }

  String mMapping;

  public void setMapping(String pMapping){
    mMapping = pMapping;
  }

  public String getMapping(){
    return mMapping;
  }

  String mMapper;

  public void setMapper(String pMapper){
    mMapper = pMapper;
  }

  public String getMapper(){
    return mMapper;
  }

  /**
   * Starts at -1, not 0, so an instance whose setTopN was never called reports -1.
   */
  int mTopN = -1;

  public int getTopN(){
    return mTopN;
  }

  public void setTopN(int pTopN){
    mTopN = pTopN;
  }

  /**
   * Prefers the display name and falls back to the name, as Frequency and TimePeriod do.
   */
  public String toString(){
    if (mDisplayName != null){
      return mDisplayName;
    }
    return mName;
  }
}
