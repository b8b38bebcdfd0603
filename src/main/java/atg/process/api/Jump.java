package atg.process.api;

/**
 * This class allows you to jump the main thread of execution to some other
 * part of a process.
 */
public class Jump
  extends BranchElement
  implements ConstructContainer
{

  //--------------------------------------
  // class variables
  //--------------------------------------

  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/api/Jump.java#2 $$Change: 651448 $";

  //--------------------------------------
  // member variables
  //--------------------------------------
  /**
   * holds the construct name
   */
  private String mConstruct;

  /**
   * holds the target branch element
   */
  private BranchElement mTarget;

  //--------------------------------------
  // properties
  //--------------------------------------
  /**
   * Sets the construct name
   * @param pConstruct construct name
   */
  public void setConstruct(String pConstruct)
  {
    mConstruct = pConstruct;
  }

  /**
   * Gets the construct name if one was set.
   * @return String
   */
  public String getConstruct()
  {
    return mConstruct;
  }

  /**
   * Gets the target branch element.
   * @return BranchElement
   */
  public BranchElement getTarget()
  {
    return mTarget;
  }

  /**
   * Sets the target branch element.
   * @param pTarget branch element
   */
  public void setTarget(BranchElement pTarget)
  {
    mTarget = pTarget;
  }

  //--------------------------------------
  // constructors
  //--------------------------------------
  /**
   * Default constructor.
   */
  public Jump()
  {
  }

  /**
   * Constructor that initializes target branch element.
   * @param pTarget branch element
   */
  public Jump(BranchElement pTarget)
  {
    // The target may be null. getTarget then returns null until setTarget is called.
    mTarget = pTarget;
  }

  //--------------------------------------
  // member methods
  //--------------------------------------
  /**
   * Determine equality based on the target.
   * @param pOther Other Jump object to compare to
   * @return boolean if <code>pOther</code> is equal
   */
  @Override
  public boolean equals(Object pOther)
  {
    if(pOther == this){
      return true;
    }
    if(!(pOther instanceof Jump)){
      return false;
    }
    Jump other = (Jump)pOther;
    BranchElement otherTarget = other.mTarget;

    // Equality depends only on the target. Jumps with different construct names but equal targets
    // are equal.
    return otherTarget == null ? mTarget == null : otherTarget.equals(mTarget);
  }

  /**
   * Gets the hashcode for this object based on the target
   * @return int hashcode
   */
  @Override
  public int hashCode()
  {
    int hash = 127;
    if (mTarget != null) {
      // A null target hashes to 127, which matches equals treating two null targets as equal.
      hash += mTarget.hashCode();
    }
    return hash;
  }

  /**
   * Gets a string representation of this object
   * @return String
   */
  @Override
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("Jump [");

    // print target
    sb.append("target=");
    if (mTarget instanceof Fork) {
      // cannot print out fork because it will go into an infinite loop
      sb.append(" fork(" + ((Fork)mTarget).getForkTypeString() + ")");
    }
    else {
      // Any non-Fork target is printed in full through its own toString.
      sb.append(mTarget == null ?  "null" : mTarget.toString());
    }

    // print construct
    sb.append(", construct=" + mConstruct);

    sb.append(", " + super.toString());
    sb.append("]");
    return sb.toString();
  }

  /**
   * Prints a human readable tree representation of this object.
   * @param pIndent initial indentation string
   * @return String tree representation
   */
  @Override
  public String printTree(String pIndent)
  {
    StringBuffer sb = new StringBuffer();
    sb.append(pIndent);
    sb.append("Jump ->");

    if (mTarget != null) {
      sb.append("\n");
      sb.append(pIndent + " ");
      // The target is printed through toString on one line, indented one space past the header.
      // Nothing is printed when no target is set.
      sb.append(mTarget.toString());
    } // end if
    return sb.toString();
  }
}
