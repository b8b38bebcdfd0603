// Stand-in for the client host's MessagingClient: the server's message types (JMS type -> MessageType),
// read from the server's message registry over the component agent.
package atg.ui.common.model;

import atg.dms.registry.MessageType;
import atg.ui.component.model.ComponentClient;

public class MessagingClient {
  private final ComponentClient mComponents;
  private final String mRegistryPath;
  public MessagingClient(ComponentClient pComponents, String pRegistryPath) { mComponents = pComponents; mRegistryPath = pRegistryPath; }
  public MessageType getMessageType(String pJMSType) {
    try {
      return (MessageType) mComponents.invokeComponentMethod(mRegistryPath, "getMessageType", new Class[] { String.class }, new Object[] { pJMSType }, false);
    }
    catch (atg.security.SecurityException e) { throw new IllegalStateException(e); }
  }
  public MessageType[] getMessageTypes() {
    try { return (MessageType[]) mComponents.invokeComponentMethod(mRegistryPath, "getMessageTypes", null, null, false); }
    catch (atg.security.SecurityException e) { throw new IllegalStateException(e); }
  }
}
