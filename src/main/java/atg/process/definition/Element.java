package atg.process.definition;

import atg.service.dynamo.LangLicense;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * An element of a process.
 */

public abstract class Element {
  //---------------------------------------------------------------------------
  // constants
  //---------------------------------------------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/definition/Element.java#2 $$Change: 651448 $";
  
  /**
   * Loaded at class initialization in the licensed default locale. A missing bundle fails class
   * initialization.
   */
  static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";
  private static ResourceBundle sResourceBundle = java.util.ResourceBundle.getBundle(MY_RESOURCE_NAME,
      LangLicense.getLicensedDefault());

  //---------------------------------------------------------------------------

  String mId;
  /**
   * mId is the ephemeral id, while this one comes from the PDL. Either can be null.
   */
  String mPDLId; // the id of this element in the PDL
 
  // a map of arbitrary attributes attached to this element
 
  Map mAttributes = null;
 
 
  // -------------------------------------
 
  /**
   * Construct an element.
   */
  
  public Element() {
    super();
  }
  
  // ---------------------------------------
  /**
   * Construct an element with a PDL Id.
   */
  
  public Element(String pPDLId) {
    super();
    setPDLId(pPDLId);
  }

  // -------------------------------------
  /**
   * Get the ephemeral id of this element.
   * @return a <code>String</code> value
   */

  public String getId() {
    return mId;
  }

  // -------------------------------------
  /**
   * Set the ephemeral id of this element.
   * @param pId ephemeral Id
   */
  
  public void setId(String pId) {
    mId = pId;
  }

  // -------------------------------------
  /**
   * Get the Id of this element in the PDL.
   * @return PDL id.
   */
  public String getPDLId() {
    return mPDLId;
  }

  // -------------------------------------
  /**
   * Set the Id of this element in the PDL.
   * @param pPDLId 
   */
  public void setPDLId(String pPDLId) {
    mPDLId = pPDLId;
  }
  
  
  /**
   * Returns <code>true</code> if this element has no PDL id.
   * @return whether this element has no PDL id.
   */
  
  public boolean isSynthetic()
  {
    // Elements built with the no-PDL-id constructors count as synthetic until setPDLId or initFrom
    // gives them one.
    return getPDLId() == null;
  }

  // -------------------------------------
  /**
   * Add an arbitrary attribute and value to this element.  There are no
   * checks on the names or values of these attributes.
   * @param pAttributeName a <code>String</code> value
   * @param pAttributeValue an <code>Object</code>
   */

  public void addAttribute(String pAttributeName, Object pAttributeValue) {
    
    // check if the map of attributes is initialized

    if (mAttributes == null)
      mAttributes = new HashMap ();
    
    // add this attribute

    mAttributes.put (pAttributeName, pAttributeValue);
  }
 
  
  // -------------------------------------
  /**
   * Remove an attribute
   * @param pAttributeName a <code>String</code>
   * @return <code>Object</code>
   */
  
  public Object removeAttribute(String pAttributeName)
  {
    if (mAttributes == null) return null;
      
    return mAttributes.remove (pAttributeName);
  }

  
  // -------------------------------------
  /**
   * Get the attribute value, given the name.
   * @param pAttributeName a <code>String</code> value
   * @return the attribute value, or <code>null</code> if not set.
   */

  public Object getAttribute(String pAttributeName) {

    if (mAttributes == null)
      return null;
      
    return mAttributes.get (pAttributeName);
  } 

  // -------------------------------------
  /**
   * Return a copy of all the attributes.
   * @return a copy of all the attributes.
   */

  public Map getAttributes() {

    // Returns null, not an empty map, when no attribute was ever added. The cast holds because the
    // map is only ever created here as a HashMap or shared from another element. The clone is
    // shallow, so the values themselves are shared.
    if (mAttributes == null)
      return null;
    
    // return a copy of the map.
    
    HashMap returnMap = (HashMap)((HashMap) mAttributes).clone();
    
    return returnMap;
  } 

  // -------------------------------------
  /**
   * Return a set of all of the names of the arbitrary attributes.
   * @return a set containing the attribute names
   */
  
  public Set attributeNames() {
    
    // return empty set if there are none
    
    if (mAttributes == null)
      return Collections.EMPTY_SET;
    
    // otherwise, get the set
    
    return mAttributes.keySet();
  } 

  // -------------------------------------
  /**
   * Copy all the attributes from the given element into this element.  The data will be referenced, and not actually copied.
   * @param pElement an <code>Element</code> value
   */
  
  public void copyAttributesFrom(Element pElement) {
  
    // merge the map of attributes from the input element
    
    if (pElement.mAttributes != null) {
      // With no map of its own, this element adopts the other's map object. Later additions on
      // either element then appear on both. Otherwise entries are copied in and override
      // same-named ones.
      if (mAttributes == null)
        mAttributes = pElement.mAttributes;
      else
        mAttributes.putAll (pElement.mAttributes);
    }
  }


  // -------------------------------------
  // method to copy this element into a new element of the same type
  // -------------------------------------

  /**
   * Create a copy of this element.
   * @return Element
   */

  abstract public Element copy();

  // -------------------------------------
  /**
   * Init from.
   * @param pElement 
   */
  
  protected void initFrom(Element pElement) {
    // Overwrites this element's ids and replaces its attribute map with the source's map object.
    // Attributes added to a copy afterwards also appear on the original.
    setId(pElement.getId());
    setPDLId (pElement.getPDLId());
        
    // copy the direct handle to the attributes. Note that this is NOT a 
    // deep copy.
    
    mAttributes	= pElement.mAttributes;
  }

  // -------------------------------------
  /**
   * Return a short, non-localized name for this element.
   * @return a <code>String</code> value
   */
  
  public String getDisplayName() {
    // Combines id and PDL id. Examples: id "e3" with PDL id "7" gives "e3[pdlId=7]", a null id
    // with "7" gives "[pdlId=7]", and id "7" with "7" gives just "7".
    String id = getId();
    String pdlId = getPDLId();
    String displayName = (id == null) ? "" : id;
    if ((pdlId != null) && !pdlId.equals(displayName)) {
      displayName += "[pdlId=" + pdlId + "]";
    }
    return displayName;
  }

   // -------------------------------------
  /**
   * Gets a human-readable representation of this element.
   * @return a <code>String</code> value
   */
	
  public String toString() {
    // Top-level elements get no indentation.
    return toString("");
  }

  // -------------------------------------
  /**
   * Compose a String representation of this element, prefixed by the given indentation.
   */
	
  abstract String toString(String pIndent);
  
}
