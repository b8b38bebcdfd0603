package atg.ui.scenario.model;

import atg.ui.process.model.PDLBuilder;

/**
 * Class that provides a top level, dependable interface for constructing a
 * Scenario Description Language (SDL) representation of a tree of
 * SegmentNodes and their ExpressionNodes and TaskItems.
 */

public class SDLBuilder extends PDLBuilder {

  ///////////////////////////////////////
  // constants
  ///////////////////////////////////////

  /** Class version string. */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/model/SDLBuilder.java#2 $$Change: 651448 $";

  ///////////////////////////////////////
  // methods
  ///////////////////////////////////////

  /**
   * Creates a new SDLBuilder object.
   */
  public SDLBuilder() {
    // No methods are overridden here, so every SDL construct is built by the inherited PDLBuilder
    // logic.
    super();
  }
}
