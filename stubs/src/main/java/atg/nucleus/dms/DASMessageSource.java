// Stand-in for the host's atg.nucleus.dms.DASMessageSource: a component that sends object messages on its
// output ports through the messaging context it is given (see the atg.dms stand-ins for the routing).
package atg.nucleus.dms;

import atg.dms.patchbay.MessageSource;
import atg.dms.patchbay.MessageSourceContext;
import atg.nucleus.GenericService;

import java.io.Serializable;
import javax.jms.JMSException;
import javax.jms.ObjectMessage;

public class DASMessageSource extends GenericService implements MessageSource {
  MessageSourceContext mMessageSourceContext;
  boolean mSendingMessages;

  public void setMessageSourceContext(MessageSourceContext pContext) { mMessageSourceContext = pContext; }

  public MessageSourceContext getMessageSourceContext() { return mMessageSourceContext; }

  public void startMessageSource() { mSendingMessages = true; }

  public void stopMessageSource() { mSendingMessages = false; }

  /**
   * Wraps pMessage in an ObjectMessage of type pJMSType and sends it on port pPortName. Nothing is sent while the
   * source is not started (no context); a messaging failure is logged.
   */
  public void fireObjectMessage(Serializable pMessage, String pPortName, String pJMSType) {
    if (mMessageSourceContext == null || !mSendingMessages) {
      if (isLoggingDebug()) logDebug("not started, message on port " + pPortName + " dropped: " + pMessage);
      return;
    }
    try {
      ObjectMessage m = mMessageSourceContext.createObjectMessage(pPortName);
      m.setObject(pMessage);
      m.setJMSType(pJMSType);
      mMessageSourceContext.sendMessage(pPortName, m);
    }
    catch (JMSException e) {
      if (isLoggingError()) logError("cannot send on port " + pPortName, e);
    }
  }
}
