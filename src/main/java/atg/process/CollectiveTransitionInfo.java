package atg.process;

import atg.process.statemachine.Transition;

/**
 * <p> This class contains a context for making collective transitions.
 *
 */
class CollectiveTransitionInfo {

  //---------------------------------------------------------------------------
  // properties
  //---------------------------------------------------------------------------

  //---------------------------------------
  /**
   * the version of this class
   *
   */
  public static final String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/ProcessManagerService.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  // global properties
  //---------------------------------------------------------------------------

  //---------------------------------------
  /** 
   * the transition
   *
   */
  Transition mTransition;
  
  //---------------------------------------
  /** 
   * the state of the transition
   *
   */
  String mState;
  
  //---------------------------------------
  /** 
   * the initial step
   *
   */
  int mInitialStep;
  
  //---------------------------------------
  /** 
   * the initial count
   *
   */
  int mInitialCount;
  
  //---------------------------------------------------------------------------
  // constructors
  //---------------------------------------------------------------------------

  //---------------------------------------
  /** 
   * Constructs a class with the specifies context.
   *
   * @param pTransition the transition
   * @param pState the state of the transition
   * @param pInitialStep the initial step
   * @param pInitialCount the initial count
   *
   */
  public CollectiveTransitionInfo (Transition pTransition, String pState, 
    int pInitialStep, int pInitialCount) {

    // Values are stored as given, with no null or range checks. The fields are package-private and
    // not final, so code in atg.process can change them after construction.
    mTransition = pTransition;
    mState = pState;
    mInitialStep = pInitialStep;
    mInitialCount = pInitialCount;
  }

  //---------------------------------------------------------------------------
  // property accessors
  //---------------------------------------------------------------------------

  //---------------------------------------
  /** 
   * Returns the transition being handled.
   *
   * @return the transition
   *
   */
  public Transition getTransition () {
    // Returns the stored reference itself, not a copy.
    return mTransition;
  }

  //---------------------------------------
  /** 
   * Returns the state of the transition being handled.
   *
   * @return the state
   *
   */
  public String getState () {
    return mState;
  }

  //---------------------------------------
  /** 
   * Returns the initial step of the transition being handled.
   *
   * @return the initial step
   *
   */
  public int getInitialStep () {
    // The step and count are whatever the creator passed in. Nothing here relates them to each
    // other or to the transition.
    return mInitialStep;
  }

  //---------------------------------------
  /** 
   * Returns the initial count of the transition being handled.
   *
   * @return the initial count
   *
   */
  public int getInitialCount () {
    return mInitialCount;
  }

}
