// Stand-in for the host's registry item descriptor: the item's path (ID) and its meta values.
package atg.service.registry;

import java.util.Iterator;

public interface Descriptor {
  String getID();
  String getValue(String pKey);
  Iterator getKeys();
}
