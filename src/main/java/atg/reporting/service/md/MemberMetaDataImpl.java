package atg.reporting.service.md;

import atg.beans.DynamicPropertyDescriptor;
import atg.md.MDException;
import atg.md.MemberMetaData;

/**
 * A concrete implementation of <code>MemberMetaData</code>.
 *
 * @version $Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/MemberMetaDataImpl.java#2 $$Change: 651448 $
 */
public class MemberMetaDataImpl
  implements MemberMetaData
{
  //---------------------------------------------------------------------
  // class version string
  //---------------------------------------------------------------------
  /** Class Version **/
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/MemberMetaDataImpl.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------
  // property: MemberType
  Class mMemberType;
  void setMemberType(Class pMemberType) { mMemberType = pMemberType; }
  /**
   * Returns the class of the members described by this
   * object.
   * @return The member type.
   **/
  public Class getMemberType() { return mMemberType; }

  //---------------------------------------------------------------------
  // property: PropertyDescriptors
  DynamicPropertyDescriptor[] mPropertyDescriptors;
  /**
   * The array is stored by reference, not copied. The MemberImpl constructor also calls this to
   * replace the descriptors on existing metadata.
   */
  void setPropertyDescriptors(DynamicPropertyDescriptor[] pPropertyDescriptors) {
    mPropertyDescriptors = pPropertyDescriptors;
  }
  /**
   * Returns an array of <code>DynamicPropertyDescriptor</code> corresponding
   * to the map property that contains members of this type. The name of
   * each property descriptor equals its prop name.
   * @return Descriptors of the map property of all members of this type.
   **/
  public DynamicPropertyDescriptor[] getPropertyDescriptors() { return mPropertyDescriptors; }

  //---------------------------------------------------------------------
  // constructor
  MemberMetaDataImpl(Class pMbrType, DynamicPropertyDescriptor[] pPropertyDescriptors) {
    setMemberType(pMbrType);
    setPropertyDescriptors(pPropertyDescriptors);
  }

  /**
   * Returns a property descriptor with the specified name.
   *
   * @param pName - name that corresponds to the name attribute of the property descriptor.
   * @return A property descriptor with the given name.
   * @throws atg.md.MDException when a property with the given name is not found.
   **/
  public DynamicPropertyDescriptor getPropertyDescriptor(String pName) throws MDException {
    // This is a linear search by exact, case-sensitive name. When names repeat, the first match
    // wins.
    DynamicPropertyDescriptor[] propDescriptors = getPropertyDescriptors();
    // A null array is treated like an empty one, and the lookup falls through to MDException.
    if (propDescriptors != null) {
      for (int i=0; i<propDescriptors.length; i++) {
        DynamicPropertyDescriptor pd = propDescriptors[i];
        // Every descriptor and its name must be non-null, or this line throws
        // NullPointerException. A null pName matches nothing.
        if (pd.getName().equals(pName)) return pd;
      }
    }
    // This is reached for a null or empty array and for a name that has no match.
    throw new MDException();
  }

}   // end of class
