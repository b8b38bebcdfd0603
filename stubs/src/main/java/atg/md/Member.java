// Stand-in for the host's multidimensional API: a member of a dimension.
package atg.md;

public interface Member {
  MemberMetaData getMemberMetaData();
  Object getValue();
  Object getPropertyValue(String pPropertyName) throws MDException;
}
