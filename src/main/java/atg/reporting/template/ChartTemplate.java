package atg.reporting.template;

import atg.reporting.dataset.Dataset;
import atg.reporting.dataset.DatasetValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A chart definition built on Template. Values, axis items and legend items are kept in ordered
 * lists whose positions are only ever replaced, appended at the end or removed from the end.
 */
public class ChartTemplate extends Template implements Serializable {

  /**
   * The serialVersionUID is the version of the class used when
   * serializing and deserializing object instances.
   */
  static final long serialVersionUID = -4435653000969281104L;

  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/template/ChartTemplate.java#2 $$Change: 651448 $";

  /**
   * All charts have a type which is stored here.
   */
  ChartType mChartType;

  public ChartType getChartType() {
    return mChartType;
  }

  public void setChartType(ChartType pChartType) {
    mChartType = pChartType; 
  }

  String mChartTypeName;

  /**
   * A ChartType object, when set, takes precedence. The name stored by setChartType(String) is
   * returned only while no ChartType object is set.
   */
  public String getChartTypeName() {
    if (mChartType != null){
      return mChartType.getName();
    }
    return mChartTypeName;
  }

  /**
   * Stores only a name and leaves any ChartType object in place, so getChartTypeName keeps
   * returning that object's name.
   */
  public void setChartType(String pChartType) {
    mChartTypeName = pChartType; 
  }

  /**
   * These are the values in the chart.
   */
  List mValues = new ArrayList();

  public List getValues(){
    return mValues;
  }

  /**
   * Returns null for an index at or past the end. A negative index reaches List.get and throws.
   */
  public DatasetValue getValue(int pIndex){
    int size = mValues.size();
    if (size > pIndex){
      return (DatasetValue) mValues.get(pIndex);
    }
    return null;
  }

  /**
   * Replaces an existing slot, or appends when pIndex equals the size. Any larger index returns
   * false, so the list never has gaps: with size 3, index 3 appends and index 4 fails.
   */
  public boolean setValue(int pIndex, DatasetValue pValue){
    boolean success = false;
    int size = mValues.size();
    if (size > pIndex){
      mValues.set(pIndex, pValue);
      success = true;
    }
    else if (size == pIndex){
      success = mValues.add(pValue);
    }
    return success;
  }

  /**
   * Only the last value can be removed (pIndex == size - 1), so remaining values never shift
   * position. With size 3, only index 2 succeeds.
   */
  public boolean removeValue(int pIndex){
    boolean success = false;
    if (mValues.size() == (pIndex + 1)){
      mValues.remove(pIndex);
      success = true;
    }
    return success;
  }

  /**
   * Counts only the datasets already used by the values.
   */
  public int getDatasetCount(){
    return getDatasetCount(null);
  }

  /**
   * Return the number of datasets being used by the chart
   * @param pDataset An optional dataset that would need to be added to the
   * count
   * @return count
   */
  public int getDatasetCount(Dataset pDataset){
    // Distinct keys are counted. An empty chart with no pDataset gives 0, and a pDataset whose ID
    // is already a key adds nothing.
    Map datasets = new HashMap();
    DatasetValue value;
    for (int index = 0; index < mValues.size(); index++){
      value = (DatasetValue) mValues.get(index);
      if ( !datasets.containsKey(value.getDataset())){
        datasets.put(value.getDataset(), value);
      }
    }
    if ((pDataset != null) &&
        ( !datasets.containsKey(pDataset.getID()))){
      datasets.put(pDataset.getID(), pDataset);
    }
    return datasets.size();
  }

  /**
   * Whether values with the same dataset should be expanded into multiple
   * values in this chart.
   */ 
  boolean mExpanded = false;

  public boolean getExpanded(){
    return mExpanded;
  }

  public void setExpanded(boolean pExpanded){
    mExpanded = pExpanded;
  }

  /**
   * The time period that the chart should display.
   */ 
  TimePeriod mTimePeriod = null;

  public TimePeriod getTimePeriod(){
    return mTimePeriod;
  }

  public void setTimePeriod(TimePeriod pTimePeriod){
    mTimePeriod = pTimePeriod;
  }

  String mTimePeriodName;

  public String getTimePeriodName() {
    if (mTimePeriod != null){
      return mTimePeriod.getName();
    }
    return mTimePeriodName;
  }

  public void setTimePeriodName(String pTimePeriod) {
    mTimePeriodName = pTimePeriod; 
  }

  /**
   * Items shown along the chart axis.
   */
  List mAxisItems = new ArrayList();

  public List getAxisItems(){
    return mAxisItems;
  }

  /**
   * Same bounds rules as getValue, applied to axis items.
   */
  public Object getAxisItem(int pIndex){
    int size = mAxisItems.size();
    if (size > pIndex){
      return mAxisItems.get(pIndex);
    }
    return null;
  }

  /**
   * Same replace-or-append rule as setValue; an index past the end returns false.
   */
  public boolean setAxisItem(int pIndex, Object pObject){
    boolean success = false;
    int size = mAxisItems.size();
    if (size > pIndex){
      mAxisItems.set(pIndex, pObject);
      success = true;
    }
    else if (size == pIndex){
      success = mAxisItems.add(pObject);
    }
    return success;
  }

  /**
   * Same rule as removeValue: only the last axis item can be removed.
   */
  public boolean removeAxisItem(int pIndex){
    boolean success = false;
    if (mAxisItems.size() == (pIndex + 1)){
      mAxisItems.remove(pIndex);
      success = true;
    }
    return success;
  }

  /**
   * Items shown in the chart legend.
   */
  List mLegendItems = new ArrayList();

  public List getLegendItems(){
    return mLegendItems;
  }

  /**
   * Same bounds rules as getValue, applied to legend items.
   */
  public Object getLegendItem(int pIndex){
    int size = mLegendItems.size();
    if (size > pIndex){
      return mLegendItems.get(pIndex);
    }
    return null;
  }

  /**
   * Same replace-or-append rule as setValue; an index past the end returns false.
   */
  public boolean setLegendItem(int pIndex, Object pObject){
    boolean success = false;
    int size = mLegendItems.size();
    if (size > pIndex){
      mLegendItems.set(pIndex, pObject);
      success = true;
    }
    else if (size == pIndex){
      success = mLegendItems.add(pObject);
    }
    return success;
  }

  /**
   * Same rule as removeValue: only the last legend item can be removed.
   */
  public boolean removeLegendItem(int pIndex){
    boolean success = false;
    if (mLegendItems.size() == (pIndex + 1)){
      mLegendItems.remove(pIndex);
      success = true;
    }
    return success;
  }
}
