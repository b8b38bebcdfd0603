package atg.process.definition;

import atg.process.ProcessException;

/**
 * An exception thrown when an element type cannot be found
 * based on a (family, type) naming pair.
 *
 *
 */
public class ElementTypeNotFoundException
  extends ProcessException {

  /** "$Id: //product/DSS/version/10.0.3/Java/atg/process/definition/ElementTypeNotFoundException.java#2 $$Change: 651448 $" */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/definition/ElementTypeNotFoundException.java#2 $$Change: 651448 $";


  /**
   * Constructs an ElementTypeNotFoundException with the given detail message.
   */
  public ElementTypeNotFoundException(String pMessage) {
    // Carries only a message, so the (family, type) pair that failed to resolve has to be written
    // into it.
    super(pMessage);
  }
}
