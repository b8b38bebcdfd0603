// Stand-in for the host's mapping of a child element (by tag) to a bean property.
package atg.xml.beans;

public class ElemToProperty {
  final String mTagName, mPropertyName;
  public ElemToProperty(String pTagName, String pPropertyName) { mTagName = pTagName; mPropertyName = pPropertyName; }
  public String getTagName() { return mTagName; }
  public String getPropertyName() { return mPropertyName; }
}
