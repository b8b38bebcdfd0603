package atg.reporting.dataset;

import atg.adapter.gsa.SQLSelect;
import atg.adapter.gsa.Table;
import atg.dtm.TransactionDemarcationException;
import atg.dtm.UserTransactionDemarcation;
import atg.nucleus.ServiceException;
import atg.service.datacollection.JTSQLTableLogger;
import atg.service.datacollection.SQLColumnMapping;
import atg.servlet.ServletUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.transaction.TransactionManager;

/**
 * The DatasetSQLLogger defines the methods that provide
 * direct connectivity between the reporting data source (dataset and mapper)
 * to the data collection service layer of the reporting facility.
 **/
public class DatasetSQLLogger extends JTSQLTableLogger implements DatasetLogger {
       //-------------------------------------
    // Class version string
    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/dataset/DatasetSQLLogger.java#2 $$Change: 651448 $";


    /**
     * Set only by a fully successful activate(). DatasetRecorder reads it right after activation.
     */
    boolean mIsValid = false;

    /**
     * Display name and path, e.g. "Sales (/reports/sales)". Filled in by
     * configureDatasetMapperInfo.
     */
    String mMapper = null;


    //----------------------------------------------------------------------
    /**
     * isValid
     *
     * @return true if activate() succeeded
     **/
    public boolean isValid() {
        return mIsValid;
    }




    //--------------------------------------------------------
    /**
     * verifyAgainstDB
     *
     * Assure that the database table exists and is accessible.
     *
     * A transaction demarcation is used, but no changes
     * will be made to the DB.
     *
     * @return true if the connection is alright,
     * the table is found and will accept reads.
     * false if any other outcome.
     **/
    boolean verifyAgainstDB()
    {
        boolean isSuccess = true;

        // The demarcation wraps the probe query only; nothing is written.
        UserTransactionDemarcation utd = new UserTransactionDemarcation();

        try {

            utd.begin();

            DataSource ds = getDataSource();
            // The outer finally block still ends the demarcation on this early return.
            if (ds == null) {
                return false;
            }



              //--------------------------------------
            // Get the definition of the columns that will be
            // used in the insert/update
            SQLColumnMapping[] mappings = getSQLColumnMappings();

            // Create a construct for the table that will
            // be inserted to, and a SQLselect object that is used
            // to check db access/readiness
            Table table = new Table();
            table.setName(getTableName());
            SQLSelect select = null;

            // try to select from the database table
            Connection connection = null;

            try {

                select = new SQLSelect(table);
                // The connection comes from the same data source checked above.
                connection = getDataSource().getConnection();

                //- build the select using the column mappings
                //- set a bogus where clause.

                for (int i=0; i < mappings.length; i++) {

                    select.addColumn(mappings[i].getColumnName());

                } // end: for all columns


                // A where clause that never matches,
                // so no rows are read.
                select.append("1 = 2");

                // Succeeds only if the table and every mapped column exist and can be read. The
                // result set is always empty.
                ResultSet results = select.executeQuery(connection);

                results.close();


            } catch (SQLException sqle) {

                if (isLoggingError() )
                    logError(sqle.toString());

                // Any failure to build or run the probe makes activation fail. Errors while
                // closing are only logged and do not change the result.
                isSuccess = false;

            } // end: catch (SQLException sqle) exception

            finally {

                // The statement is closed before its connection.
                if (select != null)
                    try {
                        select.close();

                    } catch (SQLException subsqle) {

                        if (isLoggingError() )
                            logError(subsqle);

                    } // end: catch (sub sqle)


                if (connection != null)
                    try {
                        connection.close();

                    } catch (SQLException subsqle) {

                        if (isLoggingError() )
                            logError(subsqle);

                    } // end: catch (sub sqle)

            } // end: finally {}

        } catch (TransactionDemarcationException tde) {

            if (isLoggingError() )
                        logError(tde);

                   isSuccess = false;

        } finally {


            try {
            // A failure to end the demarcation is logged but does not change the result.
            utd.end();
            } catch (TransactionDemarcationException tde) {

                if (isLoggingError() )
                    logError(tde);

            }


        } // end finally {}

        return isSuccess;

    } // end: verifyAgainstDB



