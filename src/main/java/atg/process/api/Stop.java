package atg.process.api;

/** 
 * This class encapsulates the structure of a Stop element.
 */

public class Stop
  extends BranchElement implements ConstructContainer
{
  //---------------------------------------------------------------------------
  // constants
  //---------------------------------------------------------------------------

  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/api/Stop.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  // property: Construct
  //---------------------------------------------------------------------------

  String mConstruct;

  /**
   * The construct name is carried for display only and plays no part in equality.
   */
  public void setConstruct (String pConstruct) 
  { mConstruct = pConstruct; }

  public String getConstruct ()
  { return mConstruct; }

  //-----------------------------------------------------------------------------
  // equals()
  //-----------------------------------------------------------------------------

  /**
   * @return true iff the target Object is also a Stop.
   */
  public boolean equals (Object pOther)
  {
    if (pOther == this) { return true; }
    if (!(pOther instanceof Stop)) { return false; }
    // Any two Stop objects are equal, whatever their construct or other state.
    return true;
  }

  //-----------------------------------------------------------------------------
  // hashCode()
  //-----------------------------------------------------------------------------

  /**
   * @return a hash code for this object.
   */
  public int hashCode ()
  {
    // Constant, because equals treats all Stops as equal.
    int hash = 13;
    return hash;
  }

  //-----------------------------------------------------------------------------
  // toString()
  //-----------------------------------------------------------------------------

  /**
   * @return a string representation of this object.
   */
  public String toString ()
  {
    StringBuffer sb = new StringBuffer ();
    sb.append ("Stop [");
    sb.append (super.toString ());
    sb.append (", construct=" + mConstruct);
    sb.append ("]");
    return sb.toString ();
  }

  //-----------------------------------------------------------------------------
  // printTree()
  //-----------------------------------------------------------------------------

/**
 * dumps the contents of this object to a string, formatted as a tree with indentation.
 */
  public String printTree (String pIndent)
  {
    StringBuffer sb = new StringBuffer ();
    sb.append (pIndent);
    // A Stop has no children, so its tree is a single indented line.
    sb.append ("Stop");
    return sb.toString();
  }

  
}   // end of class
