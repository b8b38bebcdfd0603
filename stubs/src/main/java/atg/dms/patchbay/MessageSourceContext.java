// Stand-in for the host's context through which a message source creates and sends messages on its output ports.
package atg.dms.patchbay;

import java.io.Serializable;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

public interface MessageSourceContext {
  ObjectMessage createObjectMessage(String pPortName) throws JMSException;
  ObjectMessage createObjectMessage(String pPortName, Serializable pObject) throws JMSException;
  void sendMessage(String pPortName, Message pMessage) throws JMSException;
}
