package atg.scenario.xref;

import java.io.Serializable;
import java.util.Comparator;

/** 
 * This class is used primarily in a Collection sort method, and
 * compares the reference targets of two XrefItem objects.
 **/
public class ReferenceTargetComparator implements Comparator, Serializable
{
  /**
   * Class version string
   **/
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/scenario/xref/ReferenceTargetComparator.java#2 $$Change: 651448 $";
  //-------------------------------------
  /**
   * Compares the contents of the two XrefItem objects' reference targets,
   * treating the first target as Comparable.
   **/
  public int compare(Object o1, Object o2) throws ClassCastException {
    // Both arguments must be XrefItem objects, or a ClassCastException is thrown. The first target
    // must be non-null and Comparable, and its compareTo must accept the second target.
    Object referenceTarget = ((XrefItem)o1).getReferenceTarget();
    Object otherReferenceTarget = ((XrefItem)o2).getReferenceTarget();
    return ((Comparable)referenceTarget).compareTo(otherReferenceTarget);
  }

  /**
   * A basic equality method.
   *
   * @param pObject a Java Object with which this *should* be compared
   * @return a boolean indicating whether the supplied Object is the same as this one
   **/
  public boolean equals(Object pObject)
  {	
    // This is identity equality inherited from Object, so two separate comparator instances are
    // never equal.
    return super.equals(pObject);
  } // end of equals()
  //-------------------------------------


} // end of class
