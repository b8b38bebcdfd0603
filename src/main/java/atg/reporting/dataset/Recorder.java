package atg.reporting.dataset;

/**
 * <code>Recorder</code> is the basic interface for anything that wants to
 * write data.
 */
public interface Recorder
{

  /**
   * Interface fields are implicitly static and final, so every implementor sees this same
   * constant.
   */
  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/dataset/Recorder.java#2 $$Change: 651448 $";

  /**
   * @param pRecord - a generic container
   */
  public void record(Object pRecord);
}
