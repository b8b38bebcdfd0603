/*
 * Turns message keys into localized text for the cube and metadata classes, which use it to build
 * MDException messages such as an invalid index or name. The resource bundle is loaded once when
 * the class initializes and is shared by every call. The single-argument and no-argument overloads
 * of format both funnel into the array form, which does the lookup and substitutes a fixed text
 * when a key cannot be found.
 */
package atg.reporting.service.md;

import atg.core.util.ResourceUtils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Helper class that assists with localization of messages. Looks up messages
 * from a resource bundle and inserts supplied parameters.
 */
public class DatasetDomainResources
{
  /**
   * Class version string
   **/
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/DatasetDomainResources.java#2 $"+
    "$Change: 651448 $";

  /**
   * The bundle name is also passed to every lookup alongside the loaded bundle.
   */
  public static final String sResourceBundleName =
      "atg.reporting.service.md.DatasetDomainResources";

  /**
   * Loaded once at class initialization, so every format call reuses this same bundle.
   */
  public static final ResourceBundle sResourceBundle = ResourceUtils.getBundle (sResourceBundleName);
  
  ///////////////////////////////////////////////////
  // Message keys
  ///////////////////////////////////////////////////

  /**
   * Message keys into the resource bundle.
   */
  public static final String MSG_NOLICENSE                   = "noLicense";

public static final String MSG_DOMAINSERVICESTARTED        = "domainServiceStarted";

public static final String MSG_DOMAINSERVICESTOPPED        = "domainServiceStopped";

public static final String MSG_MISSINGREGISTRY             = "missingRegistry";

public static final String MSG_UNKNOWNDATASOURCE           = "unknownDataSource";

public static final String MSG_MISSINGDATASOURCE           = "missingDataSource";

public static final String MSG_INVALIDCONNECTIONMETHOD     = "invalidConnectionMethod";

public static final String MSG_SPACENOTOPEN                = "spaceNotOpen";

public static final String MSG_NOMEMBERQUERIES             = "noMemberQueries";

public static final String MSG_UNKNOWNDIMENSION            = "unknownDimension";

public static final String MSG_UNABLETOADDMEMBERQUERY      = "unableToAddMemberQuery";

public static final String MSG_UNKNOWNVARIABLE             = "unknownVariable";

public static final String MSG_UNABLETOADDVARIABLEDEFINITION = "unableToAddVariableDefinition";

/**
 * Used with one argument, either the offending index or a bracketed list such as "[2,0,7]".
 */
public static final String MSG_INVALIDINDEX                = "invalidIndex";

/**
 * Used with one argument, either an unmatched dimension name or a bracketed member list.
 */
public static final String MSG_INVALIDNAME                 = "invalidName";

public static final String MSG_INVALIDCONSTANTEXPRESSION   = "invalidConstantExpression";

public static final String MSG_INVALIDAGGREGATEEXPRESSION  = "invalidAggregateExpression";

public static final String MSG_INVALIDRELATIONEXPRESSION   = "invalidRelationExpression";

public static final String MSG_INVALIDLOGICALEXPRESSION    = "invalidLogicalExpression";

public static final String MSG_INVALIDFUNCTIONEXPRESSION   = "invalidFunctionExpression";

public static final String MSG_UNKNOWNEXPRESSION           = "unknownExpression";

public static final String MSG_INVALIDPROPERTY           = "invalidProperty";

  /**
   * Method retrieves a localized string from the bundle and inserts the
   * supplied arguments.
   */
  public static final String format (String pMsgKey, Object [] pArgs)
  {
    String   ret_val = null;

    try { ret_val = ResourceUtils.getMsgResource (pMsgKey, sResourceBundleName, sResourceBundle, pArgs); }
    catch (MissingResourceException mre)
    {
      // A missing key yields text naming the key instead of a MissingResourceException, so
      // building an error message cannot itself fail that way.
      ret_val = "No text found for error code: " + pMsgKey;
    }

    return ret_val;
  }

  /**
   * For messages without parameters, this passes a null argument array rather than an empty one.
   */
  public static final String format (String pMsgKey) { return format (pMsgKey, null); }

  public static final String format (String pMsgKey, Object pArg)
  {
    // Wraps the single argument, for example an Integer index of 5, into a one-element array; a
    // null pArg still gives a one-element array holding null.
    Object[] args = { pArg };
    return format (pMsgKey, args);
  }

}
