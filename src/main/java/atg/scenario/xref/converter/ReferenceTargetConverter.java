package atg.scenario.xref.converter;

import atg.process.ProcessException;

/**
 * Implementors of this interface convert REFERENCE_TARGET's within XREF elements to
 * their appropriate Objects. This allows for new or custom XREF types to be handled
 * generically.
 **/
public interface ReferenceTargetConverter
{
  //--------------------------------------
  // class version string
  //--------------------------------------
  
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/xref/converter/ReferenceTargetConverter.java#2 $$Change: 651448 $";
  
  //--------------------------------------
  // Methods
  //--------------------------------------

  /**
   * Get the value of the Xref sub-class type for a given REFERENCE_TARGET string. For example
   * a String REFERENCE_TARGET could be converted to a java Date, an Action type, etc.
   *
   * @return the Object value of a REFERENCE_TARGET for the given implementation of ReferenceTargetConverter
   *
   * @throws ProcessException if the String value cannot be converted
   **/
  public Object getXrefItemValue(String pString) throws ProcessException;

  /**
   * @return the value of the REFERENCE_TYPE for the ReferenceTargetConverter implementation
   */
  public String getReferenceType();
}
