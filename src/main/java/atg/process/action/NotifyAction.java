package atg.process.action;

import atg.core.util.ResourceUtils;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.repository.RepositoryItem;
import atg.service.dynamo.LangLicense;

import java.util.Map;
import java.util.ResourceBundle;

/**
 * Base class for actions that notify recipients given by address, by ID
 * or as repository items.
 */
public abstract class NotifyAction
  extends ActionImpl
{
  //---------------------------------------------------------------------------
  // class variables 
  
  /**
   * Class version string
   */
  public static String CLASS_VERSION = 
   "$Id: //product/DSS/version/10.0.3/Java/atg/process/action/NotifyAction.java#2 $$Change: 651448 $";


  //---------------------------------------------------------------------------
  // constants
  
  /** Resource name for message strings */
  static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";

  /** Resource bundle for messages */
  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  /** Parameter name for single recipient address */
  public static final String PARAM_RECIPIENT_ADDRESS = "recipientAddress";

  /** Parameter name for multiple recipient addresses */
  public static final String PARAM_RECIPIENT_ADDRESSES = "recipientAddresses";

  /** Parameter name for single recipient ID */
  public static final String PARAM_RECIPIENT_ID = "recipientId";

  /** Parameter name for multiple recipient IDs */
  public static final String PARAM_RECIPIENT_IDS = "recipientIds";

  /** Parameter name for single recipient repository item */
  public static final String PARAM_RECIPIENT = "recipient";

  /** Parameter name for multiple recipient repository items */
  public static final String PARAM_RECIPIENTS = "recipients";

  /** Parameter name for the current user's site, if any */
  public static final String PARAM_SITE = "site";

  
  //---------------------------------------------------------------------------
  // public methods
  
  /**
   * Returns the recipient addresses from either the single or multiple address
   * properties.  A null will be returned if neither is set.  A null will be
   * distiguished from an empty array if a recipient address and multiple
   * recipient addresses property is retrieved.
   * @param pContext The process execution context for the current process
   * @return The array of addresses or null if not set. Could be an empty array
   *         if set but nothing in the array.
   */
  public String[] getRecipientAddresses( ProcessExecutionContext pContext )
    throws ProcessException
  {
    // The multi-address parameter takes precedence. The single address is read only when the array
    // is null, so an empty array is returned as is and never falls back to the single value.
    String[] addresses = (String[])getParameterValue( PARAM_RECIPIENT_ADDRESSES,
                                                      pContext );
    if( addresses == null ){
      String address = (String)getParameterValue( PARAM_RECIPIENT_ADDRESS,
                                                  pContext );
      if( address != null ){
	// Wraps the single address so callers always get an array. The result is null only when
	// neither parameter yields a value.
	addresses = new String[]{ address };
      }
    }
    return addresses;
  }

  /**
   * Returns the recipient ids from either the single or multiple address
   * properties.  A null will be returned if neither is set.  A null will be
   * distiguished from an empty array if a recipient id and multiple
   * recipient ids property is retrieved.
   * @param pContext The process execution context for the current process
   * @return The array of recipient ids or null if not set. Could be an empty
   *         array if set but nothing in the array.
   */
  public String[] getRecipientIds( ProcessExecutionContext pContext )
    throws ProcessException
  {
    // Same precedence as the addresses: the id array wins, and the single id is read only when the
    // array is null. An empty array is returned unchanged.
    String[] ids = (String[])getParameterValue( PARAM_RECIPIENT_IDS, pContext );
    if( ids == null ){
      String id = (String)getParameterValue( PARAM_RECIPIENT_ID, pContext );
      if( id != null ){
	// Wraps the single id so callers always get an array.
	ids = new String[]{ id };	
      }
    }
    return ids;
  }


  /**
   * Returns the recipient repository items from either the single or multiple
   * property.  A null will be returned if neither is set.  A null will be
   * distiguished from an empty array if a recipient item and multiple
   * recipients property is retrieved.
   * @param pContext The process execution context for the current process
   * @return The array of repository items or null if not set. Could be an
   *         empty array if set but nothing in the array.
   */
  public RepositoryItem[] getRecipients( ProcessExecutionContext pContext )
    throws ProcessException
  {
    // Same precedence for repository items: the array parameter first, then the single item only
    // if the array is null.
    RepositoryItem[] items =
      (RepositoryItem[])getParameterValue( PARAM_RECIPIENTS, pContext );
    if( items == null ){
      RepositoryItem item =
	(RepositoryItem)getParameterValue( PARAM_RECIPIENT, pContext );
      if( item != null ){
	items = new RepositoryItem[]{ item };
      }
    }
    return items;
  }

  
  //---------------------------------------------------------------------------
  // ActionImpl methods
  //---------------------------------------------------------------------------

  /**
   * Retreives the parameters for this action
   */
  public void initialize( Map pParameters )
    throws ProcessException
  {
    // These zero-length arrays exist only so their getClass() supplies String[] and
    // RepositoryItem[] as the expected types for the plural parameters.
    String[] temp = new String[0];
    RepositoryItem[] temp2 = new RepositoryItem[0];

    storeOptionalParameter( pParameters, PARAM_RECIPIENT_ADDRESS, String.class);
    storeOptionalParameter( pParameters, PARAM_RECIPIENT_ADDRESSES, temp.getClass() );
    storeOptionalParameter( pParameters, PARAM_RECIPIENT_ID, String.class);
    storeOptionalParameter( pParameters, PARAM_RECIPIENT_IDS, temp.getClass() );
    storeOptionalParameter( pParameters, PARAM_RECIPIENT, RepositoryItem.class);
    storeOptionalParameter( pParameters, PARAM_RECIPIENTS, temp2.getClass() );
    // The site parameter is stored with no expected type. It does not count toward the recipient
    // check below.
    storeOptionalParameter( pParameters, PARAM_SITE, null );

    // At least one of the six recipient parameters must be given, or initialization fails. This
    // tests the stored expressions, not their values, so an expression that evaluates to null at
    // run time still passes here. The getters above then return null.
    if( getParameterExpression( PARAM_RECIPIENT_ADDRESS ) == null &&
        getParameterExpression( PARAM_RECIPIENT_ADDRESSES ) == null &&
        getParameterExpression( PARAM_RECIPIENT_ID ) == null &&
        getParameterExpression( PARAM_RECIPIENT_IDS ) == null &&
        getParameterExpression( PARAM_RECIPIENT ) == null &&
        getParameterExpression( PARAM_RECIPIENTS ) == null) {
      throw new ProcessException( ResourceUtils.getMsgResource("notifyActionNoAddressOrIdOrRecipient",
                                                               MY_RESOURCE_NAME, sResourceBundle) );
    }
  }


} // NotifyAction
