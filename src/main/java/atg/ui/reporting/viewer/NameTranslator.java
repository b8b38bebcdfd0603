package atg.ui.reporting.viewer;

/**
 * This interface provides the methods for translating chart folder
 * names into localized strings for a specified frequency.
 */
public interface NameTranslator
{
  //-------------------------------------
  // instance members
  //-------------------------------------
  public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/viewer/NameTranslator.java#2 $$Change: 651448 $";
  /**
   * Returns the associated frequency name.
   */
  public String getFrequencyName();

  /**
   * Sets the associated frequency name.
   */
  public void setFrequencyName(String pName);

  /**
   * Returns the associated frequency index.
   */
  public int getFrequencyIndex();

  /**
   * Sets the associated frequency index.
   */
  public void setFrequencyIndex(int pFrequencyIndex);

  /**
   * Returns the folder name.
   */
  public String getFolderName();

  /**
   * Sets the folder name.
   */
  public void setFolderName(String pFolderName);

  /**
   * Returns the default time period.
   */
  public String getDefaultTimePeriod();

  /**
   * Sets the default time period.
   */
  public void setDefaultTimePeriod(String pTimePeriod);

  /**
   * Translates the given folder name into its localized component string.
   */
  public String getTranslatedName(String pName);

  /**
   * Translates the given folder name into its localized component string for the folder description.
   */
  public String getTranslatedLongName(String pName);

}
