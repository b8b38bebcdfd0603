// Stand-in for the host's data collection API: a listener that stores the items it receives
// (the table and file loggers).
package atg.service.datacollection;

public interface DataCollector extends DataListener {
}
