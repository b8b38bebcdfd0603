package atg.ui.reporting.model;

import atg.service.registry.Descriptor;
import atg.service.registry.RegistryTreeObject;
import atg.ui.reporting.viewer.NameTranslator;

import java.util.StringTokenizer;

/**
 * A customized RegistryTreeObject for Reporting objects
 */
public class ReportingTreeObject extends RegistryTreeObject
{
  //---------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/model/ReportingTreeObject.java#2 $$Change: 651448 $";
    
  //---------------------------------------
  //
  // Static Members
  //
  //---------------------------------------
  

  /** Common descriptor constants **/
  public static final String DESCRIPTOR_TITLE = "title";
  public static final String DESCRIPTOR_ENABLED	= "enabled";

  /** Used for descriptor check **/
  public static final String TRUE	= "true";

  /** Either a chart template or a collage template **/
  public static final String CHART_TEMPLATE = "chartTemplate";
  public static final String COLLAGE_TEMPLATE = "collageTemplate";
  
  /**
   * A fixed serialVersionUID keeps serialized tree objects readable after recompiling.
   */
  static final long	serialVersionUID = 8821020998917695744L;

  //---------------------------------------
  //
  // Members
  //
  //---------------------------------------

  // The template tile
  String   mTitle;
  
  // Whether it is a frequency directory
  boolean  mFrequencyDirectory;
  
  // whether it is enabled
  boolean  mEnabled;

  //---------------------------------------
  //
  // Constructors
  //
  //---------------------------------------  

  /**
   * The Constructor 
   */
  public ReportingTreeObject(Descriptor pDescriptor) {
    super(pDescriptor);       
	// The title is set only when the descriptor has one, and enabled only when the value is
	// exactly "true" (case-sensitive). Otherwise both keep their defaults.
	String title = pDescriptor.getValue(DESCRIPTOR_TITLE);
	if (title != null) {
	  setTitle(title);
    }

	String enabled = pDescriptor.getValue(DESCRIPTOR_ENABLED);
	if (enabled != null && enabled.equals(TRUE)) {
	  setEnabled(true);
    }
  }

  //---------------------------------------------
  /**
   * This accesor returns the title of the TemplateInfo.
   *
   * @return the title of this tree node
   */
  public String getTitle() {
    return mTitle;
  }

  //---------------------------------------------
  /**
   * This allows the title of the TemplateInfo to be chanted.
   *
   * @param pTitle the title of this tree node
   */
  public void setTitle(String pTitle){
    mTitle = pTitle;
  }

  //---------------------------------------------
  /**
   * This allows the the a specific node to be flagged as a Frequency Directory.
   *
   * @param pFrequencyDirectory boolean to indicate whether it is a frequency directory.
   */
  public void setFrequencyDirectory(boolean pFrequencyDirectory){
    mFrequencyDirectory = pFrequencyDirectory;
  }

  //---------------------------------------------
  /**
   * This allows the the check whether it is a frequency directory.
   *
   * @return true if the object is a frequency directory
   */
  public boolean isFrequencyDirectory(){
    return mFrequencyDirectory;
  }
  
  //---------------------------------------------
  /**
   * This checks whether an object is enabled.  This is used by the filter
   *
   * @return true if enabled, false otherwise
   */
  public boolean isEnabled(){
    return mEnabled;
  }

  //---------------------------------------------
  /**
   * This allows the the setting of whether an object is enabled or not
   *
   * @param pEnabled whether the object is enabled
   */
  public void setEnabled(boolean pEnabled){
    mEnabled = pEnabled;
  }

  //---------------------------------------
  //
  // Iplemented methods
  //
  //---------------------------------------  

