package atg.scenario.xref;

/**
 * Constant values for cross references.
 */

public interface XrefConstants
{
  /**
   * Marker for class version.
   */
  String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/xref/XrefConstants.java#2 $$Change: 651448 $";

  // Cross Reference Tags:
  //----------------------

  /**
   * Indicates that the reference type is a generic keyword type.
   *
   */
  String XREF_KEYWORD = "keyword";

  /**
   * Indicates that the reference type is a profile group type.
   *
   */
  String XREF_PROFILE_GROUP = "profileGroup";

  /**
   * Indicates that the reference type is a profile attribute.
   *
   */
  String XREF_PROFILE_ATTRIBUTE = "profileAttribute";

  /**
   * Indicates that the reference type is an action.
   *
   */
  String XREF_ACTION = "action";

  /**
   * Indicates that the reference type is an event handler.
   *
   */
  String XREF_EVENT = "event";

  /**
   * Indicates that the reference is specific to an absolute start time
   *
   */
  String XREF_TIME_ABSOLUTE = "timeAbsolute";

  /**
   * Indicates that the reference is specific to the time range
   *
   */
  String XREF_TIME_RANGE = "timeRange";

  /**
   * Indicates that the reference type is a scenario author
   *
   */
  String XREF_AUTHOR = "author";

  /**
   * Indicates that the reference type is a person who last modified a scenario
   *
   */
  String XREF_LAST_MODIFIED_BY = "lastModifiedBy";

  /**
   * Indicates that the reference type is a scenario creation date
   *
   */
  String XREF_CREATION_DATE = "creationDate";

  /**
   * Indicates that the reference type is a scenario last modified date
   *
   */
  String XREF_LAST_MODIFIED_DATE = "lastModifiedDate";

  /**
   * Indicates that the reference is to a Slot object
   * slot:<id>
   */
  String XREF_SLOT = "slot";

  /**
   * Indicates that the reference is for generating audit trail records
   * recordAuditTrail:yes|no
   */
  String XREF_RECORD_AUDIT_TRAIL = "recordAuditTrail";

  /**
   * Indicates that the reference is for recording events
   * recordEvent:yes|no
   */
  String XREF_RECORD_EVENT = "recordEvent";

  /**
   * Indicates that the reference is to an email template object
   * emailTemplate:id
   */
  String XREF_EMAIL_TEMPLATE = "emailTemplate";

  /**
   * Indicates that the reference is to a page object
   * page:id
   */
  String XREF_PAGE = "page";

  /**
   * Indicates that the reference is to a promotion object
   * promotion:id
   */
  String XREF_PROMOTION = "promotion";


  //--------------------------------------------------
  // Common cross reference groupings
  //--------------------------------------------------

  /**
   * Collects the keywords indicating the reference is to a specific time
   *
   */
  String[] XREF_TIME = {
                         XREF_TIME_ABSOLUTE,
                         XREF_TIME_RANGE,
                       };

  /**
   * Collects the keywords indicating the reference is to a dataset
   *
   */
  String[] XREF_DATASET = {
                            XREF_RECORD_AUDIT_TRAIL,
                            XREF_RECORD_EVENT
                          };


} // end of class
