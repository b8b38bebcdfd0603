// Stand-in for the host's sender of outgoing integration messages (e.g. /atg/eai/EventSender): instead of an
// external system it keeps what it sent, by route (getSentEnvelopes), up to maxKept envelopes.
package atg.eai.framework;

import atg.nucleus.GenericService;
import java.util.ArrayList;
import java.util.List;

public class EAIEventSender extends GenericService {
  final List<EAIEnvelope> mSent = new ArrayList<>();
  int mMaxKept = 1000;

  public int getMaxKept() { return mMaxKept; }
  public void setMaxKept(int p) { mMaxKept = p; }

  public void sendOutgoingMessage(EAIEnvelope pEnvelope) {
    if (pEnvelope.getRoute() == null) throw new IllegalArgumentException("Envelope without a route: " + pEnvelope);
    synchronized (mSent) {
      mSent.add(pEnvelope);
      if (mSent.size() > mMaxKept) mSent.remove(0);
    }
    if (isLoggingDebug()) logDebug("Sent " + pEnvelope);
  }

  /** The envelopes sent on a route (all if null), oldest first. */
  public List<EAIEnvelope> getSentEnvelopes(String pRoute) {
    List<EAIEnvelope> out = new ArrayList<>();
    synchronized (mSent) {
      for (EAIEnvelope e : mSent) if (pRoute == null || pRoute.equals(e.getRoute())) out.add(e);
    }
    return out;
  }
}
