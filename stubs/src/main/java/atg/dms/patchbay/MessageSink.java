// Stand-in for the host's message sink: receives the messages routed to its input ports.
package atg.dms.patchbay;

import javax.jms.JMSException;
import javax.jms.Message;

public interface MessageSink {
  void receiveMessage(String pPortName, Message pMessage) throws JMSException;
}
