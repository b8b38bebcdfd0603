package atg.process.definition;

//
// WaitElement
// An element used to represent a <wait> tag
//
//------------------------------------------------------------------------------

public abstract class WaitElement extends Element
{
  //-------------------------------------
  /**
   *  Version ID.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/definition/WaitElement.java#2 $$Change: 651448 $";

  //-------------------------------------
  static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";
  /** Resource bundle **/
  private static java.util.ResourceBundle sResourceBundle =
    java.util.ResourceBundle.getBundle(MY_RESOURCE_NAME,
                                       atg.service.dynamo.LangLicense.
                                       getLicensedDefault());

  //-------------------------------------
  // True if this is a recurring wait
  boolean mRecurring = false;

  //-------------------------------------
  // Constructor
  // @param pRecurring says whether or not this is a recurring wait
  //-------------------------------------
  public WaitElement(boolean pRecurring) {
    // Only the recurring flag is kept here, and subclasses add what is waited for.
    super();
    setRecurring(pRecurring);
  }

  //-------------------------------------
  // Constructor
  // @param pPDLId is the PDL ID
  // @param pRecurring says whether or not this is a recurring wait
  //-------------------------------------
  public WaitElement(String pPDLId, boolean pRecurring) {
    // The PDL id is passed up to Element, and recurring is kept here.
    super(pPDLId);
    setRecurring(pRecurring);
  }

  //---------------------------------------- 
  // Property: Recurring
  //---------------------------------------- 
  public boolean isRecurring() {
    return mRecurring;
  }
  public void setRecurring(boolean pRecurring) {
    // Defaults to false until a constructor or this setter sets it.
    mRecurring = pRecurring;
  }

}
