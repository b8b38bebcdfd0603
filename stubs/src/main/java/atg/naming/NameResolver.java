// Stand-in for the host's atg.naming.NameResolver: something that turns a component name into the component.
package atg.naming;

public interface NameResolver {
  Object resolveName(String pName);
}
