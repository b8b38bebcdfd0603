// Stand-in for the host's message typer: gives the bean info of messages of a JMS type.
package atg.dms.registry;

import atg.beans.DynamicBeanInfo;

public interface MessageTyper {
  DynamicBeanInfo getBeanInfo(String pJMSType, Class pMessageClass);
}
