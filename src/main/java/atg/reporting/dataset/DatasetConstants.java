package atg.reporting.dataset;

/**************************************************************************
   Interface containing constants relevant to the Dataset package.
 ***************************************************************************/

public interface DatasetConstants {

    public static String CLASS_VERSION = 
"$Id: //product/DSS/version/10.0.3/Java/atg/reporting/dataset/DatasetConstants.java#2 $$Change: 651448 $";

    /**
     * Names used by Datalistener to recognize the categories of source for events.
     */        
    String JMS_CONTEXT = "jms";
    String EVENT_CONTEXT = "event";
    String COLUMN = "column";
    String COMPONENT = "component";
    String CONTEXT = "context";
    String CREATOR = "creator";
    
    /**
     * Name used by MapperLoader to recognize the connection pool
     */
    String DATABASE = "database"; 

    /**
     * Name used by the MapperService to recognize the dataset mappings component
     */
    String DATASET="dataset";

    String DATASETMAPPING="dataset-mapping";
    String DATA_EXPIRATION = "data-expiration";

    /**
     * Name used by the MapperService to recognize the data listener
     */
    String DATA_LISTENER="data-listener";

    String DATASOURCE="datasource";
    String DESCRIPTION = "description";

    /**
     * Name used by MapperLoader to recognize the marker for a registry
     * descriptor.
     */
    String DESCRIPTOR = "registry-descriptor";

    String ERROR = "error";

    /**
     * Name used by the MapperService to recognize a dataset's displayname
     */
    String DISPLAYNAME="display-name";

    String EXPIRED = "expired";
    String FILTER="filter";
    String GSA = "gsa";
    String HIDDEN = "hidden";
    String ID = "id";
    String INPUT_FILTER = "input-filter";
    String ITEM = "item";
    String ITEMS = "items";
    String ITEMDESCRIPTOR = "item-descriptor";
    String KEY = "key";
    String MAPPER = "mapper";
    String MAPPINGS = "mappings";
    String NAME = "name";
    String NORMAL="normal";
    String OTHER = "other";

    /**
     * Name used by the MapperService to recognize the connection pools
     * component
     */
    String POOLS="connectionpool";

    String PERIOD = "period";

    String PROPERTY = "property";

    /**
     * Name used by the MapperService to recognize the property-mapping
     * component
     */
    String PROPERTYMAPPING = "property-mapping";
    String RATE="rate";
    String REFERENCE="reference";

    /**
     * Name used by the MapperService to recognize the repository-item-mapping
     * component
     */
    String REPOSITORYMAPPING="repository-item-mapping";
    String SAMPLING = "sampling";
    String SCHEDULE = "schedule";
    String TABLE = "table";
    String TYPE = "type";
    String TIMEKEY = "timekey";
    String TIMESTAMPMAPPING = "timestamp-mapping";
    String TRANSACTIONMANAGER="transaction-manager";
    String UNITS="units";
    String VALUE = "value";
    String VISIBLE="visible";

    String TRUE = "true";
    String FALSE = "false";
    String READONLY = "read-only";

}
