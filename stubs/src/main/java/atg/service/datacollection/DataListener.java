// Stand-in for the host's data collection API: a receiver of data items.
package atg.service.datacollection;

public interface DataListener {
  void addDataItem(Object pDataItem);
}
