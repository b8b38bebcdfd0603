// Stand-in for the host's SQL repository table: a name and its id columns.
package atg.adapter.gsa;

public class Table {
  String mName;
  String[] mIdColumnNames = new String[0];
  public Table() {}
  public Table(String pName) { mName = pName; }
  public String getName() { return mName; }
  public void setName(String p) { mName = p; }
  public String[] getIdColumnNames() { return mIdColumnNames; }
  public void setIdColumnNames(String[] p) { mIdColumnNames = p; }
}
