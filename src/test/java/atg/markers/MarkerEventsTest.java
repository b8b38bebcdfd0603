/*
 * Checks that the marker manager's messages follow transactions. A SentMessages recorder is put
 * into the manager's message source for the test and detached in finally, so later tests see the
 * original context. Inside a transaction the added message is recorded only at commit, a
 * rolled-back addition records nothing, and calls made outside an explicit transaction have their
 * messages recorded by the time the calls return, in call order.
 */
package atg.markers;

import static org.junit.Assert.*;

import atg.nucleus.Nucleus;
import atg.repository.MutableRepositoryItem;
import java.util.List;
import javax.transaction.TransactionManager;
import org.junit.Test;

/** Marker added/removed/replaced messages of /atg/markers/RepositoryMarkerManager go out when the transaction commits. */
public class MarkerEventsTest {
  @Test
  public void messagesFollowTheTransaction() throws Exception {
    RepositoryMarkerManager manager = (RepositoryMarkerManager) Nucleus.startNucleus("config").resolveName("/atg/markers/RepositoryMarkerManager");
    MutableRepositoryItem item = manager.getRepository().createItem("markedItem");
    manager.getRepository().addItem(item);
    String id = item.getRepositoryId();
    TransactionManager tm = manager.getTransactionManager();
    SentMessages sent = new SentMessages(manager.getMarkerMessageSource());
    try {
      tm.begin();
      manager.addMarkerToItem(id, "color", "red", null);
      // Checked between the add and the commit, the empty list shows the message waits for the
      // commit.
      assertTrue("nothing is sent before the commit", sent.mMessages.isEmpty());
      tm.commit();
      assertEquals(List.of("atg.repository.marker.added"), sent.types());
      MarkerAddedEventMessage added = (MarkerAddedEventMessage) sent.object(0);
      assertEquals(id, added.getMarkedItemId());
      assertEquals("markedItem", added.getMarkedItemType());
      assertEquals("MarkerRepository", added.getRepositoryName());
      assertEquals("red", added.getMarkerAddedData().getValue());

      tm.begin();
      manager.addMarkerToItem(id, "color", "green", null);
      tm.rollback();
      // Still one message: only the committed red addition was ever recorded.
      assertEquals("nothing is sent on rollback", 1, sent.mMessages.size());

      // REPLACE_DUPLICATES on the existing red marker yields a replaced message, and removing red
      // with any data then yields a removed message.
      manager.addMarkerToItem(id, "color", "red", null, "REPLACE_DUPLICATES");
      manager.removeMarkersFromItem(id, "color", "red", MarkerConstants.ANY_VALUE, null);
      assertEquals(List.of("atg.repository.marker.added", "atg.repository.marker.replaced", "atg.repository.marker.removed"),
                   sent.types());
      MarkerReplacedEventMessage replaced = (MarkerReplacedEventMessage) sent.object(1);
      // The replacement is a new marker item, so the added and replaced data carry different
      // marker item ids.
      assertNotEquals(replaced.getMarkerAddedData().getMarkerItemId(), replaced.getMarkerReplacedData().getMarkerItemId());
    }
    finally {
      sent.detach();
    }
  }
}
