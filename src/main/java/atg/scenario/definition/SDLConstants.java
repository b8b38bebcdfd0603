package atg.scenario.definition;

import atg.process.definition.PDLConstants;

/**
 *  Element tag names, attribute names, and other constants used in a DTD for Scenario Definition Files.
 */
public interface SDLConstants extends PDLConstants {
  //-------------------------------------
  // constants
  //-------------------------------------

  public static String CLASS_VERSION =
  "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/definition/SDLConstants.java#2 $$Change: 651448 $";

  /**
   * Must stay equal to SDL_DOCUMENT_TYPE in SDLToPDLConverter. That constant, compared with the
   * doctype name, is what marks a document as SDL.
   */
  public static final String TAG_SCENARIO = "scenario";
  /**
   * An attribute name only; no code here reads it.
   */
  public static final String ATTR_MIGRATE_USERS = "migrate-users";
}
