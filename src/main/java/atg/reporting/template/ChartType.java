/*
 * Holds the fixed description of one kind of chart: its identifying name, display text, icon,
 * editor names, axis and legend texts, how many values it supports and which options it allows.
 * Every member is a plain getter or setter with no checks, so any field may be null or still at
 * its default. ChartTemplate reads the name back through getChartTypeName, where a set ChartType
 * takes precedence over the separately stored name string.
 */
package atg.reporting.template;

import java.io.Serializable;

public class ChartType implements Serializable {
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/template/ChartType.java#2 $$Change: 651448 $";

  /**
   * The identifying name
   */
  String mName;

  /**
   * The name is the only value taken at construction and there is no no-argument constructor, so
   * every other field starts null, zero or at its declared default.
   */
  public ChartType(String pName){
    mName = pName;
  }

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

  String mIcon;

  public void setIcon(String pIcon){
    mIcon = pIcon;
  }

  public String getIcon(){
    return mIcon;
  }

  String[] mEditors;
  
  /**
   * The array reference is stored as given, so later changes to the caller's array show through
   * getEditors.
   */
  public void setEditors(String[] pEditors){
    mEditors = pEditors;
  }

  public String[] getEditors(){
    return mEditors;
  }

  String mAxisInfo;

  public void setAxisInfo(String pAxisInfo){
    mAxisInfo = pAxisInfo;
  }

  public String getAxisInfo(){
    return mAxisInfo;
  }

  String mAxisDescription;

  public void setAxisDescription(String pAxisDescription){
    mAxisDescription = pAxisDescription;
  }

  public String getAxisDescription(){
    return mAxisDescription;
  }

  String mLegendInfo;

  public void setLegendInfo(String pLegendInfo){
    mLegendInfo = pLegendInfo;
  }

  public String getLegendInfo(){
    return mLegendInfo;
  }

  String mLegendDescription;

  public void setLegendDescription(String pLegendDescription){
    mLegendDescription = pLegendDescription;
  }

  public String getLegendDescription(){
    return mLegendDescription;
  }

  int mSupportedValues = 0;

  public void setSupportedValues(int pSupportedValues){
    mSupportedValues = pSupportedValues;
  }

  public int getSupportedValues(){
    return mSupportedValues;
  }

  boolean mSupportsNonNumeric = false;

  public void setSupportsNonNumeric(boolean pSupportsNonNumeric){
    mSupportsNonNumeric = pSupportsNonNumeric;
  }

  public boolean getSupportsNonNumeric(){
    return mSupportsNonNumeric;
  }

  /**
   * Both top-N flags default to true, unlike the non-numeric flag, so a type allows top-N on axis
   * and legend unless set otherwise.
   */
  boolean mSupportsAxisTopN = true;

  public void setSupportsAxisTopN(boolean pSupportsAxisTopN){
    mSupportsAxisTopN = pSupportsAxisTopN;
  }

  public boolean getSupportsAxisTopN(){
    return mSupportsAxisTopN;
  }

  boolean mSupportsLegendTopN = true;

  public void setSupportsLegendTopN(boolean pSupportsLegendTopN){
    mSupportsLegendTopN = pSupportsLegendTopN;
  }

  public boolean getSupportsLegendTopN(){
    return mSupportsLegendTopN;
  }

  String mDefaultName;

  public void setDefaultName(String pDefaultName){
    mDefaultName = pDefaultName;
  }

  public String getDefaultName(){
    return mDefaultName;
  }

  /**
   * Uses the display name only, with no fallback to the name, so it returns null when no display
   * name was set.
   */
  public String toString(){
    return getDisplayName();
  }
}
