package atg.process.definition;

//
// StopElement
// An element used to represent a <stop> tag
//
//------------------------------------------------------------------------------

public class StopElement extends Element
{
  //-------------------------------------
  /**
   *  Version ID.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/definition/StopElement.java#2 $$Change: 651448 $";

  //-------------------------------------
  static final String MY_RESOURCE_NAME = "atg.process.ProcessResources";
  /** Resource bundle **/
  private static java.util.ResourceBundle sResourceBundle =
    java.util.ResourceBundle.getBundle(MY_RESOURCE_NAME,
                                       atg.service.dynamo.LangLicense.
                                       getLicensedDefault());

  //-------------------------------------
  // Constructor
  //-------------------------------------
  public StopElement() {
    super();
  }

  //-------------------------------------
  // Constructor
  // @param pPDLId is the PDL ID
  //-------------------------------------
  public StopElement(String pPDLId) {
    // The PDL id is handed to Element, which owns it.
    super(pPDLId);
  }

  //-------------------------------------
  // Return a copy of this stop element.
  //-------------------------------------
  public Element copy() {
    // Built with the no-argument constructor; initFrom then copies the shared Element state from
    // this element.
    Element copy = new StopElement();
    copy.initFrom(this);
    return copy;
  }

  //-------------------------------------
  // Get the pdl string
  // @param pIndent is a string of spaces for indenting the pdl
  //-------------------------------------
  String toString(String pIndent) {
    // Produces one line of the form "<indent><display name>: stop", with no trailing newline.
    StringBuffer buf = new StringBuffer();
    buf.append(pIndent);
    buf.append(getDisplayName());
    buf.append(": stop");
    return buf.toString();
  }
  
}
