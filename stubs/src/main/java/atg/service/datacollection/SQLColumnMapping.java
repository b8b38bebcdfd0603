// Stand-in for the host's data collection API: maps a data item property path to a table column.
package atg.service.datacollection;

public class SQLColumnMapping {
  String mName;
  String mColumnName;
  int mType;

  public void setName(String pName) { mName = pName; }
  public String getName() { return mName; }
  public void setColumnName(String pColumnName) { mColumnName = pColumnName; }
  public String getColumnName() { return mColumnName; }
  public void setType(int pType) { mType = pType; }
  public int getType() { return mType; }
}
