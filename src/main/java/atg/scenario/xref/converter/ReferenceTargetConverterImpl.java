package atg.scenario.xref.converter;

import atg.process.ProcessException;

import java.io.Serializable;

/**
 * This base class can be used by any concrete ReferenceTargetConverter implementations.
 **/
public abstract class ReferenceTargetConverterImpl
  implements ReferenceTargetConverter, Serializable
{
  //--------------------------------------
  // class version string
  //--------------------------------------
  
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/xref/converter/ReferenceTargetConverterImpl.java#2 $$Change: 651448 $";
  
  //--------------------------------------
  // properties
  //--------------------------------------

  /**
   * The REFERENCE_TYPE attribute will be matched with the reference type of any XrefItem
   * that was created with this converter.
   **/
  String mReferenceType;

  /**
   * The manager reads this once, when doStartService places the converter in its map. Changing it
   * afterwards does not move the entry.
   */
  public void setReferenceType(String pReferenceType)
  {
    mReferenceType = pReferenceType;
  }

  public String getReferenceType()
  {
    return mReferenceType;
  }

  /**
   * Default constructor for ReferenceTargetConverter implementations.
   **/
  public ReferenceTargetConverterImpl()
  {
  }

  /**
   * Constructor for ReferenceTargetConverter implementations that sets the
   * reference type.
   *
   * @param pReferenceType the reference type this converter is registered under.
   **/
  public ReferenceTargetConverterImpl(String pReferenceType)
  {
    // A subclass built with the no-argument constructor has a null type until setReferenceType is
    // called. XrefParserManager registers such a converter under the null key.
    mReferenceType = pReferenceType;
  }

  //------------------------------------
  // ReferenceTargetConverter methods
  //------------------------------------

  public abstract Object getXrefItemValue(String pString) throws ProcessException;
}
