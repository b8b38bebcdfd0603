package atg.reporting.service.md;

//---------------------------------------------------------------------------------
//---------------------------------------------------------------------------------
/**
 * This class models a column and name and join condition.
 */

public class Column
 {
//---------------------------------------------------------------------------------
// Class memebers
//---------------------------------------------------------------------------------

    /**
     * Class version string
     */

    public static String CLASS_VERSION =
               "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/Column.java#2 $$Change: 651448 $";

    /**
     * Stores the table that contains this column.
     */

    String mTableName;

   /**
    * Sets the table that contains this column.
    */

    void setTableName (String pTableName)
       {
        mTableName = pTableName;
       }

    /**
     * Returns the table that contains this column.
     */

    public String getTableName ()
       {
        // The table name and column name are kept separately, and no qualified name is built here.
        return mTableName;
       }

    /**
     * Stores the physical name of this column.
     */

    String mColumnName;

   /**
    * Sets the physical name of this column.
    */

    void setColumnName (String pColumnName)
       {
        mColumnName = pColumnName;
       }

    /**
     * Returns the physical name of this column.
     */

    public String getColumnName ()
       {
        return mColumnName;
       }

    /**
     * Stores the join condition for this table.
     */

    JoinCondition mJoinCondition;

   /**
    * Sets the join condition for this table.
    */

    void setJoinCondition (JoinCondition pJoinCondition)
       {
        // The join condition is held on each column even though it describes the table join.
        mJoinCondition = pJoinCondition;
       }

    /**
     * Returns the join condition for this table.
     */

    public JoinCondition getJoinCondition ()
       {
        return mJoinCondition;
       }

//---------------------------------------------------------------------------------
// Constructors
//---------------------------------------------------------------------------------

    /**
     * Creates a new column.
     */

    public Column (String        pTableName,
                   String        pColumnName,
                   JoinCondition pJoinCondition)
       {
        // Values are stored as given and none is checked for null. The setters are
        // package-private, so outside this package a column cannot change after construction.
        // Unlike the expression classes here, this class is not Serializable.
        setTableName     (pTableName);
        setColumnName    (pColumnName);
        setJoinCondition (pJoinCondition);
       }
 }
