// Stand-in for the host's data collection API: one field of a formatted log line, read from
// the data item by property path.
package atg.service.datacollection;

public class FormatField {
  String mName;
  int mType;

  public void setName(String pName) { mName = pName; }
  public String getName() { return mName; }
  public void setType(int pType) { mType = pType; }
  public int getType() { return mType; }
}
