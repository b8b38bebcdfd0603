package atg.scenario.xref.converter;

import atg.core.util.ResourceUtils;
import atg.process.ProcessException;
import atg.scenario.xref.XrefDateRange;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 * This converter converts a string of two date values (created using calls to Date.getTime)
 * separated by SEPARATOR into an XrefDateRange object.
 **/
public class DateRangeConverter extends ReferenceTargetConverterImpl
{
  //-------------------------------------
  // class version string
  //-------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/xref/converter/DateRangeConverter.java#2 $$Change: 651448 $";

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

  /**
   * The separator between the two dates that are parts of a date range.
   **/
  public static String SEPARATOR = "-";

  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Default constructor
   **/
  public DateRangeConverter()
  {
  }

  /**
   * Constructor that sets the reference type that is used to
   * match this converter with the XrefItems that require a chance
   * to convert themselves.
   *
   * @param pReferenceType the type of the reference.
   **/
  public DateRangeConverter(String pReferenceType)
  {
    super(pReferenceType);
  }

  /**
   * Turn the string of two Long values separated by the given separator into
   * XrefDateRange.
   *
   * @param pString the value of the reference target which is the minus
   * sign separated date range.
   *
   * @return an XrefDateRange instance which contains the two long values.
   **/
  public Object getXrefItemValue(String pString)
    throws ProcessException
  {
    if(pString == null)
    {
        Object[] args = new Object[] { "null", "java.lang.String" };

        throw new ProcessException(ResourceUtils.getMsgResource("converterInvalidClass", MY_RESOURCE_NAME, sResourceBundle, args));
    }

    // The last separator is used so that a negative start keeps its sign: "-1000-2000" splits into
    // "-1000" and "2000". The end value therefore cannot carry a minus sign.
    int dateSeparatorIndex = pString.lastIndexOf(SEPARATOR);

    if(dateSeparatorIndex < 0)
    {
      Object[] args = new Object[] { pString, "atg.scenario.xref.XrefDateRange" };

      throw new ProcessException(ResourceUtils.getMsgResource("converterUnableToConvertString", MY_RESOURCE_NAME, sResourceBundle, args));
    }

    // For "1000-2000" the index is 4, which gives start "1000" and, from index 5 on, end "2000".
    String startString = pString.substring(0,dateSeparatorIndex);

    String endString = pString.substring(dateSeparatorIndex + 1);

    Long startDate = null;

    try
    {
      // Each half must be a whole decimal number that fits in a long; surrounding spaces make the
      // parse fail.
      startDate = new Long(startString);
    }
    catch(NumberFormatException exc)
    {
      Object[] args = new Object[] { startString, "java.lang.Long" };

      throw new ProcessException(ResourceUtils.getMsgResource("converterUnableToConvertString", MY_RESOURCE_NAME, sResourceBundle, args), exc);
    }

    Long endDate = null;

    try
    {
      endDate = new Long(endString);
    }
    catch(NumberFormatException exc)
    {
      Object[] args = new Object[] { endString, "java.lang.Long" };

      throw new ProcessException(ResourceUtils.getMsgResource("converterUnableToConvertString", MY_RESOURCE_NAME, sResourceBundle, args), exc);
    }

    // The two values are passed in the order written; nothing checks that the start precedes the
    // end.
    return new XrefDateRange(startDate.longValue(),endDate.longValue());
  }
}