    //----------------------------------------------------------------------
    /**
     * activate
     *
     * This method activates the logger such that
     * it will accept data from other components as
     * addDataItem calls are received
     *
     **/
    public void activate() {

        try {
            // The superclass start is called directly because this class's doStartService is
            // empty, so the logger starts only through activate(). A ServiceException leaves
            // mIsValid false.
            super.doStartService();
        } catch (ServiceException se){
            return;
        }

        //---------------------------------------------
        // Check the table and related info against
        // the database.
        //---------------------------------------------
        if ( !verifyAgainstDB() )
            return;

        //---------------------------------------------
        // If ok up to this point, then this
        // object IS valid.
        //---------------------------------------------

        mIsValid = true;

    } // end: activate

    //--------------------------------------------------------------
    /**
     *
     * configureDatasetMapperInfo
     *
     *
     * This method is used by the dataset recorder object
     * to configure this component at run time.
     *
     * The details are specific to the logger implementation.
     *
     **/
    public void configureDatasetMapperInfo(Dataset pDataset, Mapper pMapper) {



        // mMapper makes for useful debug msgs
        mMapper = pMapper.getDisplayName() + " (" + pMapper.getPathID() + ")";

        //------------------------------------------------------
        // Table is specified in mapper
        //------------------------------------------------------
        setTableName(pMapper.getBaseTableName());


        //------------------------------------------------------
        // Transaction Manager specified in mapper
        // Resolve the named component if found
        // Set the reference
        //------------------------------------------------------

        String transactionManagerName = pMapper.getTransactionManager();
        TransactionManager tm = null;
        if ( transactionManagerName != null)
            tm = (TransactionManager) resolveName( transactionManagerName );

        // A null name clears any transaction manager set earlier.
        setTransactionManager( tm);


        //------------------------------------------------------
        // Datasource is from mapper
        // Use JNDI to get the datasource
        //------------------------------------------------------
        String dataSourceName = pMapper.getDataSource();
        Object obj = null;

        if (dataSourceName != null) {

            try {
                // A failed lookup, or an object that is not a DataSource, leaves the current data
                // source unchanged.
                obj = ServletUtil.lookupInInitialContext(dataSourceName);
            }

            catch(NamingException ne){
                obj = null;
            }

            if (obj instanceof DataSource)
                setDataSource( (DataSource)  obj);

        }


        //------------------------------------------------------
        // Column info comes from the Mapper.
        //------------------------------------------------------

        DatasetMapping[] mappings  = pMapper.getMappings();


        Vector v = new Vector();

        for (int i=0; i < mappings.length; i++) {

            // Only recordable mappings become column mappings. The rest are left out of both the
            // probe query and the table logger's columns.
            if (mappings[i].isRecordable() ) {

                SQLColumnMapping cm = new SQLColumnMapping();

                cm.setName( mappings[i].getPropertyName() );
                cm.setColumnName( mappings[i].getColumnName() );
                cm.setType( 1 );

                v.addElement(cm);
            }

        } // end: for all mapping fields


        // Copied into an array because the setter takes one. An empty array is set when nothing is
        // recordable.
        SQLColumnMapping[] cms = new SQLColumnMapping[ v.size() ];
        v.copyInto(cms);
        setSQLColumnMappings( cms );

    } // end: configureDatasetMapperInfo

    //----------------------------------------------------------------------
    /**
    * Does nothing; the logger is started by activate().
    */
    public synchronized void doStartService() throws ServiceException {

    } // doStartService()

    //----------------------------------------------------------------------
    public synchronized void doStopService()  throws ServiceException {
        // Stopping is left entirely to the superclass.
        super.doStopService();
    } // doStopService()


  }   // end: class
