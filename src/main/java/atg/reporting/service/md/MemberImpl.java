package atg.reporting.service.md;

import atg.beans.DynamicBeans;
import atg.beans.DynamicPropertyDescriptor;
import atg.beans.PropertyNotFoundException;
import atg.md.MDException;
import atg.md.Member;
import atg.md.MemberMetaData;

/**
 * A concrete implementation of <code>Member</code>.
 *
 * @version $Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/MemberImpl.java#2 $$Change: 651448 $
 */
public class MemberImpl
  implements Member
{
  //---------------------------------------------------------------------
  // class version string
  //---------------------------------------------------------------------
  /** Class Version **/
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/MemberImpl.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------
  // property: MemberMetaData
  MemberMetaData mMemberMetaData;
  void setMemberMetaData(MemberMetaData pMemberMetaData) { mMemberMetaData = pMemberMetaData; }
  /**
   * Returns the <code>MemberMetaData</code> corresponding to
   * the kind of members in a given level.
   * @return The member meta data.
   **/
  public MemberMetaData getMemberMetaData() { return mMemberMetaData; }

  //---------------------------------------------------------------------
  // property: Value
  Object mValue;
  /**
   * The value is the bean whose properties getPropertyValue reads through DynamicBeans.
   */
  void setValue(Object pValue) { mValue = pValue; }
  /**
   * Returns the value of this member.
   *
   * @return The value.
   **/
  public Object getValue() { return mValue; }

  //---------------------------------------------------------------------
  // constructor
  MemberImpl(MemberMetaData pMemberMetaData, DynamicPropertyDescriptor[] pPropertyDescriptors) {
    // The constructor never sets the value, so getValue stays null until setValue is called. The
    // metadata must be a MemberMetaDataImpl, because the next line casts it. That line also
    // replaces the descriptors on the shared metadata object, so every member using it sees the
    // new array.
    setMemberMetaData(pMemberMetaData);
    ((MemberMetaDataImpl)pMemberMetaData).setPropertyDescriptors(pPropertyDescriptors);
  }

  //---------------------------------------------------------------------
  // member methods

  /**
   * Returns the value of the property with the specified name
   * bound to this member.
   *
   * @param pPropertyName - the name of the property whose value
   * should be returned.
   * @return Value of the named property bound to member.
   * @throws <code>MDException</code> when a property with the
   * given name is not found.
   **/
  public Object getPropertyValue(String pPropertyName) throws MDException {
    try {
      // Only PropertyNotFoundException is caught here and wrapped in MDException.
      return DynamicBeans.getPropertyValue(getValue(), pPropertyName);
    }
    catch (PropertyNotFoundException pnfe) {
      throw new MDException(pnfe);
    }
  }   // end of getPropertyValue(String)

  /**
   * Returns a string representation of this <code>MemberImpl</code>.
   *
   * @return A string representing this member, or <code>null</code> if a null member.
   **/
  public String toString() {
    Object value = getValue();
    // Returns null rather than the string "null" when the member has no value.
    if (value != null) return value.toString();
    return null;
  }    // end of toString()

}   // end of class
