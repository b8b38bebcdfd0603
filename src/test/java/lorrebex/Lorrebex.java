/*
 * Helpers shared by the lorrebex tests. Every helper reaches the server through nucleus(), which
 * calls Nucleus.startNucleus with "config", so any helper can be a test's first call. form
 * resolves a component in a new request, giving each call a fresh request-scoped form; submit
 * fills in a mailing and runs its submit handler; request, results and result search the
 * application's queues; waitFor polls a condition.
 */
package lorrebex;

import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.userprofiling.email.TemplateEmailInfoImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/** Shared test plumbing: the running server, session forms, submits and waiting. */
class Lorrebex {
  static Nucleus nucleus() { return Nucleus.startNucleus("config"); }

  static MailingApplication app() { return (MailingApplication) nucleus().resolveName("/lorrebex/MailingApplication"); }

  /**
   * nucleus() runs first so the server exists before the request resolves the component.
   */
  static Object form(String pPath) { nucleus(); return new DynamoHttpServletRequest().resolveName(pPath); }

  /** A stored user profile. */
  static RepositoryItem profile(String pEmail, boolean pSubscriber) throws Exception {
    MutableRepository r = (MutableRepository) nucleus().resolveName("/atg/userprofiling/ProfileAdapterRepository");
    MutableRepositoryItem p = r.createItem("user");
    p.setPropertyValue("email", pEmail);
    p.setPropertyValue("firstName", pEmail.substring(0, pEmail.indexOf('@')));
    p.setPropertyValue("receiveEmail", pSubscriber);
    return r.addItem(p);
  }

  /** Fills the form for a mailing to pAddresses with template pTemplate and submits it; returns the redirect. */
  static String submit(MailingRequestForm pForm, String pName, String pRunWhen, String pAddresses, String pTemplate)
    throws Exception
  {
    pForm.setMailingName(pName);
    pForm.setRunWhen(pRunWhen);
    pForm.setEmailAddresses(pAddresses);
    pForm.setTemplateURLString(pTemplate);
    ((TemplateEmailInfoImpl) pForm.getEmailInfo()).setMessageFrom("me@lorrebex.test");
    ((TemplateEmailInfoImpl) pForm.getEmailInfo()).setMessageSubject("subject " + pName);
    DynamoHttpServletResponse res = new DynamoHttpServletResponse();
    pForm.handleSubmit(new DynamoHttpServletRequest(), res);
    return res.getRedirectURL();
  }

  static MailingRequest request(List pQueue, String pName) {
    // Returns the first request with that name, or null.
    for (Object o : pQueue) if (pName.equals(((MailingRequest) o).getMailingName())) return (MailingRequest) o;
    return null;
  }

  static List<MailingResult> results(List pQueue, MailingRequest pRequest) {
    List<MailingResult> l = new ArrayList<>();
    // Compared by identity, so only results of that exact request object are kept.
    for (Object o : pQueue) if (((MailingResult) o).getRequest() == pRequest) l.add((MailingResult) o);
    return l;
  }

  /** The first result in pQueue of the mailing named pName, null if none. */
  static MailingResult result(List pQueue, String pName) {
    for (Object o : pQueue) if (pName.equals(((MailingResult) o).getRequest().getMailingName())) return (MailingResult) o;
    return null;
  }

  /**
   * Copies the enumeration into a list at the moment of the call.
   */
  static List completed() { return Collections.list(app().getCompletedMailings()); }

  static List failed() { return Collections.list(app().getFailedMailings()); }

  static void waitFor(long pMillis, BooleanSupplier pCondition) throws InterruptedException {
    // Polls every 50 ms until the condition holds or the deadline passes; the final assertion
    // checks once more, so a condition that turns true at the deadline still passes.
    long end = System.currentTimeMillis() + pMillis;
    while (!pCondition.getAsBoolean() && System.currentTimeMillis() < end) Thread.sleep(50);
    assertTrue("timed out", pCondition.getAsBoolean());
  }
}
