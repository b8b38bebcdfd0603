/*
 * Accumulates equality joins between table columns and renders them as one SQL condition, with
 * each clause parenthesised and the clauses joined with AND, for example "(a.x=b.y) AND
 * (b.y=c.z)". The rendered string and the set of tables involved are computed lazily and cached.
 * addJoinClause clears both caches so the next read rebuilds them. Equality and hash code both
 * come from the rendered string, so the order of the clauses counts.
 */
package atg.reporting.service.md;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Utility class to hold the "join condition" portion of an SQL query.
 */
public class JoinCondition 
{
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/JoinCondition.java#2 $$Change: 651448 $";

  List mJoinClauses = new java.util.ArrayList();
  /**
   * Does not clear the caches; the copy constructor calls it only on a new instance whose caches
   * are still null.
   */
  void setJoinClauses(List pJoinClauses)
  { mJoinClauses = pJoinClauses; }
  List getJoinClauses()
  { return(mJoinClauses); }
  
  Set mTableNames = null;
  /**
   * Collects table names from both sides of every clause, with duplicates collapsed; for example,
   * clauses a-b and b-c give {a, b, c}.
   */
  Set getTableNames()
  { 
    if(mTableNames == null) {
      Set tableNames = new java.util.HashSet();
      Iterator it = mJoinClauses.iterator();
      while(it.hasNext()) {
	JoinClause jc = (JoinClause)it.next();
	tableNames.add(jc.getTableName1());
	tableNames.add(jc.getTableName2());
      }
      mTableNames = tableNames; 
    }
    return(mTableNames); 
  }

  String mSQLString = null;
  public String getSQLString()
  { 
    // An empty clause list yields an empty string, which is cached like any other result.
    if(mSQLString == null) {
      StringBuffer sql = new StringBuffer();
      Iterator it = mJoinClauses.iterator();
      while(it.hasNext()) {
	JoinClause jc = (JoinClause)it.next();
	sql.append("(" + jc.getSQLString() + ")");
	if(it.hasNext()) { 
	  sql.append(" AND "); 
	}
      }
      mSQLString = sql.toString();
    }
    return(mSQLString); 
  }



  //----------------------------------------------------------------------
  public JoinCondition()
  {
  }

  //----------------------------------------------------------------------
  public JoinCondition(JoinCondition pJoinCondition)
  {
    // Clones the other condition's list, so clauses added to either condition afterwards stay
    // separate, while the existing clause objects are shared between them.
    setJoinClauses((List)(((java.util.ArrayList)pJoinCondition.getJoinClauses()).clone()));
  }

  //----------------------------------------------------------------------
  public void addJoinClause(String pTableName1, 
			    String pColumnName1, 
			    String pTableName2, 
			    String pColumnName2)
  {
    getJoinClauses().add(new JoinClause(pTableName1, 
					pColumnName1, 
					pTableName2, 
					pColumnName2));
    // Both caches must be dropped here. Otherwise getSQLString, equals, hashCode and getTableNames
    // would keep reporting the clauses as they were before this one was added.
    mSQLString = null;
    mTableNames = null;
  }

  //----------------------------------------------------------------------
  public boolean equals(Object pObj)
  {
    if(pObj instanceof JoinCondition) {
      // The same clauses in a different order, or a clause written b.y=a.x instead of a.x=b.y,
      // make two conditions unequal.
      return(getSQLString().equals(((JoinCondition)pObj).getSQLString()));
    }else{
      return(false);
    }
  }

  //----------------------------------------------------------------------
  public int hashCode()
  { return(getSQLString().hashCode()); }

  class JoinClause
  {
    public static final String CLASS_VERSION = 
      "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/JoinCondition.java#2 $$Change: 651448 $";
    
    String mTableName1;
    String mColumnName1;
    String mTableName2;
    String mColumnName2;

    //----------------------------------------------------------------------
    public String getTableName1()
    { return(mTableName1); }
    public String getColumnName1()
    { return(mColumnName1); }

    //----------------------------------------------------------------------
    public String getTableName2()
    { return(mTableName2); }
    public String getColumnName2()
    { return(mColumnName2); }

    String mSQLString = null;
    String getSQLString()
    { 
      // The fields are set only in the constructor, so once this string is cached it never goes
      // stale.
      if(mSQLString == null) {
	mSQLString = 
	  mTableName1 + "." + mColumnName1 + "=" + mTableName2 + "." + mColumnName2;
      }
      return(mSQLString);
    }

    //----------------------------------------------------------------------
    JoinClause(String pTableName1, 
	       String pColumnName1, 
	       String pTableName2, 
	       String pColumnName2)
    {
      mTableName1 = pTableName1;
      mColumnName1 = pColumnName1;
      mTableName2 = pTableName2;
      mColumnName2 = pColumnName2;
    }

    public boolean equals(Object pObj)
    {
      if(pObj instanceof JoinClause) {
	return(getSQLString().equals(((JoinClause)pObj).getSQLString()));
      }else{
	return(false);
      }
    }
  }
}
