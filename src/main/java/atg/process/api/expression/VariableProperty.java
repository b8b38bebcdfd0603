package atg.process.api.expression;

import atg.process.api.APIUtils;
import atg.process.api.Expression;

/**
 * This class is an Expression used to represent a property
 * of a named variable.
 **/

public class VariableProperty
    implements Expression
{
  /** Class version string **/

  public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/process/api/expression/VariableProperty.java#2 $$Change: 651448 $";

  //-------------------------------------
  // properties
  //-------------------------------------

  //---------
  String mVariableName;
  
  //----------------------------------
  // PropertyName
  //----------------------------------

  String mPropertyName;

  /** Name of the property, split into its dot-separated parts **/

  String[] mPropertyNameParts;

  //---------
  Class mPropertyType;

  //-------------------------------------
  /**
   * Set the PropertyType property.
   * Determines the type that is assignable to
   * the property.
   **/

  public void setPropertyType(Class pPropertyType) 
  { 
    mPropertyType = pPropertyType;
  }

  //-------------------------------------
  /**
   * Get the PropertyType property.
   * Determines the type that is assignable to
   * the property.
   **/

  public Class getPropertyType() { return mPropertyType; }

  //-------------------------------------
  public void setVariableName(String pVariableName) {
	  mVariableName = pVariableName;
  }
  
  //-------------------------------------
  public String getVariableName() {
	return mVariableName;  
  }
  
  //-------------------------------------
  /**
   * Set the PropertyName property from its name parts.
   * The parts are also kept as given.
   **/

  public void setPropertyName(String[] pPropertyNameParts)
  {
    // The joined name is built from the parts, and the caller's array is then kept as the parts.
    // Later changes to that array alter getPropertyNameParts but not the name built here.
    mPropertyName = APIUtils.constructPropertyName(pPropertyNameParts);
    mPropertyNameParts = pPropertyNameParts;
  }

  //-------------------------------------
  /**
   * Set the PropertyName property. The name parts
   * are derived from the given name.
   **/

  public void setPropertyName(String pPropertyName)
  {
    mPropertyName = pPropertyName;
    // The parts are always derived from the name, so the two fields describe the same path.
    mPropertyNameParts = APIUtils.deconstructPropertyName(pPropertyName);
  }

  //-------------------------------------
  /**
   * Get the PropertyName property.
   **/

  public String getPropertyName() { return mPropertyName; }
  /**
   * The parts array is returned as stored, so changes made through it are seen by this instance.
   */
  public String[] getPropertyNameParts() { return mPropertyNameParts; }

  //
  //  Constructors
  //

  //-------------------------------------
  /**
   * Constructor
   **/

  public VariableProperty() {
  
  }

  //-------------------------------------
  /**
   * Constructor to create the variable reference and populate property(ies)
   **/
  public VariableProperty(String pVariableName, Class pPropertyType) {
	// No property name is set here, so the name and its parts both stay null.
	mVariableName = pVariableName;
    mPropertyType = pPropertyType;	  
  }
  
  //-------------------------------------
  /**
   * Constructor to create the variable reference and populate property(ies)
   * @param pPropertyName - property name, which may be a dotted path
   *                        to reference inner properties
   * @param pPropertyType - property type
   **/
  public VariableProperty(String pVariableName, String pPropertyName, Class pPropertyType) {
	mVariableName = pVariableName;
	// This goes through the setter so that the name parts are derived too. Assigning the field
	// directly would leave the parts null.
	setPropertyName(pPropertyName);
    mPropertyType = pPropertyType;
  }

  //-------------------------------------
  /**
   * Constructor to create the variable reference and populate property(ies)
   * @param pPropertyNameParts - the parts of the property name
   **/
  public VariableProperty(String pVariableName, String[] pPropertyNameParts, Class pPropertyType) {
	mVariableName = pVariableName;
	// The name is joined from the given parts, and the parts array is kept as given.
	setPropertyName(pPropertyNameParts);
    mPropertyType = pPropertyType;
  }
  
  //
  //  methods
  //


  /**
   * Returns true if pOther == this or it is an instance of VariableProperty and has
   * consistent property name, property type and variable name.
   **/

  @Override
  public boolean equals(Object pOther)
  {
    // The name parts are not compared, only the joined name, the type and the variable name. A
    // null field equals only a null field.
    if (pOther == this) return true;
    if (!(pOther instanceof VariableProperty)) return false;

    VariableProperty other = (VariableProperty) pOther;

    String otherPropName = other.mPropertyName;
    Class otherPropType = other.mPropertyType;
    String otherVariableName = other.mVariableName;
    
    return
      ((otherPropName == null) ? (mPropertyName == null) :
       otherPropName.equals(mPropertyName)) &&
      ((otherPropType == null) ? (mPropertyType == null) :
       otherPropType.equals(mPropertyType)) &&
      ((otherVariableName == null) ? (mVariableName == null) :
     	  otherVariableName.equals(mVariableName));
  }

  //-------------------------------------
  /**
   * Returns a hashcode which is based on PropertyName, PropertyType
   * and VariableName
   **/

  @Override
  public int hashCode()
  {
    // The three hashes are added, so the same fields as equals feed the hash and equal objects
    // hash alike. With all three null the result is 31.
    int hash = 31;
    
    if (mPropertyName != null) { 
    	 hash += mPropertyName.hashCode(); 
    }

    if (mPropertyType != null) {
    	 hash += mPropertyType.hashCode();
    }
    
    if (mVariableName != null) {
   	 hash += mVariableName.hashCode();
    }
    
    return hash;
  }

  //-------------------------------------

  @Override
  public String toString()
  {
    StringBuffer sb = new StringBuffer();

    sb.append("VariableProperty [");
    sb.append("variableName=" + mVariableName);
    sb.append(", propertyName=" + mPropertyName);
    sb.append(", propertyType=" + mPropertyType);
    sb.append("]");
    return sb.toString();
  }
}
