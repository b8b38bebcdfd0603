package atg.markers;

import atg.dms.patchbay.MessageSourceContext;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

/** Test helper: put between a MarkerMessageSource and its patch bay context, records what the source sends. */
public class SentMessages implements MessageSourceContext {
  final MarkerMessageSource mSource;
  final MessageSourceContext mContext;
  final List<ObjectMessage> mMessages = new ArrayList<>();

  public SentMessages(MarkerMessageSource pSource) {
    mSource = pSource;
    mContext = pSource.getMessageSourceContext();
    pSource.setMessageSourceContext(this);
  }

  public void detach() { mSource.setMessageSourceContext(mContext); }

  /** The JMS type of each message sent so far. */
  List<String> types() throws JMSException {
    List<String> types = new ArrayList<>();
    for (ObjectMessage m : mMessages) types.add(m.getJMSType());
    return types;
  }

  /** The messages of JMS type pType sent so far. */
  public List<ObjectMessage> ofType(String pType) throws JMSException {
    List<ObjectMessage> found = new ArrayList<>();
    for (ObjectMessage m : mMessages) if (pType.equals(m.getJMSType())) found.add(m);
    return found;
  }

  Object object(int pIndex) throws JMSException { return mMessages.get(pIndex).getObject(); }

  public ObjectMessage createObjectMessage(String pPortName) throws JMSException { return mContext.createObjectMessage(pPortName); }
  public ObjectMessage createObjectMessage(String pPortName, Serializable pObject) throws JMSException { return mContext.createObjectMessage(pPortName, pObject); }
  public void sendMessage(String pPortName, Message pMessage) throws JMSException {
    mMessages.add((ObjectMessage) pMessage);
    mContext.sendMessage(pPortName, pMessage);
  }
}
