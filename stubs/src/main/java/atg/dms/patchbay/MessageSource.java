// Stand-in for the host's message source: is given its context, then started, by the messaging system.
package atg.dms.patchbay;

public interface MessageSource {
  void setMessageSourceContext(MessageSourceContext pContext);
  void startMessageSource();
  void stopMessageSource();
}
