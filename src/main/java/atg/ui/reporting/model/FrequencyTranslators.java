package atg.ui.reporting.model;

import atg.ui.reporting.ReportingResources;
import atg.ui.reporting.viewer.NameTranslator;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Registry of NameTranslators keyed both by "frequency<i>" and by every folder prefix configured
 * for index i. It is filled once, when the class loads.
 */
public class FrequencyTranslators
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/model/FrequencyTranslators.java#2 $$Change: 651448 $";

  // Frequency names
  public static final String FREQUENCY = "frequency";

  //------------------------------------

  static public Map	sTranslators = new HashMap();

  //-------------------------------
  // Static initialization
  static
  {
    String currElement, translatorClass, name;

    // Create a translator for each frequency index
    for (int i = 0;;i++)  {
      // Instantiate an instance of the translator
      NameTranslator translator = null;
      translatorClass = ReportingResources.getString(
                                              "frequencyTranslatorClass" + i);

      // The first index with no "frequencyTranslatorClass<i>" resource ends the scan, so
      // translator indexes must be consecutive from 0.
      if (ReportingResources.getString("frequencyTranslatorClass" + i) == null)  {
        break;
      }

      // The configured class must implement NameTranslator and have a public no-argument
      // constructor.
      try {
        Class translatorClassObj = Class.forName(translatorClass);
        translator = (NameTranslator) translatorClassObj.newInstance();
      } catch (Exception e) { 
          // If basic instantiatio fails, log stacktrace and continue
          e.printStackTrace();
          continue;
      }

      // Init the translator with the required parameters
      translator.setFrequencyIndex(i);
      translator.setFolderName(ReportingResources.getString(
                                                       "frequencyFolderName" + i));
      translator.setDefaultTimePeriod(ReportingResources.getString(
                                             "frequencyDefaultTimePeriod" + i));

      //Store this translator for each folder it has
      for (int j = 0;;j++)  {
        //Get next element
        currElement = ReportingResources.getString(FREQUENCY + j +
                                                   "BeginsWith" + i);
        // Folder prefixes are read as "frequency<j>BeginsWith<i>". They stop at the first missing
        // j for this translator.
        if (ReportingResources.getString(FREQUENCY + j +
                                           "BeginsWith" + i) == null)  {
          break;
        }

        // The prefix at j = 0 doubles as the translator's frequency name.
        if (j == 0)	{
          // The name for this frequency index is the first folder begins with identifier
          translator.setFrequencyName(currElement);
        }

        // A prefix shared by two indexes keeps only the translator that was registered last.
        sTranslators.put(currElement, translator);
      }

      // Store the translator for each frequency index name
      sTranslators.put(FREQUENCY + i, translator);
    }
  }

  //------------------------------------
  /**
   * This method converts the folders of the path to their display names
   */
  public static String translatePathToDisplayNames(String pPath)
  {
    // Variables
    String name, displayPath;
    StringTokenizer st;

    // Init vars
    displayPath = "";
    // StringTokenizer skips empty segments, so "/a//b" and "a/b" tokenize the same way. An empty
    // path returns "/".
    st = new StringTokenizer(pPath, "/");

    while (st.hasMoreTokens())   {
      name = (String) st.nextElement();

      // A segment that is a translator key also consumes the segment after it, and both go through
      // the same translator.
      if (sTranslators.containsKey(name)) {
        NameTranslator translator = (NameTranslator) sTranslators.get(name);
        displayPath += "/" + translator.getTranslatedName(name);

        if (st.hasMoreTokens())	{
          displayPath += "/" + translator.getTranslatedName((String) st.nextElement());
        }
      } else {
          // Segments that are not translator keys are copied unchanged.
          displayPath += "/" + name;
      }
    }

    return displayPath.length() == 0 ? "/" : displayPath;
  }

  //------------------------------------
  /**
   * This method converts the path to a frequency name
   */

  public static String translateFolderNameToFrequency(String pPath)
  {
    String rootDirName = getRootFolderName(pPath);

    String frequency = null;

    // Returns null when the first folder of the path is not a registered key.
    if (sTranslators.containsKey(rootDirName)) {
      NameTranslator translator = (NameTranslator) sTranslators.get(rootDirName);
      frequency = translator.getFrequencyName();
    }

    return frequency;
  }

  //------------------------------------
  /**
   * This method converts the path to a time period name
   */

  public static String translateFolderNameToTimePeriod(String pPath)
  {
    String rootFolderName = getRootFolderName(pPath);

    String timePeriod = null;

    // Returns null when the first folder of the path is not a registered key.
    if (sTranslators.containsKey(rootFolderName)) {
      NameTranslator translator = (NameTranslator) sTranslators.get(rootFolderName);
      timePeriod = translator.getDefaultTimePeriod();
    }

    return timePeriod;
  }

  //------------------------------------
  /**
   * Private method to get the root folder name (first folder along path)
   */

  private static String getRootFolderName(String pPath)  {
    //Get the top level folder name
    String rootDirName = pPath;

    // "/" on its own, or a path without a leading slash, is returned unchanged. For example,
    // "/daily/x" yields "daily" and "/daily" yields "daily".
    if (pPath.startsWith("/") && pPath.length() > 1)  {
      rootDirName = pPath.substring(1);
      int index = rootDirName.indexOf("/");

      if (index >= 0)  {
        rootDirName = rootDirName.substring(0, index);
      }
    }

    return rootDirName;
  }
}
