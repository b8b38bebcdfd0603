package atg.scenario.xref.converter;

import atg.core.util.ResourceUtils;
import atg.process.ProcessException;
import atg.service.dynamo.LangLicense;

import java.util.Date;
import java.util.ResourceBundle;

/**
 * This converter converts date string representation (created using a call to Date.getTime)
 * into a java.util.Date object.
 **/
public class DateConverter extends ReferenceTargetConverterImpl
{
  //-------------------------------------
  // class version string
  //-------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/xref/converter/DateConverter.java#2 $$Change: 651448 $";

  //-------------------------------------
  // message resources
  //-------------------------------------

  /**
   * The name of the resource bundle where messages are kept.
   **/
  static final String MY_RESOURCE_NAME = "atg.scenario.ScenarioResources";
  
  /**
   * Cache of the Resources
   */
  private static ResourceBundle sResourceBundle = 
      ResourceBundle.getBundle(MY_RESOURCE_NAME,LangLicense.getLicensedDefault());

  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Default constructor
   **/
  public DateConverter()
  {
  }

  /**
   * Constructor that sets the reference type that is used to
   * match this converter with the XrefItems that require a chance
   * to convert themselves.
   *
   * @param pReferenceType the type of the reference.
   **/
  public DateConverter(String pReferenceType)
  {
    super(pReferenceType);
  }

  /**
   * The string is a decimal count of milliseconds since the epoch, as produced by Date.getTime().
   * For example, "86400000" gives the Date one day after the epoch, and a leading minus gives a
   * time before it. Spaces or a fractional part make the parse fail with the unable-to-convert
   * message.
   */
  public Object getXrefItemValue(String pString)
    throws ProcessException
  {
    if(pString == null)
        throw new ProcessException(ResourceUtils.getMsgResource("converterInvalidClass", MY_RESOURCE_NAME, sResourceBundle));

    Long dateLong = null;

    try
    {
      dateLong = new Long(pString);
    }
    catch(NumberFormatException exc)
    {
      Object[] args = new Object[] { pString };

      throw new ProcessException(ResourceUtils.getMsgResource("converterUnableToConvertString", MY_RESOURCE_NAME, sResourceBundle, args), exc);
    }

    return new Date(dateLong.longValue());
  }
}
