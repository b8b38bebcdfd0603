// Stand-in for the host's SQL select builder: "SELECT <columns> FROM <table> [WHERE <appended clauses, ANDed>]",
// run on a JDBC connection.
package atg.adapter.gsa;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SQLSelect {
  final Table mTable;
  final List<String> mColumns = new ArrayList<>();
  final List<String> mWhere = new ArrayList<>();
  PreparedStatement mStatement;

  public SQLSelect(Table pTable) { mTable = pTable; }
  public void addColumn(String pColumn) { mColumns.add(pColumn); }
  public void append(String pWhereClause) { mWhere.add(pWhereClause); }

  public String getSQL() {
    StringBuilder sb = new StringBuilder("SELECT ").append(mColumns.isEmpty() ? "*" : String.join(", ", mColumns));
    sb.append(" FROM ").append(mTable.getName());
    if (!mWhere.isEmpty()) sb.append(" WHERE ").append(String.join(" AND ", mWhere));
    return sb.toString();
  }

  public ResultSet executeQuery(Connection pConnection) throws SQLException {
    close();
    mStatement = pConnection.prepareStatement(getSQL());
    return mStatement.executeQuery();
  }

  public void close() throws SQLException {
    if (mStatement != null) mStatement.close();
    mStatement = null;
  }
}
