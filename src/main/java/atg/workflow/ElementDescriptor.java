package atg.workflow;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Base class for workflow definition elements, such as assets, tasks, and
 * outcomes.
 */
public abstract class ElementDescriptor
  implements Serializable, Comparable
{
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/workflow/ElementDescriptor.java#2 $$Change: 651448 $";


  //-------------------------------------
  // member variables
  //-------------------------------------

  /** Prefix for localized attribute: display name */
  static final String DISPLAY_NAME_ATTR = "displayName";

  /** Prefix for localized attribute: description */
  static final String DESCRIPTION_ATTR = "description";

  String mName;
  String mDisplayName;
  String mDescription;
  /**
   * Created by the first addDisplayName or addDescription call. While it is null,
   * getLocalizedAttribute finds no localized value for any locale.
   */
  Map mLocalizedAttributes             = null;
  int mPresentationOrdinal             = 0;

  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Constructor called by subclasses
   */
  public ElementDescriptor(String pName) {
    mName = pName;
  }

  //-------------------------------------
  // property: Name
  //-------------------------------------

  /**
   * Returns the name of this element
   * @beaninfo description: The name of this element
   */
  public String getName() {
    return mName;
  }

  public void setName(String pName) {
    mName = pName;
  }

  //-------------------------------------
  // display names
  //-------------------------------------

  /**
   * Returns the default DisplayName.  The set of display names for different
   * locales can be added to provide localization info.
   * @beaninfo description: The default DisplayName of this element
   */
  public String getDisplayName() {
    return mDisplayName;
  }

  public void setDisplayName(String pDisplayName) {
    mDisplayName = pDisplayName;
  }

  /**
   * Gets the display name for this descriptor suitable for pLocale, falling
   * back to the default display name and then to the name.
   */
  public String getDisplayName(Locale pLocale) {
    String displayName = (String)getLocalizedAttribute(DISPLAY_NAME_ATTR, pLocale);

    if (displayName == null)
      displayName = mDisplayName;

    // The fallback order is the localized value, then the default display name, then the name. The
    // result is null only when all three are null.
    if (displayName == null)
      return getName();
    else
      return displayName;
  }

  /**
   * Associates pDisplayName with pLocaleString.  The locale string is
   * appended to the attribute name to form the lookup key.
   */
  public void addDisplayName(String pDisplayName, String pLocaleString) {
    if (mLocalizedAttributes == null)
      mLocalizedAttributes = new HashMap(11);
    // The key is the attribute name followed by pLocaleString, so the locale string needs its
    // leading underscore to be found: "_fr_FR" gives "displayName_fr_FR". An empty string gives
    // plain "displayName", which every locale reaches last. A second call with the same locale
    // string replaces the first value.
    mLocalizedAttributes.put(DISPLAY_NAME_ATTR + pLocaleString, pDisplayName);
  }

  //-------------------------------------
  // descriptions
  //-------------------------------------

  /**
   * Returns the default Description.  The set of descriptions for different
   * locales can be added to provide localization info.
   * @beaninfo description: The default Description of this element
   */
  public String getDescription() {
    return mDescription;
  }

  public void setDescription(String pDescription) {
    mDescription = pDescription;
  }

  /**
   * Gets the description for this descriptor suitable for pLocale, falling
   * back to the default description and then to the localized display name.
   */
  public String getDescription(Locale pLocale) {
    String desc = (String)getLocalizedAttribute(DESCRIPTION_ATTR, pLocale);

    if (desc == null)
      desc = mDescription;

    // This falls back to the localized display name, so a description is null only when the
    // display name chain also ends in null.
    if (desc == null)
      return getDisplayName(pLocale);
    else
      return desc;
  }

  /**
   * Associates pDescription with pLocaleString.  The locale string is
   * appended to the attribute name to form the lookup key.
   */
  public void addDescription(String pDescription, String pLocaleString) {
    if (mLocalizedAttributes == null)
      mLocalizedAttributes = new HashMap(11);
    // Same key rule as addDisplayName, using the "description" prefix.
    mLocalizedAttributes.put(DESCRIPTION_ATTR + pLocaleString, pDescription);
  }

  /**
   * Given an attribute name and locale, returns a matching localized value or
   * null if none is available.
   */
  Object getLocalizedAttribute(String pAttributeName, Locale pLocale) {
    // pLocale must be non-null once any localized value has been added, because toString is called
    // on it.
    if (mLocalizedAttributes == null)
      return null;

    // Use StringBuffer to compose locale name
    String localeString = pLocale.toString();
    StringBuffer localeName = new StringBuffer("_").append(localeString);
    // An empty locale string yields an empty suffix rather than a lone "_", so only the bare
    // attribute name is tried.
    if (localeString.length() == 0) localeName.setLength(0);

    // Loop around, removing one underbar at a time until we find a value
    Object value;
    // Each pass trims one "_" segment. For locale fr_FR_POSIX the keys tried are
    // displayName_fr_FR_POSIX, displayName_fr_FR, displayName_fr and displayName, then null is
    // returned.
    do {
      value = mLocalizedAttributes.get(pAttributeName.concat(localeName.toString()));
      if (value != null) return value;
      int lastUnderbar = localeName.toString().lastIndexOf('_');
      if (lastUnderbar == -1)
        return null;
      else
        localeName.setLength(lastUnderbar);
    } while (true);
  }

  //-------------------------------------
  // property: PresentationOrdinal
  //-------------------------------------

  /**
   * Gets the presentation ordinal.
   * For outcomes, it is the relative order of the outcomes within a task.
   */
  public int getPresentationOrdinal() {
    return mPresentationOrdinal;
  }

  /**
   * Sets the presentation ordinal.
   * @see #getPresentationOrdinal
   */
  public void setPresentationOrdinal(int pPresentationOrdinal) {
    mPresentationOrdinal = pPresentationOrdinal;
  }

  //-------------------------------------
  // interface: Comparable
  //-------------------------------------

  /**
   * Compares this element to another element using their presentation
   * ordinals.
   */
  public int compareTo(Object o) {
    // Orders by presentation ordinal only, so two elements with equal ordinals compare as 0
    // whatever their names. A non-ElementDescriptor argument throws ClassCastException.
    return mPresentationOrdinal - ((ElementDescriptor)o).mPresentationOrdinal;
  }
}
