// Stand-in for the client framework's XclObject: an object a template creates, handed the template's context.
package atg.xcl;

public interface XclObject {
  void setContext(XclContext pContext);
}