  /**
   * This method gets the name to use for display within the JTree
   *
   * @return the displayname for the tree object
   */
  public String getDisplayName(){
    // The name is computed once, while mDisplayName is null, and the cached value is reused
    // afterwards.
    if(mDisplayName == null){
      String name = getName();
      Object translator = null;

      //Parse the first section 
      StringTokenizer tokens = new StringTokenizer(name, "-");
      if (tokens.hasMoreTokens())  {
        String key = (String) tokens.nextElement();

        if (FrequencyTranslators.sTranslators.containsKey(key))
          translator = FrequencyTranslators.sTranslators.get(key);
      }

      if(translator != null && (translator instanceof NameTranslator)){
        NameTranslator nameTranslator = (NameTranslator) translator;
        mDisplayName = nameTranslator.getTranslatedName(name);
      } else {
        mDisplayName = getName();
      }

      // The last extension is stripped even after translation, e.g. "summary.chart" becomes
      // "summary".
      int index = mDisplayName.lastIndexOf('.');
      if (index >= 0) {
        mDisplayName = mDisplayName.substring(0, index);
      }
    }

    return mDisplayName;
  }

  /**
   * Returns whether the lement is editable or not; files are editable, directories are not
   *
   * @return boolean set to true if the object is editable
   */
  public boolean isEditable()
  {
    return !isDirectory();
  }

  //---------------------------------------
  //
  // Associated methods
  //
  //---------------------------------------   

   /**
    * The comparator
    */
  public int compareTo(Object pObject) {

    // Comparing with an object that is not a ReportingTreeObject throws ClassCastException.
    ReportingTreeObject obj = (ReportingTreeObject) pObject;

    if (this.isDirectory() && obj.isDirectory()) {
      Integer thisFrequency = null;
      Integer objFrequency  = null;

      // Names are lowercased before the lookup, so the keys in FrequencyNames must be lowercase.
      // This lookup only ever turns the frequency-directory flag on, never off.
      thisFrequency = (Integer) FrequencyNames.sNames.get(this.getName().toLowerCase());
      if (thisFrequency != null) {
        setFrequencyDirectory(true);
      }

      objFrequency = (Integer) FrequencyNames.sNames.get(obj.getName().toLowerCase());
      if (objFrequency != null) {
        obj.setFrequencyDirectory(true);
      }

      // Frequency directories sort before other directories, and two frequency directories sort by
      // time index. All remaining cases use the superclass ordering.
      if (isFrequencyDirectory() ^ obj.isFrequencyDirectory()) {
        // Only one is a frequency directory
        return isFrequencyDirectory() ? -1 : +1;
      } else if (isFrequencyDirectory() && obj.isFrequencyDirectory()) {
          // Compare by frequency
          return thisFrequency.compareTo(objFrequency);
      }
    }

    return super.compareTo(pObject);
  }

  /** 
   * Returns the path from root for this item.  This will be the display path which will
   * remove any extensions and swap any frequency index directories for display names.
   *
   * @return the path to this project object from the root
   */
  public static String getDisplayPath(String pPathname)
  {
    Object object = null;
    String displayName = "";

    //Parse each section of the pathname
    StringTokenizer st = new StringTokenizer(pPathname, "/");
 
    // Each segment is either translated or has its last extension removed. A segment with no
    // translator and no '.' is kept as is, so "/daily-x/report.chart" gives "/" plus the translated
    // "daily-x" plus "/report".
    while (st.hasMoreTokens()) {
      String pathToken = st.nextToken();
      object = null;

      // Parse to Check if it is in translators
      StringTokenizer tokens = new StringTokenizer(pathToken, "-");
      if (tokens.hasMoreTokens())  {
        String key = (String) tokens.nextElement();

        if (FrequencyTranslators.sTranslators.containsKey(key)) {
          object = FrequencyTranslators.sTranslators.get(key);
        }
      }

      if (object != null && (object instanceof NameTranslator)) {
        NameTranslator translator = (NameTranslator) object;
        displayName += "/" + translator.getTranslatedName(pathToken);
      } else {
          int index = pathToken.lastIndexOf('.');
          if (index >= 0) {
            displayName += "/" + pathToken.substring(0, index);
          } else {
            displayName += "/" + pathToken;
          }
      }
    }

    return displayName;
  }

}
