package atg.ui.scenario.model;

import atg.ui.process.model.ProcessScope;

//--------------------------------------------------------------------------
/**
 * Scope class for scenarios, carrying the profile type.
 */
public class ScenarioScope
  extends ProcessScope {

  ///////////////////////////////////////
  // constants
  ///////////////////////////////////////

  /** Class version string. */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/scenario/model/ScenarioScope.java#2 $$Change: 651448 $";

  ///////////////////////////////////////
  // variables
  ///////////////////////////////////////

  private String mProfileType;

  ///////////////////////////////////////
  // methods
  ///////////////////////////////////////

  //-------------------------------------
  // Constructor(s)
  //-------------------------------------

  //-------------------------------------
  /**
   * Creates a new ScenarioScope object.
   */
  public ScenarioScope() {
    // Every new scope starts with status 3; the profile type stays null until set.
    setStatus(EXECUTION_COLLECTIVE);
  }

  //-------------------------------------
  /**
   * Set profile type information.
   */
  public void setProfileType(String pProfileType) {
    // No checks: null or empty replaces any earlier profile type.
    mProfileType = pProfileType;
    return;
  }

  //-------------------------------------
  /**
   * Return the profile type extracted from a scenario
   */
  public String getProfileType() {
    return mProfileType;
  }
}
