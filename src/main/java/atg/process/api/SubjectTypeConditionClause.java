package atg.process.api;

/** 
 * A SubjectTypeConditionClause is used to test the type of an incoming
 * subject.
 */

public class SubjectTypeConditionClause
  implements ConditionClause
{
  //---------------------------------------------------------------------------
  // constants
  //---------------------------------------------------------------------------

  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/api/SubjectTypeConditionClause.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  // property: SubjectType
  //---------------------------------------------------------------------------

  String mSubjectType;

  /**
   * Set the subjectType.
   */
  public void setSubjectType (String pSubjectType) 
  { mSubjectType = pSubjectType; }

  /**
   * @return the subjectType.
   */
  public String getSubjectType ()
  { return mSubjectType; }

  /**
   * Constructor for SubjectTypeConditionClause
   */
  public SubjectTypeConditionClause ()
  { super (); }

  /**
   * Constructor for SubjectTypeConditionClause that takes the subject type.
   */
  public SubjectTypeConditionClause (String pSubjectType)
  { super ();
    mSubjectType = pSubjectType; }
    
  //-----------------------------------------------------------------------------
  // equals()
  //-----------------------------------------------------------------------------

  /**
   * @return true iff the properties of the target Object matches the 
   * properties of this object.
   */
  public boolean equals (Object pOther)
  {
    if (pOther == this) { return true; }
    if (!(pOther instanceof SubjectTypeConditionClause)) { return false; }
    SubjectTypeConditionClause other = (SubjectTypeConditionClause) pOther;

    String otherSubjectType = other.mSubjectType;

    // Two clauses are equal when both subject types are null or both are equal strings.
    return 
      (otherSubjectType == null ? mSubjectType == null : otherSubjectType.equals (mSubjectType));
  }

  //-----------------------------------------------------------------------------
  // hashCode()
  //-----------------------------------------------------------------------------

  /**
   * @return a hash code for this object.
   */
  public int hashCode ()
  {
    // With no subject type the hash is 17. Otherwise it is 17 times the string's hash, wrapping in
    // int arithmetic, so a string hash of 3 gives 51.
    int hash = 17;
    if (mSubjectType != null) { hash *= mSubjectType.hashCode (); }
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
    sb.append ("SubjectTypeConditionClause [");
    sb.append ("subjectType=" + mSubjectType);
    sb.append ("]");
    return sb.toString ();
  }
  
/**
 * dumps the contents of this object to a string, formatted as a tree with indentation.
 */
  public String printTree (String pIndent)
  {
    StringBuffer sb = new StringBuffer ();
    sb.append (pIndent);
    // The tree is a single line of indent, label and subject type, printing "null" when the type
    // is unset.
    sb.append ("SubjectTypeConditionClause: " + mSubjectType);
    return sb.toString ();
  }
  
}   // end of class
