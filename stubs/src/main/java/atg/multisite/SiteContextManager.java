// Stand-in for the host's site context manager: a per-thread stack of site contexts; no site by default.
package atg.multisite;

import java.util.ArrayDeque;
import java.util.Deque;

public class SiteContextManager {
  static final ThreadLocal<Deque<SiteContext>> sStack = ThreadLocal.withInitial(ArrayDeque::new);

  public static String getCurrentSiteId() {
    SiteContext c = sStack.get().peek();
    return c == null || c.getSite() == null ? null : c.getSite().getId();
  }
  public SiteContext getSiteContext(final String pSiteId) throws SiteContextException {
    final Site site = () -> pSiteId;
    return () -> site;
  }
  public void pushSiteContext(SiteContext pContext) { sStack.get().push(pContext); }
  public boolean popSiteContext(SiteContext pContext) {
    if (sStack.get().peek() != pContext) return false;
    sStack.get().pop();
    return true;
  }
}
