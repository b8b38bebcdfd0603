/*
 * Integration test that starts Nucleus from the config layer and drives the integration actions
 * end to end. Each test posts an EAIEnvelope as a JMS object message on the dps.GlobalEvents port
 * of the PatchBay, then polls the EAIRepository or the EventSender until the expected effect
 * appears. Setup resolves the shared repository, patch bay and sender once per class. The tests
 * share one repository, so each uses its own sku values.
 */
package atg.eai.framework.action;

import static org.junit.Assert.*;

import atg.dms.local.ObjectMessageImpl;
import atg.dms.patchbay.PatchBay;
import atg.eai.framework.EAIEnvelope;
import atg.eai.framework.EAIEventSender;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The integration actions as config/ joins them: envelopes arrive as global events of the process manager,
 * whose definitions in /atg/registry/data/processes/eai run invokeMethod, upsertItem, removeItem and sendEvent.
 */
public class EAIActionsTest {
  static MutableRepository sRepository;
  static PatchBay sPatchBay;
  static EAIEventSender sSender;

  @BeforeClass
  public static void startServer() throws Exception {
    // Started once for the class; every static field below is resolved from this Nucleus.
    Nucleus n = Nucleus.startNucleus("config");
    assertNotNull("process manager started", n.resolveName("/atg/process/ProcessManager"));
    sRepository = (MutableRepository) n.resolveName("/atg/eai/EAIRepository");
    sPatchBay = (PatchBay) n.resolveName("/atg/dynamo/messaging/PatchBay");
    sSender = (EAIEventSender) n.resolveName("/atg/eai/EventSender");
    // the definitions' segments start on timer messages: let those arrive first
    sPatchBay.waitUntilIdle(5000);
  }

  /**
   * Copies pBody into a new HashMap for the envelope, so later changes to the caller's map do not
   * reach the message; the JMS type set here tells the four kinds of event apart.
   */
  static void send(String pType, Map<String, Object> pBody) throws Exception {
    ObjectMessageImpl message = new ObjectMessageImpl(new EAIEnvelope(new HashMap<>(pBody)));
    message.setJMSType(pType);
    sPatchBay.sendMessage("dps.GlobalEvents", null, message);
  }

  /**
   * Reads alternating key and value arguments: body("sku", "ups-1", "price", 1.5) gives
   * {sku=ups-1, price=1.5}. An odd argument count throws ArrayIndexOutOfBoundsException on the
   * last key.
   */
  static Map<String, Object> body(Object... pPairs) {
    Map<String, Object> m = new HashMap<>();
    for (int i = 0; i < pPairs.length; i += 2) m.put((String) pPairs[i], pPairs[i + 1]);
    return m;
  }

  /**
   * Returns the products whose sku equals pSku; the tests read a null result as no match.
   */
  static RepositoryItem[] products(String pSku) throws Exception {
    RepositoryView view = sRepository.getView("product");
    QueryBuilder qb = view.getQueryBuilder();
    return view.executeQuery(qb.createComparisonQuery(qb.createPropertyQueryExpression("sku"),
                                                      qb.createConstantQueryExpression(pSku), QueryBuilder.EQUALS));
  }

  static String addProduct(String pSku) throws Exception {
    MutableRepositoryItem item = sRepository.createItem("product");
    item.setPropertyValue("sku", pSku);
    sRepository.addItem(item);
    return item.getRepositoryId();
  }

  /** Waits (up to 10 s) until the condition holds. */
  static boolean waitFor(Callable<Boolean> pCondition) throws Exception {
    // A null or false result keeps polling every 50 ms; an exception thrown by the condition
    // escapes at once.
    long end = System.currentTimeMillis() + 10000;
    while (System.currentTimeMillis() < end) {
      if (Boolean.TRUE.equals(pCondition.call())) return true;
      Thread.sleep(50);
    }
    return false;
  }

  @Test
  public void invokeMethodCallsTheNamedMethodWithItsArguments() throws Exception {
    String id = addProduct("inv-1");
    send("atg.eai.Invoke", body("id", id, "itemType", "product"));
    // Success shows as the product no longer being found by its id.
    assertTrue(waitFor(() -> sRepository.getItem(id, "product") == null));
  }

  @Test
  public void upsertItemAddsThenUpdatesTheMatchingItem() throws Exception {
    send("atg.eai.Upsert", body("sku", "ups-1", "name", "Apple", "price", 1.5));
    // Waiting here orders the two events, so the second Upsert finds the item the first one
    // created.
    assertTrue(waitFor(() -> products("ups-1") != null));
    send("atg.eai.Upsert", body("sku", "ups-1", "name", "Apricot"));
    assertTrue(waitFor(() -> "Apricot".equals(products("ups-1")[0].getPropertyValue("name"))));
    // One product with price still 1.5 shows the second Upsert updated the existing item and left
    // properties missing from its body unchanged.
    assertEquals(1, products("ups-1").length);
    assertEquals(1.5, products("ups-1")[0].getPropertyValue("price"));
  }

  @Test
  public void removeItemRemovesTheMatchingItem() throws Exception {
    addProduct("rem-1");
    String other = addProduct("rem-2");
    send("atg.eai.Remove", body("sku", "rem-1"));
    assertTrue(waitFor(() -> products("rem-1") == null));
    // The surviving rem-2 product shows the removal matched by sku alone.
    assertNotNull(sRepository.getItem(other, "product"));
  }

  @Test
  public void sendEventHandsTheEnvelopeToTheSenderOnItsRoute() throws Exception {
    send("atg.eai.Forward", body("order", "o-17"));
    // Polls the sender's record for the orders route; the envelope found must carry the original
    // body and must not ask for a reply.
    assertTrue(waitFor(() -> !sSender.getSentEnvelopes("orders").isEmpty()));
    EAIEnvelope sent = sSender.getSentEnvelopes("orders").get(0);
    assertEquals("o-17", ((Map) sent.getBody()).get("order"));
    assertFalse(sent.isNeedsReply());
  }
}
