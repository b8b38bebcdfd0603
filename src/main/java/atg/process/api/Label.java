package atg.process.api;

import java.util.Iterator;

/**
 * A standalone label branch element.
 */
public class Label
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
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/api/Label.java#2 $$Change: 651448 $";

  //--------------------------------------
  // member variables
  //--------------------------------------
  /**
   * Holds the construct name
   */
  private String mConstruct;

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

  //--------------------------------------
  // constructors
  //--------------------------------------
  /**
   * Creates a Label branch element.
   */
  public Label()
  {
  }

  //--------------------------------------
  // member methods
  //--------------------------------------
  /**
   * Determine equality based on attributes.
   * @param pOther Other Label object to compare to
   * @return boolean if <code>pOther</code> is equal
   */
  @Override
  public boolean equals(Object pOther)
  {
    if(pOther == this){
      return true;
    }
    if(!(pOther instanceof Label)){
      return false;
    }

    Label other = (Label)pOther;
    // Only equalAttributes decides equality. mConstruct is not compared, so labels differing only
    // in construct name are equal.
    return equalAttributes(other);
  }

  /**
   * Gets the hashcode for this object based on the attribute names
   * @return int hashcode
   */
  @Override
  public int hashCode()
  {
    int hash = 67;
    // The hash uses attribute names only, so labels that differ only in attribute values share a
    // hash.
    hash += getAttributeNames().hashCode();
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
    sb.append("Label [");
    sb.append(super.toString());
    sb.append(", construct=" + mConstruct);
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
    sb.append("Label ->");

    // A label with no attributes prints only the header line.
    if (getAttributeCount() > 0) {
      Iterator iter = getAttributeNames().iterator();
      while (iter.hasNext()) {
        String name = (String)iter.next();
        // Each attribute is looked up by a name from getAttributeNames and printed on its own
        // line, one space deeper.
        Attribute attr = getAttribute(name);
        sb.append("\n");
        sb.append(pIndent + " ");
        sb.append(attr.toString());
      } // end while
    } // end if
    return sb.toString();
  }
}
