/*
 * Wraps a table name so that tables compare and hash by that name alone, which lets Table serve as
 * a key in hash-based collections.
 */
package atg.reporting.service.md;

/**
 * <p>Holds the name of a table.
 */
public class Table {

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/Table.java#2 $$Change: 651448 $";
  String mTableName;
  void setTableName(String pTableName) {
    mTableName = pTableName;
  }
  public String getTableName() { return mTableName; }

  public Table(String pTableName)
  {
    setTableName(pTableName);
  }

  public boolean equals(Object pObj)
  {
    if (pObj instanceof Table) {
      return getTableName().equals(((Table)pObj).getTableName());
    } else {
      return false;
    }
  }

  public int hashCode()
  {
    // A null name hashes to zero; equal names give equal hashes, matching equals.
    return (getTableName() == null) ? 0 : getTableName().hashCode();
  }
}
