package atg.ui.reporting.viewer;

/**
 * This class is a specialized subclass of DefaultNameTranslator, and is responsible
 * for the translation of B2C chart folder names.
 *
 * @see atg.ui.reporting.viewer.DefaultNameTranslator
 */
public class B2CTranslator extends DefaultNameTranslator
{
  //-------------------------------------
  // class members
  //-------------------------------------
  public static String      CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/viewer/B2CTranslator.java#2 $$Change: 651448 $";
  /**
   *  The name of the B2C folder.
   **/
  public static final String B2C="B2C";

  /**
   * Translates chart folder names into localized strings.
   *
   * @param pName The name to translate.
   * @return the localized chart folder name.
   */
  public String getTranslatedName(String pName) {
    // The match ignores case, so "b2c" and "B2C" both map to the folder name set through
    // setFolderName. Any other name is returned unchanged. A null name throws
    // NullPointerException.
    if (pName.equalsIgnoreCase("B2C")){
      return mFolderName;
    }
    else{
      return pName;
    }
  }


  public String getTranslatedLongName(String pName) {
    return pName;
  }


}
