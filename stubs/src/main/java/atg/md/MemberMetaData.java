// Stand-in for the host's multidimensional API: a member's type and properties.
package atg.md;

import atg.beans.DynamicPropertyDescriptor;

public interface MemberMetaData {
  Class getMemberType();
  DynamicPropertyDescriptor[] getPropertyDescriptors();
  DynamicPropertyDescriptor getPropertyDescriptor(String pName) throws MDException;
}
