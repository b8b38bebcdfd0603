// Stand-in for the host's SQL repository property descriptor: its table, columns and their SQL types.
package atg.adapter.gsa;

import atg.repository.RepositoryPropertyDescriptor;

public class GSAPropertyDescriptor extends RepositoryPropertyDescriptor {
  Table mTable;
  String[] mColumnNames = new String[0];
  int[] mDataTypes = new int[0];

  public Table getTable() { return mTable; }
  public String[] getColumnNames() { return mColumnNames; }
  public int getColumnCount() { return mColumnNames.length; }
  public int[] getDataTypes() { return mDataTypes; }
  public static Class getDataTypeClass(int pSqlType) { return Object.class; }
  public java.beans.PropertyEditor createDBPropertyEditor() { return getUIPropertyEditor(); }
}
